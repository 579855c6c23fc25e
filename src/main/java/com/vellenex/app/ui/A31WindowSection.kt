/*
 * Renders the before/after observation-period section as a Compose UI. A31WindowSection wraps two
 * WindowCard calls in a section card and adds explanatory captions below them. The tag string
 * passed to WindowCard ("pre" or "post") chooses that card's colour scheme and status-chip tone.
 * Each card shows the fields of one BaselineWindow without converting them.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/** 前 / 后观察窗卡片。 */
@Composable
fun WindowCard(tag: String, name: String, w: BaselineWindow) {
    // Only the exact string "pre" counts as the baseline window; any other tag, including a
    // misspelled one, gets the gold post-window styling.
    val isPre = tag == "pre"
    val shape = RoundedCornerShape(FsTheme.shape.card)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isPre) FsTheme.colors.brandTint else FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, if (isPre) FsTheme.colors.brandSoft else FsTheme.colors.gold.copy(alpha = 0.3f), shape)
            .padding(FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(name, modifier = Modifier.weight(1f), style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.8f), fontWeight = FontWeight.SemiBold)
            // The chip is jade only for a pre window whose state is exactly "已固化". A post window
            // with that same state still shows gold, and so does a pre window in any other state.
            FsStatusChip(
                text = w.state,
                tone = if (isPre && w.state == "已固化") FsTone.Jade else FsTone.Gold,
            )
        }
        // start and end are printed as they are, joined by "~", so any date formatting must
        // already be applied in BaselineWindow.
        Text(
            "${w.start} ~ ${w.end}",
            style = FsTheme.type.headingSm,
            color = FsTheme.colors.ink,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 4.dp),
        )
        Text(
            "夜间有效记录 ${w.nights} 晚（20:00–次日08:00）",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}

@Composable
fun A31WindowSection(
    preWindow: BaselineWindow,
    postWindow: BaselineWindow,
    pathwayId: String,
    episodeId: String,
) {
    FsSectionCard("观察期（前 / 后）", {}) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Baseline is listed above the evaluation window. The literal tags here must match the
            // "pre" check in WindowCard.
            WindowCard("pre", "基线窗（之前）", preWindow)
            WindowCard("post", "评价窗（之后）", postWindow)
        }
        Text("评价窗结束后输出阶段复盘，以基线窗为「之前」参照逐项比较。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Text("晚数只统计夜间记录所在的自然日（20:00–次日08:00，睡眠汇总除外）；白天单次测量不计入，避免把零星测量当成整夜基线。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        // pathwayId is shown with a "bm-" prefix, and episodeId is shown unchanged.
        Text("基线记录 bm-$pathwayId · 方案 $episodeId", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}
