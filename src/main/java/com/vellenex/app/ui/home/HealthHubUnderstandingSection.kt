/*
 * Shows a card of shortcut chips in two rows that scroll sideways, and each chip hands its entry's
 * route string to onNavigate when tapped. The first row shows the three primary entries in the
 * Jade tone. The second row shows the four secondary entries in the chip's default tone. The only
 * state held here is each row's scroll position.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

// 主入口：高亮显示的理解入口。
private val PRIMARY_UNDERSTANDING = listOf(
    UnderstandingEntry("为什么这样判断", "app/steady/layers"),
    UnderstandingEntry("AI 怎么看", R.aiJudgementRoute()),
    UnderstandingEntry("补充我的资料", "app/baseline"),
)

// 次级入口：以默认色调显示在第二行。
private val SECONDARY_UNDERSTANDING = listOf(
    UnderstandingEntry("数据质量", R.aiJudgementRoute("hardware")),
    UnderstandingEntry("健康报告", "app/report"),
    UnderstandingEntry("健康知识", "app/knowledge"),
    UnderstandingEntry("判断依据", "app/modelmap"),
)

@Composable
fun HealthHubUnderstandingSection(onNavigate: (String) -> Unit) {
    FsSectionCard(
        title = "想更了解",
        subtitle = {
            Text("了解 Steady 如何看你的指标、AI 能做什么，以及如何补充资料")
        },
    ) {
        // Each row remembers its own scroll state, so scrolling one row leaves the other still.
        // Chips that overflow the card width are reached by swiping rather than wrapping.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            PRIMARY_UNDERSTANDING.forEach { entry ->
                FsChip(label = entry.label, tone = FsTone.Jade, onClick = { onNavigate(entry.route) }, compact = true)
            }
        }
        // The 2dp top padding sets this row a little below the first. It keeps the same 6dp chip
        // spacing.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(top = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // No tone is passed, so these chips stay visually below the Jade primary chips.
            SECONDARY_UNDERSTANDING.forEach { entry ->
                FsChip(label = entry.label, onClick = { onNavigate(entry.route) }, compact = true)
            }
        }
    }
}
