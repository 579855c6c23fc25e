package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.domain.DeviceRecord

/**
 * 测量表盘：当前指标的进度环、读数与规则判读，以及开始 / 停止 / 再测一次。
 * 开始时清掉上次的读数、进度与半截血压，再经 DeviceDomain 发起单次测量；结果由 MeasureScreen 的事件收集写回。
 */
@Composable
internal fun MeasureGaugeSection(
    isEcgMetric: Boolean,
    onOpenEcg: () -> Unit,
    metric: MetricKey,
    phase: MeasurePhase,
    result: MeasureResult?,
    progress: Int?,
    spec: MetricSpec?,
    hasDevice: Boolean,
    deviceMac: String?,
    reconnecting: DeviceRecord?,
    profileComplete: Boolean,
    onNavigate: (String) -> Unit,
    onOpenDeviceSettings: () -> Unit,
    onOpenDevices: () -> Unit,
    onSetPhase: (MeasurePhase) -> Unit,
    onSetResult: (MeasureResult?) -> Unit,
    onSetProgress: (Int?) -> Unit,
    onSetBpSys: (Double?) -> Unit,
    onSetBpDia: (Double?) -> Unit,
) {
    val domain = LocalLocator.current.domain
    val toast = LocalFsToast.current
    val measuring = phase == MeasurePhase.Measuring
    // Only a result of the metric now shown is drawn; a switch of metric hides the old reading.
    val shown = result?.takeIf { it.key == metric }

    fun start() {
        val domainMetric = metric.toDomainMetric()
        if (deviceMac == null || domainMetric == null) {
            toast("当前设备不支持该项单次测量")
            return
        }
        onSetResult(null)
        onSetProgress(null)
        onSetBpSys(null)
        onSetBpDia(null)
        onSetPhase(MeasurePhase.Measuring)
        domain.startOneShotMeasurement(deviceMac, domainMetric)
    }

    FsSectionCard {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(spec?.name ?: metric.code, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
            MeasureRing(measuring, progress) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    when {
                        measuring -> Text(progress?.let { "$it%" } ?: "测量中…", style = FsTheme.type.heading, color = FsTheme.colors.brand)
                        shown != null -> {
                            Text(shown.value, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                            Text(shown.unit, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                        }
                        phase == MeasurePhase.Failed -> Text("未取得有效值", style = FsTheme.type.bodySm, color = FsTheme.colors.risk)
                        else -> Text("—", style = FsTheme.type.heading, color = FsTheme.colors.inkA(0.35f))
                    }
                }
            }
            shown?.let { r ->
                r.verdict?.let { FsStatusChip(it.label, verdictTone(it.tone)) }
                Text(
                    "${r.at} · 设备实测" + if (r.lowConfidence) " · 信号质量欠佳，仅作参考" else "",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                )
            }
            Text(measureHint(metric), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f))
            when {
                // ECG has its own waveform page.
                isEcgMetric -> FsButtonPrimary("前往心电测量", onOpenEcg, modifier = Modifier.fillMaxWidth())
                !hasDevice && reconnecting != null -> {
                    Text("设备已断开：重连后即可测量", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
                    FsButtonGhost("去设备页重连", onOpenDevices, Modifier.fillMaxWidth())
                }
                !hasDevice -> FsButtonPrimary("去绑定设备", onOpenDevices, modifier = Modifier.fillMaxWidth())
                // Body composition is computed from the body profile; without it the ring cannot estimate.
                metric == MetricKey.Body && !profileComplete -> {
                    Text("体成分需先填写性别、身高、体重与年龄", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
                    FsButtonGhost("去填写体测参数", { onNavigate(R.DEVICE_MANAGE) }, Modifier.fillMaxWidth())
                }
                measuring -> FsButtonGhost("停止测量", {
                    metric.toDomainMetric()?.let { m -> deviceMac?.let { runCatching { domain.stopOneShotMeasurement(it, m) } } }
                    onSetProgress(null)
                    onSetPhase(MeasurePhase.Idle)
                }, Modifier.fillMaxWidth())
                else -> FsButtonPrimary(if (phase == MeasurePhase.Idle) "开始测量" else "再测一次", { start() }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
