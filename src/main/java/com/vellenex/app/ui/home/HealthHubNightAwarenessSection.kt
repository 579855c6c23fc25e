/*
 * Renders the Health Hub card for last night's sleep from a list of night dimensions, a day count
 * and a navigation callback. It first derives whether any dimension was recorded, and that one
 * flag drives both the header chip and whether the grid or a placeholder line appears. Recorded
 * dimensions are laid out two per row as label, value and detail cells. Three shortcut buttons and
 * a disclaimer follow in every case, and each button hands a fixed route string to the caller's
 * onNavigate.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.home.NightDimensions

/**
 * Health Hub night-awareness section.
 *
 *   - Shows each [NightDimensions] dimension on its own; they are not merged into one score.
 *   - Offers shortcuts to measurement, micro check and sleep detail.
 *   - Disclaimer always present.
 */
@Composable
fun HealthHubNightAwarenessSection(
    dimensions: List<NightDimensions.Dimension>,
    daysRecorded: Int?,
    onNavigate: (String) -> Unit,
) {
    // True when at least one dimension is not missing; an empty list or an all-missing list gives
    // false, which selects the Neutral chip and the placeholder text instead of the grid.
    val hasRecord = dimensions.any { !it.missing }
    // The chip's count suffix appears only when daysRecorded is non-null, so 5 yields "已记录 5/7 晚"
    // and null yields just "已记录"; without any record the count is ignored entirely.
    FsSectionCard(
        title = "昨晚睡眠",
        trailing = {
            FsChip(
                if (hasRecord) "已记录${daysRecorded?.let { " $it/7 晚" } ?: ""}" else "暂无记录",
                if (hasRecord) FsTone.Jade else FsTone.Neutral,
                compact = true,
            )
        },
    ) {
        Text(
            "从 7 个方面看昨晚的睡眠，不合成一个分数",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        )
        // Only the grid depends on hasRecord; the shortcuts and disclaimer below sit outside this
        // branch and render either way.
        if (!hasRecord) {
            Text(
                "昨晚没有佩戴记录。",
                color = FsTheme.colors.inkA(0.5f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
        } else {
            // Two dimensions per row.
            Spacer(Modifier.height(8.dp))
            // chunked(2) splits the list into pairs, so seven dimensions become rows of sizes 2,
            // 2, 2 and 1, and the final single-cell row is what the trailing spacer check handles.
            dimensions.chunked(2).forEach { row ->
                Row(
                    Modifier.fillMaxWidth().padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Every cell takes weight 1f, so within a full row the two cells split the
                    // width evenly regardless of text length.
                    row.forEach { d ->
                        Column(
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(FsTheme.colors.cardAlt)
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                        ) {
                            Text(
                                d.label,
                                color = FsTheme.colors.inkA(0.45f),
                                style = FsTheme.type.captionXs,
                            )
                            // Missing dimensions are still drawn inside the grid when other
                            // dimensions exist; only their value text is dimmed to 0.35 alpha
                            // instead of 0.85.
                            Text(
                                d.value,
                                color = if (d.missing) FsTheme.colors.inkA(0.35f) else FsTheme.colors.inkA(0.85f),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                modifier = Modifier.padding(top = 2.dp),
                            )
                            Text(
                                d.detail,
                                color = FsTheme.colors.inkA(0.35f),
                                style = FsTheme.type.captionXs,
                                modifier = Modifier.padding(top = 2.dp),
                            )
                        }
                    }
                    // Keeps a lone last cell at half width.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
        // Navigation shortcuts.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
        ) {
            // The first two shortcuts share one row with equal weights, each taking half the width
            // minus the spacing.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Routes are plain strings passed straight to onNavigate; this composable does no
                // navigation itself.
                FsButtonGhost(
                    "实时测量",
                    { onNavigate("app/measure") },
                    Modifier.weight(1f),
                )
                FsButtonGhost(
                    "微体检",
                    { onNavigate("app/micro-check") },
                    Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(FsTheme.space.sm))
            // The sleep-detail shortcut sits alone on its own full-width row below the paired
            // buttons.
            FsButtonGhost(
                "睡眠详情",
                { onNavigate("app/sleep-detail") },
                Modifier.fillMaxWidth(),
            )
        }
        // The disclaimer sits outside every condition and is the last element of the card content.
        Text(
            "睡眠阶段由戒指估算，不同设备的结果不能直接对比；呼吸数据只作参考，不是诊断。",
            color = FsTheme.colors.inkA(0.4f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}
