/*
 * Shows the alarm section of the device screen as a card whose body depends on connection state,
 * device support and the alarm list it is given. It holds no state of its own: adding, deleting,
 * refreshing and opening the devices page are all passed back through callbacks, so the caller
 * owns the list and rebuilds this view when it changes.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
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

import com.vellenex.app.ble.AlarmItem
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

@Composable
fun AlarmTab(
    connected: Boolean,
    supported: Boolean,
    alarms: List<AlarmItem>,
    onOpenDevices: () -> Unit,
    onAdd: () -> Unit,
    onDelete: (Int) -> Unit,
    onRefresh: () -> Unit,
) {
    // The header chip shows the alarm count, with a neutral tone for zero and jade otherwise;
    // three alarms show "3 个" in jade.
    FsSectionCard(
        title = "闹钟",
        trailing = {
            FsStatusChip("${alarms.size} 个", if (alarms.isEmpty()) FsTone.Neutral else FsTone.Jade)
        },
    ) {
        // Connection is checked before support, so a disconnected ring shows the connect prompt
        // whatever the value of supported.
        if (!connected) {
            GateLine("未连接真机：请先在设备页连接戒指。", "去设备页连接", onOpenDevices)
        } else if (!supported) {
            // No callback is passed here, so the unsupported case offers no action.
            GateLine("当前设备不支持闹钟设置。")
        } else {
            // The empty state carries its own add button, and the add/refresh row below also
            // renders, so an empty list shows two add buttons.
            if (alarms.isEmpty()) {
                FsEmptyState(
                    title = "暂无闹钟",
                    hint = "从设备回读后展示；新增会直接写入设备。",
                    action = {
                        FsButtonGhost("新增闹钟", onClick = onAdd)
                    },
                )
            } else {
                // Rows are emitted in list order with no key, so Compose matches them by position.
                alarms.forEach { alarm ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            // The format zero-pads both parts; hour 7 and minute 5 render as
                            // "07:05".
                            Text(
                                text = "%02d:%02d".format(alarm.hour, alarm.minute),
                                style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                                color = FsTheme.colors.ink,
                            )
                            // The if-expression is the last operand, so the text reads as the
                            // repeat label, the separator, then the on or off state.
                            Text(
                                text = repeatLabel(alarm.repeat) + " · " + if (alarm.open) "已开启" else "已关闭",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                            )
                        }
                        // Delete passes the alarm's id, not its list index. Padding comes after
                        // clickable, so the padded area is tappable, and clip comes first, so the
                        // press ripple is rounded.
                        Text(
                            text = "删除",
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.risk,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { onDelete(alarm.id) }
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        )
                    }
                }
            }

            Spacer(Modifier.height(FsTheme.space.sm))
            // The two equal weights split the row width evenly between the add and re-read
            // buttons.
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                FsButtonPrimary("新增闹钟", onClick = onAdd, modifier = Modifier.weight(1f))
                FsButtonGhost("重新读取", onClick = onRefresh, modifier = Modifier.weight(1f))
            }
            Spacer(Modifier.height(FsTheme.space.sm))
            InfoLine("新增可选择重复日（默认每天）；写入后以设备回读列表为准。")
        }
    }
}
