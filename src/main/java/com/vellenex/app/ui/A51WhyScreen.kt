/*
 * Renders the platform positioning screen: a hero card with the positioning statement, then four
 * numbered claims. Each claim opens its evidence page by passing a route string to onNavigate.
 * When embedded is true, the scaffold gets no title or back handler and the bottom back button is
 * omitted, so the host screen supplies navigation.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard

/** 差异化主张：主张、说明与可查看的依据页。 */
private data class WhyClaim(val title: String, val detail: String, val evidence: String, val route: String)

/**
 * List order sets the displayed numbering. Each route is passed to onNavigate as written, so it
 * must match a route the host navigator knows.
 */
private val WHY_CLAIMS = listOf(
    WhyClaim("基础优先", "先稳睡眠、作息与饮食等基础，再讨论疾病方案加量", "专业体系 · 进程阶段", "app/about?tab=professional"),
    WhyClaim("医疗边界清楚", "处方由医师独立签署，药师审方；助手不生成、不修改处方", "机构公示 · 资质与能力", "app/about?tab=disclosure"),
    WhyClaim("数据归本人", "按用途逐项授权、可撤回；家人与集团只见本人明示分享的记录", "隐私与授权管理", "app/privacy"),
    WhyClaim("可复盘可追溯", "每项调整有来源、有记录，按周复盘后再改计划", "知识与依据", "app/knowledge"),
)

/** A51 为什么是福顺堂：平台定位与四条差异化主张及其证据入口。embedded 时不画页头与返回按钮。 */
@Composable
fun A51WhyScreen(onBack: () -> Unit, onNavigate: (String) -> Unit, embedded: Boolean = false) {
    /**
     * Null title and onBack are what let the scaffold drop its header in embedded mode.
     */
    FsScaffold(
        title = if (embedded) null else "为什么是福顺堂",
        onBack = if (embedded) null else onBack,
        hero = {
            FsHeroCard(true) {
                Text("平台定位", color = FsTheme.colors.onBrandText, fontWeight = FontWeight.Bold, style = FsTheme.type.displaySm)
                Text(
                    "稳态健康管理：设备观察、专业解读与五法行动，医疗决定交给医师与药师。",
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
                    style = FsTheme.type.captionXs,
                )
            }
        },
    ) {
        FsGroupLabel("四条主张", "每条附依据")
        FsSectionCard(title = "差异化主张与证据") {
            // Numbers are 1-based from the index. The subtitle puts the detail and the evidence
            // label on two lines via the newline.
            WHY_CLAIMS.forEachIndexed { i, c ->
                FsListRow(
                    title = "${i + 1}. ${c.title}",
                    subtitle = "${c.detail}\n依据：${c.evidence}",
                    showChevron = true,
                    onClick = { onNavigate(c.route) },
                )
            }
        }
        // This button calls the same onBack as the header, so both exits behave alike.
        if (!embedded) {
            FsButtonPrimary(text = "返回", onClick = onBack, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md))
        }
    }
}
