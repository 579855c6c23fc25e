/*
 * Renders two static blocks of compliance text for the A21 page: a notes section (a tinted banner
 * with a warning icon, then a card of numbered rule notes) and a footer (an info-icon note plus a
 * centered summary line). Each function emits its blocks as siblings with no wrapping container,
 * so the caller's layout decides how they stack and are spaced. Every color, shape, spacing step
 * and text style comes from FsTheme. Nothing holds state or takes parameters.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * The position of each entry in this list sets its badge number, so reordering, adding or removing
 * notes renumbers the badges with no other change.
 */
private val RULE_NOTES = listOf(
    "营销拒收立即进入统一抑制名单，不换渠道或账号继续发送",
    "去标识不等于匿名，不因去掉姓名而认定跨主体或出境处理无义务",
    "拒绝非必要营销不阻断合法已购服务",
    "未成年人按实际年龄与监护规则单独处理",
)

/** A21 风险提示说明 + 编号规则要点。 */
@Composable
internal fun A21NotesSection() {
    // The clip comes before the background so the tint follows the rounded card corners, and the
    // border reuses the same shape so the outline matches.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.20f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Screen readers skip this icon because its content description is null. The 2dp top
        // padding moves it down toward the first line of the wrapped text beside it.
        Icon(
            Icons.Filled.Warning,
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .padding(top = 2.dp),
            tint = FsTheme.colors.brand,
        )
        Text(
            "各类用途分开定义目的与必要资料；撤回授权将阻断后续依赖、保留法定留存并保留可继续的独立功能。",
            color = FsTheme.colors.brandDark,
            style = FsTheme.type.captionXs,
        )
    }
    // This card and the banner above are emitted as siblings, so any gap between them comes from
    // the caller's arrangement.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The zero-based index plus one gives the badge label, so the four notes read 1 through 4.
        RULE_NOTES.forEachIndexed { index, note ->
            Row(verticalAlignment = Alignment.Top) {
                // Numbered badge
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(FsTheme.colors.brandSoft),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        (index + 1).toString(),
                        color = FsTheme.colors.brand,
                        style = FsTheme.type.captionXs,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // Each note takes the width left after the 16dp badge and the 8dp spacer, and
                // wraps inside that width.
                Text(
                    note,
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}

/** A21 页面底部合规脚注。 */
@Composable
internal fun A21FooterSection() {
    Row(
        modifier = Modifier.padding(horizontal = FsTheme.space.xs),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            Icons.Filled.Info,
            contentDescription = null,
            modifier = Modifier.size(12.dp).padding(top = 1.dp),
            tint = FsTheme.colors.inkA(0.45f),
        )
        Spacer(Modifier.width(FsTheme.space.sm))
        Text(
            "平台健康数据、医院病历、药品交易、处方与代煎资料分别归属适用责任主体，跨主体共享记录目的/类别/期限。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
    // fillMaxWidth lets TextAlign.Center center the line across the full width. Without it, the
    // Text would be only as wide as its content.
    Text(
        "授权可追溯、可撤回 · 撤回阻断后续非必要处理，法定留存受限保存",
        modifier = Modifier.fillMaxWidth(),
        color = FsTheme.colors.inkA(0.45f),
        textAlign = TextAlign.Center,
        style = FsTheme.type.captionXs,
    )
}
