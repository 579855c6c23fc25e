/*
 * Renders an about page: a back header, a row of four equal-width tab chips, and below them one
 * embedded content screen picked by the current tab. The selected tab is local state seeded from
 * the start key, and AboutTab.of turns a key into a tab, falling back to Brand. Navigation
 * requests from the embedded screens go through nav, which switches tabs for the four matching
 * routes and passes any other route on to onNavigate.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.ui.A29DisclosureScreen
import com.vellenex.app.ui.A51WhyScreen
import com.vellenex.app.ui.service.BrandScreen
import com.vellenex.app.ui.service.ProfessionalScreen

/** 我的 → 了解福顺堂：Tab 切换 专业性/披露/提升/品牌 四个内容。*/
@Composable
fun AboutScreen(
    start: String?,
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // remember is keyed on start, so a new start value re-seeds the tab, for example "why" gives
    // Why, while null or an unknown key such as "xyz" gives Brand; tab clicks and nav only change
    // it until start changes again.
    var tab by remember(start) { mutableStateOf(AboutTab.of(start)) }
    // 子页内的跳转：停在本页并切到对应 Tab；其余交外层处理
    val nav: (String) -> Unit = { target ->
        val key = when (target.substringBefore('?')) {
            "app/professional" -> "professional"
            "app/disclosure" -> "disclosure"
            "app/why" -> "why"
            "app/brand" -> "brand"
            else -> null
        }
        if (key != null) tab = AboutTab.of(key) else onNavigate(target)
    }

    Column(modifier = Modifier
        .fillMaxSize()
        .background(FsTheme.colors.paper)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.pageH, vertical = FsTheme.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circular 38dp back button calls onBack directly; the embedded screens below
            // receive the same onBack.
            Box(
                modifier = Modifier.size(38.dp).clip(CircleShape)
                    .background(FsTheme.colors.ink.copy(alpha = 0.045f))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Default.ArrowBack, contentDescription = "返回", modifier = Modifier.size(19.dp), tint = FsTheme.colors.inkA(0.8f)) }
            Spacer(Modifier.width(FsTheme.space.sm))
            Text("了解福顺堂", color = FsTheme.colors.ink, style = FsTheme.type.headingSm.copy(fontSize = 17.sp))
        }

        // 4 个 Tab：等宽填满，单行省略。
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.pageH).padding(bottom = FsTheme.space.sm),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Chip order follows the enum's declaration order: Brand, Professional, Disclosure,
            // Why.
            AboutTab.entries.forEach { t ->
                val selected = t == tab
                // weight(1f) gives each chip an equal share of the row width, and clickable is
                // disabled on the selected chip, so tapping the current tab again does nothing.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 36.dp)
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(
                            if (selected) FsTheme.colors.brand
                            else FsTheme.colors.brandSoft.copy(alpha = 0.35f),
                        )
                        .clickable(enabled = !selected) { tab = t }
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        t.label,
                        // 选中态文字用 onBrandText
                        color = if (selected) FsTheme.colors.onBrandText else FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }

        // weight(1f) lets the content area take all column height left below the header and the
        // tab row.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // Each embedded screen gets a flag that hides its own header, hero or outer frame,
            // since this page already draws one; Brand is the only one given no navigation
            // callback.
            when (tab) {
                AboutTab.Brand -> BrandScreen(onBack = onBack, embedded = true)
                AboutTab.Professional -> ProfessionalScreen(onBack = onBack, onNavigate = nav, hideHeader = true)
                AboutTab.Disclosure -> A29DisclosureScreen(onBack = onBack, onOpen = nav, hideHero = true)
                AboutTab.Why -> A51WhyScreen(onBack = onBack, onNavigate = nav, embedded = true)
            }
        }
    }
}

/** 关于 VELLENEX 的四个分栏；of 按 key 解析，未知 key 回落到 Brand。 */
private enum class AboutTab(val key: String, val label: String) {
    /**
     * These key strings must match the keys nav builds, because nav feeds them to AboutTab.of and
     * any mismatch silently falls back to Brand.
     */
    Brand("brand", "品牌世界"),
    Professional("professional", "专业体系"),
    Disclosure("disclosure", "机构公示"),
    Why("why", "为什么");

    /**
     * Keys are compared exactly and case-sensitively against the four entries, so "Brand" with a
     * capital letter matches nothing and also returns Brand only through the fallback.
     */
    companion object { fun of(key: String?): AboutTab = entries.firstOrNull { it.key == key } ?: Brand }
}
