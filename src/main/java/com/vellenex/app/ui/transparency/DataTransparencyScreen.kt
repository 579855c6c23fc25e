/*
 * Builds a read-only screen that shows what the app has recorded from paired devices: device
 * state, the latest value for each indicator, and collection coverage. The screen collects three
 * flows from the locator (per-metric sample lists, device records and the selected MAC) and
 * recomposes whenever any of them emits. The device card gets the raw records. The indicator table
 * and the coverage card both take the sample map and the selected MAC, and they filter through the
 * shared `samplesOf` helper, so their counts agree on which device and which values are included.
 */
package com.vellenex.app.ui.transparency

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.EvidenceLevel
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEvidenceBadge
import com.vellenex.app.core.ui.FsQualityIndicator
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.qualityCodeOf
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.ui.health.DATA_GROUPS
import com.vellenex.app.ui.health.formatSampleValue
import com.vellenex.app.ui.health.sampleTimeLabel
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * 数据透明面板：展示本机真实记录的设备数据。
 *  - 设备状态：已绑定设备的固件/电量/最近同步；
 *  - 指标表：指标·值·时间·来源·证据等级·质量；
 *  - 采集覆盖：本机记录数 / 近 7 天有效夜数 / 指标覆盖率。
 */
@Composable
fun DataTransparencyScreen(onBack: () -> Unit, onNavigate: (String) -> Unit = {}) {
    // `collectAsState` turns each flow into Compose state, so a new sample batch or a device
    // change redraws only the parts that read it.
    val locator = LocalLocator.current
    val liveMetrics by locator.liveMetrics.byMetric.collectAsState()
    val records by locator.domain.devices.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()

    FsScaffold("数据透明面板", onBack = onBack) {
        Column(
            Modifier
                .fillMaxSize()
                .background(FsTheme.colors.paper)
                .padding(FsTheme.space.pageH),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.lg),
        ) {
            Text(
                "这一页展示设备采集到的每一条数据——它来自哪里、可信度多高、质量是否合格。数字全部来自本机真实记录。",
                style = FsTheme.type.bodySm.copy(color = FsTheme.colors.inkFaint),
            )

            // The device card lists every non-unbound device and ignores `selectedMac`, while the
            // two sections below it are narrowed to the selected device.
            DeviceStatusCard(records, onNavigate)

            Text(
                "当前指标",
                style = FsTheme.type.headingSm.copy(
                    color = FsTheme.colors.ink,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            // The table and the coverage card receive the same map and MAC, so a row shown in the
            // table always counts toward coverage.
            IndicatorTable(liveMetrics, selectedMac, onNavigate)

            CoverageCard(liveMetrics, selectedMac)

            Text(
                "了解我们的数据纪律 →",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onNavigate("app/transparency") }
                    .padding(vertical = FsTheme.space.sm),
                style = FsTheme.type.bodySm.copy(
                    color = FsTheme.colors.brand,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
    }
}

@Composable
private fun DeviceStatusCard(records: List<DeviceRecord>, onNavigate: (String) -> Unit) {
    // Unbound records are dropped here, so the `UNBOUND` branch of the `when` below stays only to
    // keep it exhaustive and is not reached for listed devices.
    val devices = records.filter { it.state != BindState.UNBOUND }
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        Text(
            "设备状态",
            style = FsTheme.type.caption.copy(
                color = FsTheme.colors.inkFaint,
                fontWeight = FontWeight.Medium,
            ),
        )
        if (devices.isEmpty()) {
            Text(
                "尚未绑定设备。绑定并佩戴后，这里会显示设备的真实状态与同步时间。",
                style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint),
            )
            FsButtonGhost("去设备中心", { onNavigate("app/device-hub") })
            // Returning from the `Column` lambda ends the card after the empty-state text and
            // button, so nothing else is drawn.
            return@Column
        }
        devices.forEach { r ->
            val statusText = when (r.state) {
                BindState.BOUND -> "已绑定"
                BindState.BINDING -> "连接中"
                BindState.DISCONNECTED -> "已断开"
                BindState.UNBINDING -> "解绑中"
                BindState.UNBOUND -> "未绑定"
            }
            // Only `BOUND` and `BINDING` get the success colour; `DISCONNECTED` and `UNBINDING`
            // share the faint colour with plain text.
            val live = r.state == BindState.BOUND || r.state == BindState.BINDING
            Column(Modifier.fillMaxWidth()) {
                // A blank or null model falls back to the device name, so a model of "" still
                // shows a readable title.
                Text(
                    r.model?.ifBlank { null } ?: r.name,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                )
                // Each part is added only when present, so the line can be empty. For example,
                // firmware "1.2" and battery 80 with no sync time give "固件 v1.2 · 电量 80%".
                val meta = buildList {
                    r.firmware?.ifBlank { null }?.let { add("固件 v$it") }
                    r.batteryPercent?.let { add("电量 $it%") }
                    r.lastSyncAt?.let {
                        // `withZone` supplies the system default zone, so a zone-less timestamp
                        // can be formatted as local month-day and hour:minute.
                        add("上次同步 " + DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneId.systemDefault()).format(it))
                    }
                }.joinToString(" · ")
                // An empty joined string is skipped, so a device with no firmware, battery or sync
                // time shows no blank line.
                if (meta.isNotBlank()) {
                    Text(meta, style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint))
                }
                Text(
                    statusText,
                    style = FsTheme.type.captionXs.copy(
                        color = if (live) FsTheme.colors.success else FsTheme.colors.inkFaint,
                    ),
                )
            }
        }
    }
}

@Composable
private fun IndicatorTable(
    byMetric: Map<String, List<SampleEntity>>,
    selectedMac: String?,
    onNavigate: (String) -> Unit,
) {
    // Rows follow the order of groups and entries. For each entry, the sample codes are tried in
    // order, and the first code that has any filtered sample supplies its newest sample by
    // `observedAtMillis`. An entry with no sample under any code produces no row.
    val rows = DATA_GROUPS.flatMap { it.entries }.mapNotNull { entry ->
        val latest = entry.sampleCodes
            .firstNotNullOfOrNull { code -> samplesOf(byMetric, selectedMac, code).maxByOrNull { it.observedAtMillis } }
            ?: return@mapNotNull null
        // Formatting always uses the metric of the entry's first code, even when the newest sample
        // came from a later code. An entry whose first code matches no `Metric` is dropped.
        val metric = Metric.entries.firstOrNull { it.code == entry.sampleCodes.first() } ?: return@mapNotNull null
        // `vendorDerived` decides two columns together: derived samples show "推算" with evidence
        // level B, and measured ones show "实测" with level A.
        IndicatorRow(
            name = entry.label,
            value = formatSampleValue(metric, latest.value),
            time = sampleTimeLabel(latest.observedAtMillis),
            source = if (latest.vendorDerived) "推算" else "实测",
            level = if (latest.vendorDerived) EvidenceLevel.B else EvidenceLevel.A,
            quality = qualityCodeOf(latest.qualityCode),
        )
    }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .padding(FsTheme.space.sm),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        // With no rows, the header is skipped and the user is offered the measure route instead.
        if (rows.isEmpty()) {
            Text(
                "暂无设备样本。连接设备并完成一次测量或同步后，这里会逐条列出真实数据。",
                modifier = Modifier.padding(FsTheme.space.sm),
                style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint),
            )
            FsButtonGhost("去测量", { onNavigate("app/measure") })
            return@Column
        }

        // header
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(FsTheme.colors.brandTint)
                .padding(horizontal = FsTheme.space.sm, vertical = 6.dp),
        ) {
            // The header weights 2, 1.4, 1.0, 1.0 and 0.8 must match the weights of the data cells
            // below, or the columns will not line up.
            Text("指标", modifier = Modifier.weight(2f), style = FsTheme.type.captionXs.copy(color = FsTheme.colors.brandDark, fontWeight = FontWeight.SemiBold))
            Text("值", modifier = Modifier.weight(1.4f), style = FsTheme.type.captionXs.copy(color = FsTheme.colors.brandDark, fontWeight = FontWeight.SemiBold))
            Text("来源", modifier = Modifier.weight(1.0f), style = FsTheme.type.captionXs.copy(color = FsTheme.colors.brandDark, fontWeight = FontWeight.SemiBold))
            Text("证据", modifier = Modifier.weight(1.0f), style = FsTheme.type.captionXs.copy(color = FsTheme.colors.brandDark, fontWeight = FontWeight.SemiBold))
            Text("质量", modifier = Modifier.weight(0.8f), style = FsTheme.type.captionXs.copy(color = FsTheme.colors.brandDark, fontWeight = FontWeight.SemiBold))
        }
        rows.forEach { row ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = FsTheme.space.sm, vertical = 6.dp),
            ) {
                // Name and sample time are stacked inside the widest column, so the time needs no
                // header cell of its own.
                Column(modifier = Modifier.weight(2f)) {
                    Text(row.name, style = FsTheme.type.caption.copy(color = FsTheme.colors.ink, fontWeight = FontWeight.Medium))
                    Text(row.time, style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint))
                }
                Text(row.value, modifier = Modifier.weight(1.4f), style = FsTheme.type.caption.copy(color = FsTheme.colors.ink, fontWeight = FontWeight.SemiBold))
                Text(row.source, modifier = Modifier.weight(1.0f), style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint))
                // The badge and the quality indicator are wrapped in weighted `Row`s so that they
                // take their column's share of the width.
                Row(Modifier.weight(1.0f)) { FsEvidenceBadge(row.level, compact = true) }
                Row(Modifier.weight(0.8f)) { FsQualityIndicator(row.quality) }
            }
        }
    }
}

@Composable
private fun CoverageCard(byMetric: Map<String, List<SampleEntity>>, selectedMac: String?) {
    // 7 × 86,400,000 ms is 604,800,000 ms, so the cutoff is exactly seven days before the current
    // time. It is recomputed on every recomposition.
    val sevenDaysAgo = System.currentTimeMillis() - 7 * 86_400_000L
    // The total counts every sample of the selected device (or of all devices when none is
    // selected) across all metric lists. Unlike `samplesOf`, it does not drop zero or negative
    // values.
    val total = byMetric.values.flatten()
        .count { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
    // Each positive `sleep_summary` sample observed within the last seven days adds one, and the
    // result is shown over a fixed denominator of 7.
    val goodNights = samplesOf(byMetric, selectedMac, "sleep_summary")
        .count { it.observedAtMillis >= sevenDaysAgo }
    // An indicator counts as covered if any one of its sample codes has at least one filtered
    // sample, regardless of age.
    val coveredIndicators = DATA_GROUPS.flatMap { it.entries }.count { entry ->
        entry.sampleCodes.any { code -> samplesOf(byMetric, selectedMac, code).isNotEmpty() }
    }
    val totalIndicators = DATA_GROUPS.sumOf { it.entries.size }
    // The zero check avoids dividing by zero when there are no data groups. For example, 5 covered
    // indicators out of 8 gives 0.625, which displays as "62%" after `toInt` truncation and uses
    // the normal ink colour. 4 out of 8 gives 0.5, which is below 0.6 and shows in the warning
    // colour.
    val coverage = if (totalIndicators == 0) 0.0 else coveredIndicators.toDouble() / totalIndicators

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        Text(
            "采集覆盖",
            style = FsTheme.type.caption.copy(
                color = FsTheme.colors.inkFaint,
                fontWeight = FontWeight.Medium,
            ),
        )
        // With no samples at all, the three figures and the explanation are replaced by a single
        // empty-state line.
        if (total == 0) {
            Text(
                "暂无样本，暂无覆盖统计。",
                style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint),
            )
        } else {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.lg),
            ) {
                Column(Modifier.weight(1f)) {
                    Text("本机记录", style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint))
                    Text("$total 条", style = FsTheme.type.headingSm.copy(color = FsTheme.colors.ink))
                }
                Column(Modifier.weight(1f)) {
                    Text("有效夜数（7 天）", style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint))
                    Text("$goodNights / 7", style = FsTheme.type.headingSm.copy(color = FsTheme.colors.ink))
                }
                Column(Modifier.weight(1f)) {
                    Text("指标覆盖", style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint))
                    Text(
                        "${(coverage * 100).toInt()}%",
                        style = FsTheme.type.headingSm.copy(
                            color = if (coverage >= 0.6) FsTheme.colors.ink else FsTheme.colors.warn,
                        ),
                    )
                }
            }
            Text(
                "口径：只统计设备真实回传、App 未补造的样本；推算值按设备口径单独标注。",
                style = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkFaint),
            )
        }
    }
}

// 只取所选设备（未选时为全部设备）的正值样本
private fun samplesOf(
    byMetric: Map<String, List<SampleEntity>>,
    selectedMac: String?,
    code: String,
): List<SampleEntity> {
    // A code missing from the map yields an empty list. MACs are compared case-insensitively, so
    // "aa:bb" and "AA:BB" match, and a null selection keeps samples from every device.
    return byMetric[code].orEmpty()
        .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
        .filter { it.value > 0 }
}
