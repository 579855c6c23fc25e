/*
 * Renders the health-reminder card: a header chip counting enabled reminders, then a gate message,
 * an empty state, or one row per reminder with a switch. Connection, support and the reminder list
 * come from the caller. Every action (open devices, toggle, re-read) goes back through callbacks.
 * The card keeps no state of its own, so what it shows changes only when the caller passes new
 * arguments.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.ble.HealthRemindItem
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

@Composable
fun RemindTab(
    isConnected: Boolean,
    isSupported: Boolean,
    reminds: List<HealthRemindItem>,
    onOpenDevices: () -> Unit,
    onToggle: (HealthRemindItem, Boolean) -> Unit,
    onRefresh: () -> Unit,
) {
    // The chip counts items whose open flag is set, even when the device is disconnected; for
    // example, three reminders with two open shows "2 项开启".
    FsSectionCard(
        title = "健康提醒",
        headerAction = {
            FsStatusChip(
                "${reminds.count { it.open }} 项开启",
                tone = FsTone.Neutral,
            )
        },
    ) {
        // Connection is checked before support, so a disconnected device always shows the connect
        // prompt, even if it is also unsupported.
        when {
            !isConnected -> GateLine("未连接真机：请先在设备页连接戒指。", actionLabel = "去设备页连接", onAction = onOpenDevices)
            !isSupported -> GateLine("当前设备不支持健康提醒设置。")
            else -> {
                if (reminds.isEmpty()) {
                    FsEmptyState(
                        title = "暂无健康提醒配置",
                        hint = "从设备回读后展示；开关直接写入设备。",
                        action = { FsButtonGhost("重新读取", onClick = onRefresh) },
                    )
                } else {
                    reminds.forEach { item ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                            ) {
                                Text(item.typeName, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                                Text(
                                    "${item.start}-${item.end} · 间隔 ${item.interval} 分钟",
                                    color = FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                )
                            }
                            // The switch is driven by item.open, and flipping it only calls
                            // onToggle with the item and the new value, so it visibly changes once
                            // the caller supplies an updated list.
                            Switch(checked = item.open, onCheckedChange = { onToggle(item, it) })
                        }
                    }
                }
                // The re-read button follows both the empty state and the list, so an empty list
                // shows two buttons that both call onRefresh.
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost("重新读取", onClick = onRefresh, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
