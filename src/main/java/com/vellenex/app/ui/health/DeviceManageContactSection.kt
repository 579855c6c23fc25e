/*
 * Renders the contacts card of the device management screen: one contact row per item with SOS
 * toggling and deletion, buttons to add or re-read contacts, and an optional SOS call-count
 * stepper. Everything shown comes in through parameters and every user action goes out through a
 * callback, so the caller owns the contact list and the SOS values. After a tap, the screen only
 * changes when the caller passes in new values.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.ble.ContactItem
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/**
 * Stateless composable. Callers pass the device state and the current SOS values, and get back
 * add, delete, toggle, refresh, draft and save intents.
 */
@Composable
fun ContactTab(
    isConnected: Boolean,
    supportsContacts: Boolean,
    contacts: List<ContactItem>,
    sosCount: Int?,
    sosRange: Pair<Int, Int>?,
    defaultSosCount: Int?,
    showSosCount: Boolean,
    onOpenDevices: () -> Unit,
    onSosDraft: (Int) -> Unit,
    onSaveSos: (Int) -> Unit,
    onAdd: () -> Unit,
    onDelete: (ContactItem) -> Unit,
    onToggleSos: (ContactItem) -> Unit,
    onRefresh: () -> Unit
) {
    // The header chip shows the contact count and uses the neutral tone only when the list is
    // empty.
    FsSectionCard(
        title = "联系人",
        action = { FsStatusChip("${contacts.size} 人", if (contacts.isEmpty()) FsTone.Neutral else FsTone.Jade) }
    ) {
        // Connection is checked before capability, so a disconnected ring always shows the connect
        // prompt, whatever supportsContacts says.
        when {
            !isConnected -> GateLine("未连接真机：请先在设备页连接戒指。", "去设备页连接", onOpenDevices)
            !supportsContacts -> GateLine("当前设备不支持联系人设置。")
            else -> {
                // On an empty list the empty state carries its own add button, and the add and
                // refresh row below still renders, so the add action appears twice.
                if (contacts.isEmpty()) {
                    FsEmptyState("暂无联系人", "从设备回读后展示；上限以设备能力为准。", {
                        FsButtonGhost(text = "新增联系人", onClick = onAdd)
                    })
                } else {
                    contacts.forEach { item ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(item.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                                    Spacer(Modifier.width(8.dp))
                                    // Clip is applied before clickable so the press feedback keeps
                                    // the rounded shape. Padding comes after clickable, so the
                                    // padded area is part of the tap target. The same tap reports
                                    // the item whether it is currently SOS or not, and the caller
                                    // decides the new state.
                                    Row(
                                        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onToggleSos(item) }.padding(horizontal = 4.dp, vertical = 2.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        if (item.sos) {
                                            FsStatusChip("SOS", FsTone.Risk)
                                        } else {
                                            Text("设为 SOS", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
                                        }
                                    }
                                }
                                Text(item.phone, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                            }
                            // Delete fires on a single tap with the item itself. No confirmation
                            // is shown here.
                            Text(
                                "删除",
                                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onDelete(item) }.padding(horizontal = 8.dp, vertical = 4.dp),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                color = FsTheme.colors.risk
                            )
                        }
                    }
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                    FsButtonPrimary("新增联系人", onAdd, modifier = Modifier.weight(1f))
                    FsButtonGhost("重新读取", onRefresh, modifier = Modifier.weight(1f))
                }
                // When the stepper is shown, a 1 dp hairline divider separates it from the contact
                // list.
                if (showSosCount) {
                    Spacer(Modifier.height(FsTheme.space.sm))
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(FsTheme.colors.hairline))
                    Spacer(Modifier.height(FsTheme.space.sm))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("SOS 呼叫次数", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                            Text(
                                if (sosRange != null) "允许范围 ${sosRange.first}-${sosRange.second} 次" else "从设备回读",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f)
                            )
                        }
                        // defaultSosCount takes priority over the count read back from the device,
                        // and 1 is used when both are null. Example: defaultSosCount null and
                        // sosCount 3 give a display of 3.
                        val displayValue = defaultSosCount ?: sosCount ?: 1
                        // Without a reported range the stepper is bounded to 1..10.
                        val minValue = sosRange?.first ?: 1
                        val maxValue = sosRange?.second ?: 10
                        // Each step only proposes a draft through onSosDraft, clamped to the
                        // range. With range 1..5 and a display of 3, minus sends 2 and plus sends
                        // 4. At a display of 5, plus sends 5 again. The number shown moves only
                        // when the caller feeds a new value back in.
                        FsButtonGhost("−", onClick = { onSosDraft((displayValue - 1).coerceAtLeast(minValue)) })
                        Text(displayValue.toString(), modifier = Modifier.padding(horizontal = 12.dp), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                        FsButtonGhost("+", onClick = { onSosDraft((displayValue + 1).coerceAtMost(maxValue)) })
                        Spacer(Modifier.width(8.dp))
                        // Save sends the value currently displayed, which is whatever the caller
                        // last passed in, not an unsent draft.
                        FsButtonGhost("保存", onClick = { onSaveSos(displayValue) })
                    }
                    InfoLine("SOS 呼叫次数为设备端连按触发后的拨打次数；保存后以设备回读为准。")
                }
            }
        }
    }
}
