/*
 * Renders a journey footer: a tinted note card explaining the main flow, followed by two
 * equal-width quick-entry cards. A49JourneyFooterSection passes its onOpen callback down to each
 * QuickEntryCard, which calls it with that card's route when tapped, so navigation is left to the
 * caller. Both Rows are emitted straight into the caller's layout, so how they stack and any gap
 * between them are decided by the caller.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R

@Composable
fun A49JourneyFooterSection(onOpen: (String) -> Unit) {
    // 底部说明
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft)
            .border(1.dp, FsTheme.colors.brandA(0.20f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon has a null content description, so accessibility services skip it and read only
        // the text beside it.
        Icon(
            Icons.Default.CheckCircle,
            contentDescription = null,
            tint = FsTheme.colors.brand,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(FsTheme.space.sm))
        // Row measures this Text after the 16dp icon and the spacer, so the long note wraps within
        // whatever width is left.
        Text(
            "主线说明：每环节有输入证据、产出对象、责任角色与验收方式；三类进度（健康/行动/交付）分别呈现，不用一个「处理中」吞掉复杂事实；药品在有效处方与审方后才进入交易，不为统一界面提前加入购物车。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brandDark,
        )
    }

    // 更多入口
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each card gets weight 1f, so the two split the row width evenly after the 8dp gap. The
        // first route comes from R.aiJudgementRoute(), while the second is a fixed string.
        QuickEntryCard(
            glyph = "判",
            label = "AI 解读流程",
            route = R.aiJudgementRoute(),
            onOpen = onOpen,
            modifier = Modifier.weight(1f),
        )
        QuickEntryCard(
            glyph = "药",
            label = "我的用药",
            route = "app/medication",
            onOpen = onOpen,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun QuickEntryCard(
    glyph: String,
    label: String,
    route: String,
    onOpen: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keying remember on route and onOpen keeps the same click lambda across recompositions, so
    // clickable receives an equal onClick. A new lambda is built only when either key changes.
    val onClick = remember(route, onOpen) { { onOpen(route) } }
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick)
            .padding(FsTheme.space.md),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // A 34dp tinted square shows the glyph centred above the label.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.brandSoft),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                glyph,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.brand,
            )
        }
        Text(
            label,
            modifier = Modifier.padding(top = 4.dp),
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.ink,
        )
    }
}
