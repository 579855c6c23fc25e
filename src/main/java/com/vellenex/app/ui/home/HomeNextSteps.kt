/*
 * Renders a home-screen card of four tappable rows, each handing a fixed route string to the
 * caller's onNavigate callback. HomeNextSteps picks titles, subtitles and routes, building two
 * subtitles from missingCount and stageLabel, while NextStepRow lays out one row. No state is kept
 * here.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard

@Composable
fun HomeNextSteps(
    missingCount: Int,
    stageLabel: String,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard("下一步") {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            NextStepRow(
                title = "本期情报",
                subtitle = "神论三层汇总 · 四域待补项 · 下一动作",
                onClick = { onNavigate("app/intel") },
            )
            // With missingCount 3 the subtitle reports 3 items still needed; 0 or any negative
            // count selects the all-present text instead.
            NextStepRow(
                title = "补资料据",
                subtitle = if (missingCount > 0) "还差 $missingCount 项资料" else "资料已齐，可继续观察",
                onClick = { onNavigate("app/data") },
            )
            NextStepRow(
                title = "本阶段复盘",
                subtitle = "看「$stageLabel」的执行结果",
                onClick = { onNavigate("app/review") },
            )
            NextStepRow(
                title = "服务全流程进度",
                subtitle = "获客→评估→方案→执行→复评→监测→会员→长期",
                onClick = { onNavigate("app/plan?tab={tab}") },
            )
        }
    }
}

@Composable
private fun NextStepRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    // The whole row, padding included, is the click target because clickable comes before padding
    // in the modifier chain.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        // Weight 1 lets the text column take all the width the arrow leaves, pushing the icon to
        // the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
            Text(subtitle, color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
        }
        // The arrow has a null content description, so screen readers skip it and rely on the
        // row's text.
        Icon(
            imageVector = Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            tint = FsTheme.colors.inkA(0.25f),
        )
    }
}
