/*
 * Builds a read-only dialog for one phone-recorded workout. Fields of the record pass through
 * formatting helpers into text and stat boxes: a start-time caption, two rows of three boxes, then
 * either a track drawing or a notice. The caller controls whether the dialog is shown.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.domain.PhoneWorkoutRecord

/**
 * 「手机跑步/骑行记录」驱动的运动详情弹窗（只读）。展示开始时间、时长/距离/步数、
 * 卡路里（估算）、配速/均速、轨迹点数与轨迹图；GPS 轨迹无则如实提示不绘制（不编）。
 */
@Composable
fun PhoneWorkoutDetailDialog(
    record: PhoneWorkoutRecord,
    onDismiss: () -> Unit,
) {
    // Both the outside-tap dismissal and the close button call onDismiss, so the dialog stays
    // until the caller stops composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("关闭") }
        },
        title = { Text(phoneWorkoutType(record.type).label) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    pwTime(record.startedAtMillis),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                // Each box has weight 1f, so the three boxes split the row width equally.
                Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    HealthStatBox("时长", pwDuration(record.durationSec), Modifier.weight(1f))
                    HealthStatBox("距离", "${pwKm(record.distanceM)} km", Modifier.weight(1f))
                    // Zero or negative step counts show a dash rather than a number. For example,
                    // 0 shows "—" and 1200 shows "1200".
                    HealthStatBox("步数", record.steps.takeIf { it > 0 }?.toString() ?: "—", Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    // toInt truncates toward zero, so 152.9 kcal shows as "152 千卡".
                    HealthStatBox("卡路里（估算）", "${record.caloriesKcal.toInt()} 千卡", Modifier.weight(1f))
                    // Only the exact type string "ride" shows speed. Every other type, including
                    // unknown ones, shows pace.
                    HealthStatBox(
                        if (record.type == "ride") "平均速度" else "平均配速",
                        if (record.type == "ride") pwRecordSpeed(record) else pwRecordPace(record),
                        Modifier.weight(1f),
                    )
                    HealthStatBox("轨迹点", record.points.size.toString(), Modifier.weight(1f))
                }
                // A track needs at least two points. With zero or one point the notice appears
                // instead, while the count box above still shows the real number.
                if (record.points.size >= 2) {
                    WorkoutTrack(record.points, Modifier.fillMaxWidth().height(160.dp))
                } else {
                    Text(
                        "该次记录未保存到有效轨迹点（GPS 未定位或距离过短），不绘制轨迹。",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                }
                Text(
                    "轨迹与统计均为本机 GPS 记录；手机不采集心率，故不展示心率、有氧时长等设备端指标。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        },
    )
}
