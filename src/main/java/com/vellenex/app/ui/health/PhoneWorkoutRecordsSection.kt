/*
 * Renders a card listing workout records saved on the phone, with a count chip in the card header.
 * When the list is empty it shows a hint and a button that calls onNavigateSport. Otherwise it
 * shows up to ten rows separated by dividers, followed by a clear button. Clicks and clearing go
 * straight to the caller's lambdas, so the caller owns navigation and the data.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.PhoneWorkoutRecord

@Composable
fun PhoneWorkoutRecordsSection(
    records: List<PhoneWorkoutRecord>,
    onOpenDetail: (PhoneWorkoutRecord) -> Unit,
    onClear: () -> Unit,
    onNavigateSport: () -> Unit,
) {
    // Theme values are read once here and reused by the rows, the dividers and the spacer below.
    val colors = FsTheme.colors
    val type = FsTheme.type
    val space = FsTheme.space

    // The chip counts the full list, not the ten rows shown, so 25 records read "25 条" above ten
    // rows.
    FsSectionCard(
        title = "APP 运动记录",
        action = {
            FsStatusChip(
                text = "${records.size} 条",
                tone = if (records.isEmpty()) FsTone.Neutral else FsTone.Jade,
            )
        },
    ) {
        // The empty branch replaces both the list and the clear button, so clearing is only
        // offered when something exists.
        if (records.isEmpty()) {
            FsEmptyState(
                title = "暂无 APP 运动记录",
                hint = "完成一次户外运动后保存到本机；设备端运动记录在「运动与活动」。",
                action = {
                    FsButtonGhost(text = "查看设备运动", onClick = onNavigateSport)
                },
            )
        } else {
            // Only the 10 most recent entries are listed
            records.take(10).forEachIndexed { index, record ->
                if (index > 0) {
                    // A divider is drawn only before rows after the first, so n rows get n-1 lines
                    // and none at the edges.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(colors.controlBg),
                    )
                }
                // The whole row is the click target and passes this exact record to onOpenDetail.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onOpenDetail(record) }
                        .padding(horizontal = 0.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives this column the leftover width, pushing the distance column
                    // to the end edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = phoneWorkoutType(record.type).label,
                            color = colors.ink,
                            style = type.bodySm.copy(fontWeight = FontWeight.Medium),
                        )
                        Text(
                            text = "${pwTime(record.startedAtMillis)} · ${pwDuration(record.durationSec)}",
                            color = colors.inkA(0.45f),
                            style = type.captionXs,
                        )
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            text = "${pwKm(record.distanceM)} 公里",
                            color = colors.inkA(0.80f),
                            style = type.captionXs,
                        )
                        // toInt truncates toward zero, so 312.9 kcal displays as "约 312 千卡".
                        Text(
                            text = "${record.steps} 步 · 约 ${record.caloriesKcal.toInt()} 千卡",
                            color = colors.inkA(0.45f),
                            style = type.captionXs,
                        )
                    }
                }
            }
            Spacer(Modifier.height(space.sm))
            // onClear is passed straight through, so what gets cleared is up to the caller.
            FsButtonGhost(
                text = "清空本机记录",
                onClick = onClear,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
