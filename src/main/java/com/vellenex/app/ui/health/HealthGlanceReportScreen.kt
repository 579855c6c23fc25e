/*
 * Renders the micro-check results measured by the connected device, either as a row for each
 * sample or as an average for each metric. rememberRealConnected supplies the connected record.
 * Its mac drives a load request to the domain, and the results arrive through the
 * miniCheckupResult flow collected into samples. When samples is empty, the screen shows an empty
 * state pointing to the micro-check. In every case, two navigation buttons to device settings and
 * the data center follow.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsTone

/**
 * 展示设备实测的微体检样本及按指标汇总；没有实测时显示空状态，不渲染演示指标。
 */
@Composable
fun HealthGlanceReportScreen(onBack: () -> Unit, onOpenMicroCheck: () -> Unit, onNavigate: (String) -> Unit) {
    val locator = LocalLocator.current
    val record = rememberRealConnected()
    val samples by locator.domain.miniCheckupResult.collectAsState()
    // Holds a GlanceTab key and starts on Report; it is remembered only across recompositions, so
    // it resets when the screen leaves composition.
    var tab by remember { mutableStateOf(GlanceTab.Report.key) }
    // Keyed on the mac, so the last micro-check is loaded on first composition and again whenever
    // the connected device changes. A null record skips loading, leaving samples at whatever the
    // flow already holds.
    LaunchedEffect(record?.mac) { record?.let { locator.domain.loadLastMiniCheck(it.mac) } }
    // The fourth argument tells the shell whether a real device is connected.
    ModuleShell(
        "", "只展示设备实测的微体检结果", "",
        record != null,
        GlanceTab.entries.map { it.key to it.label }, tab, { tab = it },
        onBack, "app/device-hub", onNavigate
    ) {
        if (samples.isEmpty()) {
            FsSectionCard("") {
                FsEmptyState("暂无微体检结果", "请先完成一次「微体检」；本页只展示设备实测结果，不生成虚构数值。", {
                    FsButtonPrimary("", onOpenMicroCheck, modifier = Modifier.fillMaxWidth())
                })
            }
        } else {
            // Any key other than Report falls through to the statistics branch.
            if (tab == GlanceTab.Report.key) {
                // The chip counts every sample, so repeated measurements of one metric are each
                // counted.
                FsSectionCard("", trailing = { FsStatusChip("${samples.size}", tone = FsTone.Jade) }) {
                    // Rows appear in the order the flow delivers them, without sorting or
                    // grouping.
                    samples.forEach { sample ->
                        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(sample.metric.display, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                                Text(if (sample.vendorDerived) "" else "", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.45f))
                            }
                            Text("".format(sample.value).trimEnd('0').trimEnd(*charArrayOf()), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(.85f))
                            Spacer(Modifier.width(8.dp))
                            // Each row shows its own observation time, so repeated measurements of
                            // one metric can be told apart.
                            Text(healthFmtTime(sample.observedAt), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.45f))
                        }
                    }
                    HealthWarnLine("微体检是设备实测的参考值，不输出「正常/异常」判定；诊断一律进入专业流程。")
                    Spacer(Modifier.height(FsTheme.space.sm))
                    FsButtonPrimary("再测一次微体检", onOpenMicroCheck, modifier = Modifier.fillMaxWidth())
                }
            } else {
                FsSectionCard("") {
                    // Groups are never empty, so the average below always has at least one value.
                    val grouped = samples.groupBy { it.metric }
                    // For example, two heart-rate samples of 70 and 74 collapse to one entry of
                    // 72.0. avg.size therefore counts distinct metrics, while samples.size counts
                    // all measurements.
                    val avg = grouped.mapValues { (_, xs) -> xs.map { it.value }.average() }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                        HealthStatBox("", "${avg.size}", Modifier.weight(1f))
                        HealthStatBox("", "${samples.size}", Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(FsTheme.space.sm))
                    // Iteration follows groupBy's insertion order, which is the order of each
                    // metric's first appearance in samples.
                    avg.forEach { (m, v) -> HealthInfoRow(m.display, "".format(v).trimEnd('0').trimEnd(*charArrayOf())) }
                    HealthInfoLine("统计基于设备实测记录；同一指标多次测量取平均。")
                }
            }
        }
        // Sits outside the empty/non-empty branch, so the navigation buttons show even without
        // results.
        Spacer(Modifier.height(FsTheme.space.md))
        FsButtonGhost("去设备与校准", { onNavigate("app/device-settings") }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost("返回数据中心", { onNavigate("app/data") }, modifier = Modifier.fillMaxWidth())
    }
}
