/*
 * Renders two Compose cards for a device hub: recent measurements and capability/sampling status.
 * RecentMeasurementsCard filters the live sample map, keyed by metric code, down to the device's
 * MAC without regard to case. It builds a fixed list of slots, merging blood pressure from its
 * systolic and diastolic metrics, attaches a reference range to each slot and lays them out three
 * per row. CapabilitySamplingCard reads the scheduler profile and the live metrics flow from
 * LocalLocator. It treats a capability as observed once any sample for its metric has arrived from
 * this MAC, and combines that with the supported, cLevel and measured flags to count, label and
 * colour capabilities. The card's overflow link, its "view all" button and the bottom-sheet matrix
 * share one expanded flag.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsReferenceLine
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.domain.CapabilityCategory
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SampleEntity
import java.util.Locale

@Composable
fun RecentMeasurementsCard(live: Map<String, List<SampleEntity>>, device: DeviceRecord, onOpenMeasure: () -> Unit, onOpenTrends: () -> Unit) {
    val mac = device.mac; val caps = device.capabilities
    // With an empty capability list every metric counts as supported. Otherwise a metric counts if
    // a capability declares it supported, or if any sample from this MAC exists, so undeclared
    // metrics with real data still show.
    fun supports(metric: Metric): Boolean { if (caps.isEmpty()) return true; if (caps.any { it.supported && it.metric == metric }) return true; return live[metric.code].orEmpty().any { it.mac.equals(mac, ignoreCase = true) } }
    // The last matching entry in list order is taken as the most recent sample.
    fun latest(metric: Metric) = live[metric.code].orEmpty().lastOrNull { it.mac.equals(mac, ignoreCase = true) }
    // Drops zero and negative readings so they never feed the body-fat or personal reference.
    fun validValues(metric: Metric) = live[metric.code].orEmpty()
        .filter { it.mac.equals(mac, ignoreCase = true) }
        .filter { sample -> sample.value > 0 }
        .map { sample -> sample.value }
    
    /**
     * 身体成分使用体脂参照；其余指标先取通用参照，没有时按本机历史有效值生成个人参照。
     */
    fun referenceFor(metric: Metric): MetricReference? {
        if (metric == Metric.BODY_COMPOSITION) {
            return MetricReferenceCatalog.bodyFat(validValues(metric))
        }
        // Metrics with no UI key get no reference at all.
        val uiKey = metric.toUiMetricKey() ?: return null
        val canonical = MetricReferenceCatalog.of(uiKey)
        // The personal reference is derived from this device's history only when the catalog has
        // no general reference for the key.
        return canonical ?: MetricReferenceCatalog.personal(uiKey, validValues(metric))
    }
    
    // Every slot gets a reference, including unsupported and empty ones.
    fun RecentSlot.withRef(metric: Metric) = copy(reference = referenceFor(metric))
    fun slot(label: String, metric: Metric): RecentSlot {
        // When MET or FATIGUE is unsupported, the slot shows "—" with an SDK-not-open caption
        // instead of the unsupported label. Other metrics pass the trailing true flag, so the tile
        // reads "不支持".
        if (!supports(metric)) return when (metric) { Metric.MET, Metric.FATIGUE -> RecentSlot(label, null, "设备端记录未开放（SDK）", valueTextOverride = "—"); else -> RecentSlot(label, null, "设备无此能力", true) }.withRef(metric)
        // When no sample exists, MET says it is cadence-estimated and awaiting sync, and other
        // metrics show a plain "—" caption.
        val sample = latest(metric) ?: return (if (metric == Metric.MET) RecentSlot(label, null, "步频推算 · 待同步", valueTextOverride = "—") else RecentSlot(label, null, "—")).withRef(metric)
        // The caption's source depends on origin: "REALTIME" means an in-app measurement and
        // anything else means a device record. vendorDerived appends the estimate marker, so a
        // REALTIME derived sample reads "App 测量 <time> · 推算".
        val captionText = if (metric == Metric.MET) "步频推算 ${sampleTimeLabel(sample.observedAtMillis)}"
            else (if (sample.origin == "REALTIME") "App 测量" else "设备记录") + " ${sampleTimeLabel(sample.observedAtMillis)}" + (if (sample.vendorDerived) " · 推算" else "")
        return RecentSlot(label, formatSampleValue(metric, sample.value), captionText).withRef(metric)
    }

    // The slots are recomputed only when live, mac or caps change. Reference lookups run inside
    // this block too.
    val slots = remember(live, mac, caps) {
        // Blood pressure checks support and takes its reference through the systolic metric only.
        // The diastolic metric matters only for the value.
        val bp = if (!supports(Metric.BLOOD_PRESSURE_SYS)) RecentSlot("血压", null, "设备无此能力", true).withRef(Metric.BLOOD_PRESSURE_SYS)
                 else { val sys = latest(Metric.BLOOD_PRESSURE_SYS); val dia = latest(Metric.BLOOD_PRESSURE_DIA)
                     if (sys == null && dia == null) RecentSlot("血压", null, "—").withRef(Metric.BLOOD_PRESSURE_SYS)
                     else { val v = when { sys != null && dia != null -> "%.0f/%.0f mmHg".format(Locale.CHINA, sys.value, dia.value); sys != null -> "%.0f/? mmHg".format(Locale.CHINA, sys.value); else -> "?/%.0f mmHg".format(Locale.CHINA, dia!!.value) }
                         // The estimate marker appears if either half is vendor-derived.
                         val derived = sys?.vendorDerived == true || dia?.vendorDerived == true
                         // Origin and time come from systolic when present, otherwise diastolic.
                         // At least one is non-null here, so the 0L fallback does not apply.
                         val ref = listOfNotNull(sys, dia).firstOrNull()
                         RecentSlot("血压", v, (if (ref?.origin == "REALTIME") "App 测量" else "设备记录") + " ${sampleTimeLabel(ref?.observedAtMillis ?: 0L)}" + (if (derived) " · 推算" else ""))
                           .withRef(Metric.BLOOD_PRESSURE_SYS) } }

        // List order fixes the grid. These 14 slots chunk into rows of 3, 3, 3, 3 and 2, so the
        // last row gets one spacer.
        listOf(
            slot("心率", Metric.HEART_RATE),
            bp,
            slot("血氧", Metric.SPO2),
            slot("血糖", Metric.BLOOD_SUGAR),
            slot("HRV", Metric.HRV),
            slot("体温", Metric.TEMPERATURE),
            slot("压力", Metric.PRESSURE),
            slot("疲劳度", Metric.FATIGUE),
            slot("身体成分", Metric.BODY_COMPOSITION),
            slot("血液成分", Metric.BLOOD_COMPONENT),
            slot("皮肤电活动", Metric.GSR),
            slot("梅脱", Metric.MET),
            slot("睡眠", Metric.SLEEP_SUMMARY),
            slot("计步", Metric.STEPS),
        )
    }

    // Slots that show "—" through valueTextOverride have a null value and do not count as data.
    val hasAny = slots.any { it.value != null }

    FsSectionCard(
        "最近测量",
        { FsStatusChip(if (hasAny) "本机记录 · 实时" else "暂无本机记录", if (hasAny) FsTone.Jade else FsTone.Neutral) },
    ) {
        // 每行 3 格，不足 3 格时用空位补齐
        slots.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                // Display text precedence: override, then the unsupported label, then the value,
                // then "no data". The highlight flag depends only on a non-null value.
                row.forEach { s ->
                    RecentMeasurementTile(s.label, s.valueTextOverride ?: if (s.unsupported) "不支持" else s.value ?: "暂无数据", s.caption, s.value != null, s.reference, Modifier.weight(1f))
                }
                // Spacers keep tile widths equal in a short final row.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        FsReferenceLine(
            "心率 60–100 次/分；家庭自测血压 <135/85 mmHg；血氧 95%–100%；空腹血糖 3.9–6.1 mmol/L；HRV / 压力 / 疲劳 / 体表温度无通用正常范围，只与个人基线比较",
            "AHA 心率科普 · 中国高血压防治指南 · WHO 脉搏血氧手册 · 中国2型糖尿病防治指南 · 厂商说明",
            modifier = Modifier.padding(top = FsTheme.space.sm),
        )
        Text(
            "只显示本机已接收的真实记录，暂无数据不补 0；「不支持」表示设备本身无此能力；「设备端记录未开放」表示官方 App 能读、但当前 SDK 未开放该通道（疲劳度）；梅脱为设备 5 分钟步数按标准步频法推算（非设备直读）；身体/血液成分为设备估算，需校准后看趋势；睡眠为夜间汇总，需历史同步后才有值。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
        // Both buttons get equal weight and split the row evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            FsButtonGhost("去测量", onOpenMeasure, Modifier.weight(1f)); FsButtonGhost("查看趋势", onOpenTrends, Modifier.weight(1f))
        }
    }
}

@Composable
fun CapabilitySamplingCard(device: DeviceRecord, onOpenSettings: () -> Unit) {
    // The profile is read once per composition and is not collected as state here.
    val locator = LocalLocator.current; val profile = locator.scheduler.profile
    // Keyed on the MAC, so switching devices resets the sheet to closed.
    var expanded by remember(device.mac) { mutableStateOf(false) }
    val caps = device.capabilities
    val liveByMetric by locator.liveMetrics.byMetric.collectAsState()
    // Metric codes with at least one sample from this MAC; codes that Metric.of cannot map are
    // dropped.
    val liveMetrics = remember(liveByMetric, device.mac) {
        liveByMetric
            .filterValues { samples -> samples.any { it.mac.equals(device.mac, ignoreCase = true) } }
            .keys
            .mapNotNull { Metric.of(it) }
            .toSet()
    }
    // Capabilities without a metric can never be observed.
    fun CapabilitySpec.observed() = metric != null && liveMetrics.contains(metric)
    val healthCaps = caps.filter { it.category == CapabilityCategory.DATA }
    val featureCaps = caps.filter { it.category == CapabilityCategory.FEATURE }
    // Observed but undeclared items count as supported: 10 DATA items with 6 supported and 1 more
    // observed give "7/10".
    val healthSupported = healthCaps.count { it.supported || it.observed() }
    val featureSupported = featureCaps.count { it.supported }
    // 有记录的能力：设备声明支持（非 C 级）或本机已收到样本；其中 measured 计为实测，其余为设备估算
    val withRecords = healthCaps.filter { (it.supported && !it.cLevel) || it.observed() }
    // With 7 items having records and 4 of them measured, the card shows 4 measured and 3
    // estimated. Supported cLevel items without samples count toward healthSupported but not here,
    // so the three stats need not add up to the total.
    val measuredCount = withRecords.count { capability -> capability.measured }
    val inferredCount = withRecords.size - measuredCount
    // Neither declared nor observed.
    val unstated = healthCaps.count { !it.supported && !it.observed() }
    // 卡片内最多展示 8 项，其余在能力矩阵中查看
    val shownCaps = withRecords.take(8)

    FsSectionCard(
        "能力与采样",
        {
            FsStatusChip(
                if (caps.isEmpty()) "未读取" else "健康能力 $healthSupported/${healthCaps.size} 项",
                if (caps.isEmpty()) FsTone.Neutral else FsTone.Jade,
            )
        },
    ) {
        // With no capabilities only a notice appears; the sampling profile block and the settings
        // button still render below.
        if (caps.isEmpty()) {
            Text(
                "尚未读取到设备支持的能力：连接成功后会自动读取，未确认前不把宣传设置当作已支持。",
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                HealthStat("设备实测", "${measuredCount} 项", Modifier.weight(1f))
                HealthStat("设备估算", "${inferredCount} 项", Modifier.weight(1f))
                HealthStat("健康项未声明", "$unstated 项", Modifier.weight(1f))
            }
            shownCaps.forEach { capability ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(capability.display, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                        Text(capability.sampling.ifBlank { capability.statusLabel }.ifBlank { "—" }, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                    FsStatusChip(
                        if (capability.observed() && !capability.supported) "已实测" else if (capability.measured) "实测" else "推算",
                        if (capability.measured || capability.observed()) FsTone.Jade else FsTone.Gold,
                    )
                }
            }
            // The overflow link opens the same full matrix sheet as the button.
            if (withRecords.size > shownCaps.size) {
                Text(
                    "另有 ${withRecords.size - shownCaps.size} 项健康能力",
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .clickable { expanded = true }
                        .padding(vertical = 8.dp),
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
            }
            Text("设备功能 $featureSupported/${featureCaps.size} 项（表盘 / 天气 / 音乐 / 4G 等为手表功能，戒指不提供属正常）",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 4.dp))
        }
        SamplingProfileBlock(profile)
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            // The full-matrix button is hidden when nothing has been read, and the settings button
            // then takes the whole row.
            if (caps.isNotEmpty()) FsButtonGhost("查看全部能力", { expanded = true }, Modifier.weight(1f))
            FsButtonGhost("采样与校准", onOpenSettings, Modifier.weight(1f))
        }
    }
    FsBottomSheet(expanded, { expanded = false }, "能力矩阵") {
        Text("这是 SDK 的全量能力项目目录，不等于本机缺陷：表盘 / 天气 / 音乐 / 4G / 相册等属于手表功能，戒指没有对应硬件，显示“该型号无此功能”属正常。健康数据以“数据采集”分组为准。",
            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(lineHeight = 16.sp))
        // Categories appear in enum declaration order, and empty ones are skipped.
        CapabilityCategory.entries.forEach { cat ->
            val inCat = caps.filter { it.category == cat }
            if (inCat.isEmpty()) return@forEach
            // Counts each category with the same supported-or-observed rule used for the health
            // chip.
            Text("${cat.label} · ${inCat.count { it.supported || it.observed() }}/${inCat.size}", Modifier.padding(top = FsTheme.space.sm, bottom = 4.dp),
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            inCat.forEach { capability ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f)) {
                        Text(capability.display, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                        // Joins the non-blank status, sampling and applicability note; if all are
                        // blank it falls back to the code, then "—".
                        Text(
                            listOfNotNull(capability.statusLabel, capability.sampling, capability.applicabilityNote)
                                .filter { it.isNotBlank() }.joinToString(" · ")
                                .ifBlank { capability.code.ifBlank { "—" } },
                            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                        )
                    }
                    FsStatusChip(
                        when {
                            capability.observed() -> "已实测"
                            capability.supported && capability.measured -> "实测"
                            capability.supported -> "推算"
                            capability.category == CapabilityCategory.DATA -> "未声明"
                            else -> "该型号无此功能"
                        },
                        when { capability.observed() || capability.supported && capability.measured -> FsTone.Jade; capability.supported -> FsTone.Gold; else -> FsTone.Neutral },
                    )
                }
            }
        }
        Text("“未声明”表示本轮设备回包未包含该项目，不等于永久不支持；出现真实记录后会按“已实测”展示。设备功能缺项不影响健康测量能力。",
            Modifier.padding(top = FsTheme.space.sm), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}
