/*
 * Renders the sleep apnea screen: it reads the connected device's apnea screening config back
 * through the domain layer, shows it with a switch that writes the open flag to the device, and
 * summarizes SpO2 samples that fall inside the config's monitoring window. The config arrives
 * asynchronously as a VendorEvent, is matched to the current mac by two effects and held in local
 * state. That state drives both the config card and the time window used to filter live samples.
 * Below these sit an SpO2 reference card, education content that follows the selected tab, and
 * navigation buttons.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.ApneaConfig
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.domain.ApneaWindow
import java.time.Instant

/** 睡眠呼吸暂停（OSAHS）：设备筛查配置、夜间血氧记录与科普内容。 */
@Composable
fun OsahsScreen(
    onBack: () -> Unit,
    onConnect: () -> Unit = {},
    onNavigate: (String) -> Unit,
) {
    val l = LocalLocator.current
    val rec = rememberRealConnected()
    val mac = rec?.mac
    // 设备事件（用于接收呼吸暂停配置回读）
    val configMap by l.domain.events.collectAsState()
    // 按指标分组的实时采样
    val liveMap by l.liveMetrics.byMetric.collectAsState()
    // Evaluated on every recomposition; the branches below test rec == null first, so this flag
    // only decides the layout once a device is connected.
    val supportsApnea = l.domain.supportsApneaConfig(mac ?: "")

    val tabs = OsasTab.entries
    // Starts on the About tab; remember keeps the choice across recompositions but not when the
    // screen leaves composition.
    var tabKey by remember { mutableStateOf(OsasTab.About.key) }
    // 回读回来的配置（null=未读取）
    var config by remember { mutableStateOf<ApneaConfig?>(null) }
    // Re-runs for every new event value; only an ApneaConfigReceived whose mac equals the current
    // one replaces config, and any other event leaves the last read-back in place.
    LaunchedEffect(configMap) {
        (configMap as? VendorEvent.ApneaConfigReceived)?.takeIf { it.mac == mac }?.let { config = it.config }
    }
    // Re-runs whenever the device changes and resets the config to that device's last read-back, or null.
    // With no mac, nothing is read and the config stays null.
    LaunchedEffect(mac) {
        config = (configMap as? VendorEvent.ApneaConfigReceived)?.takeIf { it.mac == mac }?.config
        // 连接的设备支持筛查时回读其配置
        if (mac != null && l.domain.supportsApneaConfig(mac)) l.domain.readApneaConfig(mac)
    }

    // The trailing lambda is the shell's body, so everything below is laid out inside the module
    // shell under the chosen tab.
    ModuleShell(
        title = "睡眠呼吸暂停（OSAHS）",
        status = "筛查配置与夜间血氧记录",
        eyebrow = "监测 · 呼吸",
        live = rec != null,
        tabs = tabs.map { it.key to it.label },
        selected = tabKey,
        onSelect = { tabKey = it },
        onBack = onBack,
        route = "app/data",
        onRoute = onNavigate,
        actions = { FsChip("互联网复诊", FsTone.Jade, { onNavigate("app/clinical/consult") }, true) },
    ) {
        // ── 设备连接（实连才能读筛查能力 / 下发开关）──
        if (rec == null) {
            HealthWarnLine("未连接真机：无法读取睡眠呼吸事件筛查能力。")
            FsButtonGhost("去连接设备", onClick = onConnect, modifier = Modifier.fillMaxWidth())
        } else if (!supportsApnea) {
            HealthWarnLine("当前设备不支持睡眠呼吸事件筛查，按「不支持」处理。")
        } else {
            // ── 呼吸暂停筛查配置：监测时段、最低血氧阈值、判定时长与开关 ──
            FsSectionCard(
                "设备筛查配置",
                trailing = {
                    FsStatusChip(
                        if (config?.open == true) "已开启" else if (config != null) "已关闭" else "未读取",
                        if (config?.open == true) FsTone.Jade else FsTone.Neutral,
                    )
                },
            ) {
                // config is a delegated state var, so copying it into a local val is what lets the
                // null check smart-cast c to a non-null config.
                val c = config
                if (c == null) {
                    FsEmptyState(
                        title = "暂无筛查配置",
                        hint = "从设备回读后展示；不生成虚构数据。",
                        action = { FsButtonGhost("去设备页重新连接", onConnect) },
                    )
                } else {
                    HealthInfoRow("监测时段", "${c.start}-${c.end}")   // 睡眠监测检测时间点
                    HealthInfoRow("最低血氧阈值", "${c.minOxygen}%")
                    HealthInfoRow("判定时长", "${c.duringTime} 秒")
                    // 夜间呼吸暂停筛查开关（写入设备）。
                    Row(
                        Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "开启夜间呼吸暂停筛查",
                            color = FsTheme.colors.ink,
                            style = FsTheme.type.bodySm,
                            modifier = Modifier.weight(1f),
                        )
                        // checked comes from the last read-back, not from the tap: onCheckedChange
                        // only sends setApneaOpen, so the switch moves only after a new matching
                        // ApneaConfigReceived updates config.
                        Switch(
                            checked = c.open,
                            onCheckedChange = { on -> mac?.let { l.domain.setApneaOpen(it, on) } },
                        )
                    }
                    HealthInfoLine("开关与时段写入设备；筛查结果不构成诊断。")
                }
            }
        }

        // ── 夜间血氧记录（监测时段内的有效 SpO2 采样）──
        val window = ApneaWindow.of(config?.start, config?.end)
        // The window is derived from config's start and end, which are both null until a read-back
        // arrives; the sample filter below uses whatever window that yields.
        val startMs = window.startMillis
        val endMs = window.endMillis
        val windowLabel = window.label
        val spo2All = liveMap["spo2"].orEmpty()
        // With no mac, samples from every device pass; otherwise macs match case-insensitively.
        // Only samples inside the inclusive window with a positive value remain, sorted oldest
        // first so first() and last() give the sampled span. Example: values 0, 96 and 91 inside
        // the window leave 96 and 91, so the lowest is 91 and the average 93.5 prints as 94%.
        val nightSpo2 = spo2All.filter { mac == null || it.mac.equals(mac, true) }
            .filter { it.observedAtMillis in startMs..endMs && it.value > 0 }
            .sortedBy { it.observedAtMillis }
        // minOf and minBy throw on an empty list, so the statistics are computed only inside this
        // guard.
        if (nightSpo2.isNotEmpty()) {
            FsSectionCard("夜间血氧记录", trailing = { FsStatusChip("${nightSpo2.size} 条", FsTone.Jade) }) {
                val nightLowest = nightSpo2.minOf { it.value }
                // minBy keeps the first of equal minima, and the list is time-sorted, so ties
                // report the earliest lowest reading.
                val nightLowestAt = nightSpo2.minBy { it.value }
                val nightAvg = nightSpo2.map { it.value }.average()
                androidx.compose.foundation.layout.Row(
                    Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    HealthStatBox("最低", "%.0f%%".format(nightLowest), Modifier.weight(1f))
                    HealthStatBox("平均", "%.0f%%".format(nightAvg), Modifier.weight(1f))
                    HealthStatBox("记录", nightSpo2.size.toString(), Modifier.weight(1f))
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                HealthInfoRow("最低时刻", healthFmtTime(Instant.ofEpochMilli(nightLowestAt.observedAtMillis)))
                HealthInfoRow("采样区间",
                    healthFmtTime(Instant.ofEpochMilli(nightSpo2.first().observedAtMillis)) + " - " +
                    healthFmtTime(Instant.ofEpochMilli(nightSpo2.last().observedAtMillis)))
                HealthInfoLine("以上是设备记录的血氧数据（${windowLabel}），不是呼吸暂停诊断；确诊需到医院做睡眠监测。")
            }
        } else if (rec != null) {
            // Shown only while a device is connected; with no device and no matching samples, this
            // section renders nothing.
            HealthInfoLine("${windowLabel} 内暂无设备同步的血氧记录；有记录后自动展示最低/平均/最低时刻。")
        }

        // ── SpO₂ 指标参考（来自 MetricReferenceCatalog）──
        MetricReferenceCard(MetricReferenceCatalog.of(MetricKey.Spo2)!!, title = "参考 · 夜间血氧")

        // ── 科普内容随当前 Tab 切换 ──
        if (tabKey == OsasTab.About.key) {
            // Any tab other than About falls through to the prevention card.
            FsSectionCard("什么是 OSAHS") { ParagraphCardContent() }
        } else {
            FsSectionCard("科普与建议") { PreventionCardContent() }
        }
        Spacer(Modifier.height(FsTheme.space.md))
        // The sleep archive route is built through R.metricRoute, while the safety and consult
        // routes on this screen are literal strings.
        FsButtonGhost("查看睡眠档案", onClick = { onNavigate(com.vellenex.app.core.nav.R.metricRoute("sleep", "archive")) }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost("用药安全", onClick = { onNavigate("app/clinical/safety") }, modifier = Modifier.fillMaxWidth())
    }
}
