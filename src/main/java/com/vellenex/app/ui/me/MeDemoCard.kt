/*
 * Draws a card for choosing among the demo states listed in demoModes and shows a hint for the
 * active state. MeDemoCard keeps no state of its own. The highlighted pill and the hint both come
 * only from the caller's current value. A tap only passes that pill's mode.state to onSelect, so
 * the card changes only after the caller supplies a new current. demoModes drives both the pill
 * row and the hint lookup, so each entry added there gets its own pill and hint.
 */
package com.vellenex.app.ui.me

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.demo.FsMockState
import com.vellenex.app.core.design.FsTheme

/** 可在卡片中切换的演示态：状态、按钮文字与说明。 */
val demoModes: List<DemoMode> =
    listOf(
        DemoMode(FsMockState.Ok, "正常", "展示有数据的页面"),
        DemoMode(FsMockState.Offline, "离线", "展示网络不可用错误页"),
        DemoMode(FsMockState.Empty, "空", "展示暂无数据的空态页"),
        DemoMode(FsMockState.Error, "错误", "展示服务不可用错误页"),
    )

/** 演示模式卡片：可在「正常 / 离线 / 空 / 错误」四种演示态之间切换。 */
@Composable
internal fun MeDemoCard(current: FsMockState, onSelect: (FsMockState) -> Unit) {
    // The clip comes before the background so the tint stays inside the rounded corners, and the
    // padding comes last so it sits inside the border.
    Column(
        modifier =
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft.copy(alpha = 0.4f))
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.4f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has a null contentDescription because the title text beside it already
            // gives its meaning.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.brandDark,
            )
            Spacer(Modifier.width(FsTheme.space.xs))
            Text(
                text = "演示模式",
                color = FsTheme.colors.brandDark,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        Text(
            text = "用于演示四类状态页；切换后本页立即刷新，其它页面重新进入时生效。",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Row(
            modifier = Modifier.padding(top = FsTheme.space.sm),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // There is one pill per demoModes entry, and weight(1f) splits the row equally. With
            // four entries, each pill gets a quarter of the width left after the gaps.
            demoModes.forEach { mode ->
                val selected = mode.state == current
                // The clip comes before clickable so the press ripple stays inside the circle. The
                // padding comes after clickable so the whole pill, padding included, responds to
                // taps.
                Box(
                    modifier =
                    Modifier
                        .weight(1f)
                        .clip(CircleShape)
                        .background(
                            if (selected) FsTheme.colors.brand else FsTheme.colors.card,
                        ).border(1.dp, FsTheme.colors.inkA(0.1f), CircleShape)
                        .clickable { onSelect(mode.state) }
                        .padding(vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The colours swap when selected: brand background with card-coloured text,
                    // against card background with dimmed text.
                    Text(
                        text = mode.label,
                        color = if (selected) FsTheme.colors.card else FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    )
                }
            }
        }
        // If current matches no entry, no pill is highlighted and the hint is built from
        // current.label instead. For example, FsMockState.Offline finds its entry and shows that
        // entry's hint.
        val hint = demoModes.firstOrNull { it.state == current }?.hint
            ?: "「${current.label}」态（用壳层「演示态」循环切换）"
        Text(
            text = "当前：$hint",
            modifier = Modifier.padding(top = FsTheme.space.xs),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
