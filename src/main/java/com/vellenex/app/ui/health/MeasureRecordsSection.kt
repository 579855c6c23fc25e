/*
 * Shows a card of device-side readings for metrics that have no entry in caps. Each candidate uses
 * the newest positive sample from live, limited to one device when mac is given. The candidate
 * list is built first. If it is empty and the MET placeholder condition fails, nothing is drawn.
 * Otherwise the card holds an optional pending MET row, one row per candidate with value, unit and
 * time, a refresh button wired to onRefresh, and a note.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.mock.MetricCapability
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.metricByKey
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SampleEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun MeasureRecordsSection(
    caps: List<MetricCapability>,
    live: Map<String, List<SampleEntity>>,
    mac: String?,
    record: DeviceRecord?,
    onRefresh: () -> Unit,
) {
    // Metrics already in the capability list; any code whose key is in this set is skipped below.
    val supported = caps.map { it.metric }.toSet()
    // 中文标签 → 样本键；取本设备最新一条有效样本
    val candidates: List<Triple<String, MetricKey, SampleEntity>> = listOf(
        "梅脱" to "met",
        "疲劳度" to "fatigue",
        "HRV" to "hrv",
        "压力" to "stress",
        "血氧" to "spo2",
        "血糖" to "bg",
        "体温" to "temp",
    ).mapNotNull { (zh, code) ->
        // 只显示能力列表里没有的项目
        val key = MetricKey.of(code)
        // Codes that MetricKey.of cannot resolve are dropped, as are metrics already covered by
        // caps.
        if (key == null || key in supported) return@mapNotNull null
        // A null mac keeps samples from every device, and MAC matching ignores case. Values of
        // zero or below count as no reading. An empty result gives null, so the item is left out.
        val sample = live[code].orEmpty()
            .filter { mac == null || it.mac.equals(mac, ignoreCase = true) }
            .filter { it.value > 0 }
            .maxByOrNull { it.observedAtMillis }
        sample?.let { Triple(zh, key, it) }
    }
    // The final == true turns a null record or null capabilities into false.
    val metAsSettled = record?.capabilities?.any { it.supported && it.metric == Metric.MET } == true
    // The placeholder shows only when the device declares MET, caps lacks it, and no MET sample
    // was found; with a sample, the regular row appears instead.
    val metOnly = metAsSettled && MetricKey.Met !in supported && candidates.none { it.second == MetricKey.Met }

    if (candidates.isEmpty() && !metOnly) return

    FsSectionCard(title = "设备端记录") {
        if (metOnly) {
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("梅脱", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.bodySm, modifier = Modifier.weight(1f))
                Text("— 待同步（步频推算）", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            }
        }
        candidates.forEach { (label, key, sample) ->
            val spec = metricByKey(key)
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(label, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.bodySm, modifier = Modifier.weight(1f))
                // MET shows one decimal, so 3.46 becomes "3.5"; other metrics go through
                // formatMetricValue.
                val value = if (key == MetricKey.Met) String.format(Locale.CHINA, "%.1f", sample.value) else formatMetricValue(sample.value)
                // With no spec the unit is empty, leaving only a trailing space.
                Text("$value ${spec?.unit.orEmpty()}", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                Spacer(Modifier.width(8.dp))
                val tag = if (key == MetricKey.Met) "推算 · " else ""
                // A new formatter is built per row and uses the default time zone; MET times get
                // the derived-value prefix.
                Text(tag + SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(sample.observedAtMillis)),
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            }
        }
        FsButtonGhost(label = "刷新设备端记录", onClick = onRefresh, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
        Text(
            "这些项目没有 App 端实时测量通道，数值来自设备自身记录（与官方 App 同源）；梅脱为设备 5 分钟步数按标准步频法推算，非设备直读，仅作活动强度参考；列表上方不会为它们提供「开始测量」，避免点了设备无反应。",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
    }
}
