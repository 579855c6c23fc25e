/*
 * Shows family alert dispatches in a section card with three states: service not enabled, no
 * dispatches, or a list. The list shows at most five entries. Each entry has a status chip, a
 * timestamp, and an acknowledge button. The button calls ClinicalApi.ackDispatch in the caller's
 * uiScope. On success it tracks an analytics event, marks that dispatch acknowledged in a local
 * copy, and hands the new list to onDispatchesChange. On failure it shows a toast.
 */
package com.vellenex.app.ui.family

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun FamilyDispatchSection(
    dispatches: List<ClinicalApi.RemoteDispatch>,
    notEnabled: Boolean,
    ownerSubjectId: String,
    onDispatchesChange: (List<ClinicalApi.RemoteDispatch>) -> Unit,
    toast: (String) -> Unit,
    uiScope: CoroutineScope,
) {
    val context = LocalContext.current
    // The state is reassigned on every recomposition. The async ack callback then maps over the
    // newest list instead of the list captured when the button was drawn.
    val latestDispatches = remember { mutableStateOf(dispatches) }.apply { value = dispatches }
    // The badge checks notEnabled before emptiness, so a disabled service never shows the empty
    // label. With three dispatches the badge shows a count of three in the Gold tone.
    FsSectionCard(
        title = "提醒投递",
        badge = { FsChip(if (notEnabled) "未开通" else if (dispatches.isEmpty()) "暂无" else "${dispatches.size} 条", if (notEnabled) FsTone.Neutral else if (dispatches.isEmpty()) FsTone.Neutral else FsTone.Gold, compact = true) },
    ) {
        if (notEnabled) {
            Text("家庭提醒服务暂未开通；当前不会显示“暂无提醒”，也不会伪造投递状态。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        } else if (dispatches.isEmpty()) {
            Text("暂无家庭提醒。就医提醒、急症升级与方案调整会按已开启的提醒范围进入投递箱。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        } else {
            // Entries past the fifth are not drawn, but they stay in the list that the ack passes
            // upward.
            dispatches.take(5).forEach { alert ->
                val (label, tone) = when (alert.status) {
                    "delivered" -> "已送达" to FsTone.Jade
                    "acknowledged" -> "已查看" to FsTone.Jade
                    "provider_unconfigured" -> "待推送通道" to FsTone.Gold
                    "failed" -> "投递失败" to FsTone.Risk
                    else -> "排队中" to FsTone.Neutral
                }
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(alert.title, Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                        FsChip(label, tone, compact = true)
                    }
                    Text(alert.body, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    // An ISO-style createdAt is cut to 16 characters and its T replaced, giving
                    // date and time to the minute. Alerts whose key is red_flag get an extra
                    // suffix.
                    Text("${alert.createdAt.take(16).replace("T", " ")}${if (alert.alertKey == "red_flag") " · 就医提醒" else ""}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    // Once a dispatch is acknowledged, its button is no longer drawn.
                    if (alert.status != "acknowledged") {
                        FsButtonGhost("标记已查看", { uiScope.launch {
                            // The callback handles the returned result. If the failure has no
                            // message, the toast uses a fallback text.
                            ClinicalApi.ackDispatch(context, ownerSubjectId, alert.dispatchId)
                                .onSuccess {
                                    FsAnalytics.track("family_alert_ack", mapOf("alert_key" to alert.alertKey))
                                    // Every item with the matching dispatchId is rewritten, and
                                    // all other items are kept as they are.
                                    val updated = latestDispatches.value.map { item -> if (item.dispatchId == alert.dispatchId) item.copy(status = "acknowledged") else item }
                                    // The local state is stored before the parent is notified. A
                                    // second ack finishing before recomposition then builds on
                                    // this update.
                                    latestDispatches.value = updated
                                    onDispatchesChange(updated)
                                }
                                .onFailure { toast("标记失败：${it.message ?: "请稍后重试"}") }
                        } }, Modifier.padding(top = 4.dp))
                    }
                }
            }
        }
        // This note is shown below the content in every state.
        Text("投递箱与系统同源；provider_unconfigured 表示外部推送未配置，提醒仍保留在投递箱，不显示为已送达。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 4.dp))
    }
}
