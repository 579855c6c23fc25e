/*
 * Builds the overview tab of a metric archive screen by emitting a sequence of cards directly into
 * the caller's layout. OverviewTab first narrows the incoming series to the selected day. It then
 * narrows them to a 30-minute run ending at that day's newest reading. From these lists it derives
 * averages, extremes and a time-range label, which it hands to the summary, extreme-value and
 * reference cards. Blood pressure also gets pulse pressure and mean arterial pressure, computed
 * from the recent run's averages. The tab ends with a next-step card whose taps are dispatched by
 * target, and MetricExtremeCard renders each single labelled value.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsNextStepCard
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.ui.nextstep.NextStepRules
import com.vellenex.app.ui.nextstep.NextStepTarget
import com.vellenex.app.ui.nextstep.NextStepTone
import com.vellenex.app.ui.nextstep.routeConstant

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** 档案页概览 tab：当日均值卡、最小/最大值、参考区间、引导卡、设备分析卡、数据说明与下一步卡。
 *  [points] 为指标曲线点，[diaPoints] 为舒张压曲线点，[selectedDay] 为选中日；
 *  [vendorName]/[deviceSerial] 供设备分析卡与设备记录读取；[onOpenMeasure]/[onOpenTrends] 供下一步卡路由。 */
@Composable
fun OverviewTab(
    spec: MetricSpec,
    points: List<LivePoint>,
    diaPoints: List<LivePoint>,
    selectedDay: LocalDate,
    vendorName: String?,
    deviceSerial: String?,
    entity: SampleEntity?,
    onOpenAll: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenMeasure: () -> Unit,
    onOpenTrends: () -> Unit,
    /** 路由跳转（基础指标解读卡、设备分析卡、设置页与数据透明面板）。 */
    onNavigate: (String) -> Unit,
) {
    // The zone is read on every composition, but it is not one of the remember keys below, so a
    // zone change alone does not re-filter the day lists.
    val ctx = LocalLocator.current; val zone = ZoneId.systemDefault()

    // 参考区间：体成分按体脂率序列，睡眠用总睡眠时长，其余取目录，目录缺失时按个人序列推算
    val ref = remember(spec.key, points) {
        if (spec.key == MetricKey.Body) {
            MetricReferenceCatalog.bodyFat(points.map { it.value.toDouble() })
        } else if (spec.key == MetricKey.Sleep) {
            MetricReferenceCatalog.sleepMinutes()
        } else {
            // A catalog entry wins; the personal reference is computed from the full series across
            // all days only when the catalog returns null.
            MetricReferenceCatalog.of(spec.key)
                ?: MetricReferenceCatalog.personal(spec.key, points.map { it.value.toDouble() })
        }
    }

    // 只保留选中日的点，并按时间排序
    val dayPoints = remember(points, selectedDay) {
        // Each epoch-millisecond timestamp is converted to a local date in the device zone before
        // comparing, so the day boundary is local midnight rather than UTC.
        points.filter { Instant.ofEpochMilli(it.atMillis).atZone(zone).toLocalDate() == selectedDay }.sortedBy { it.atMillis }
    }
    val dayDiaPoints = remember(diaPoints, selectedDay) {
        diaPoints.filter { Instant.ofEpochMilli(it.atMillis).atZone(zone).toLocalDate() == selectedDay }.sortedBy { it.atMillis }
    }
    // Because the list is sorted ascending, the last point is the day's newest reading. It is null
    // when the day is empty, which leaves both recent runs empty.
    val latestPt = dayPoints.lastOrNull()
    val latestMs = latestPt?.atMillis
    // 最近一段：最新读数之前 30 分钟内的点
    val latestRunPts = if (latestMs != null) dayPoints.filter { latestMs - it.atMillis <= 1_800_000L } else emptyList()
    // Both runs are anchored on the primary series' newest time, so diastolic points are windowed
    // by that same time. The bound is inclusive: with the latest point at 10:40, points at 10:10
    // and 10:40 stay and 10:05 drops out.
    val latestRunDiaPts = if (latestMs != null) dayDiaPoints.filter { latestMs - it.atMillis <= 1_800_000L } else emptyList()

    // Returns null for an empty list instead of dividing by zero. Values are summed as Double,
    // e.g. 118 and 122 give 120.0.
    fun avgOf(pts: List<LivePoint>): Double? =
        if (pts.isEmpty()) null else pts.sumOf { it.value.toDouble() } / pts.size

    // These two averages cover only the recent run, while dayAvg and diaDayAvg cover the whole
    // selected day; the average card receives both pairs.
    val avgToday = avgOf(latestRunPts)
    val diaAvgToday = avgOf(latestRunDiaPts)
    val dayAvg = avgOf(dayPoints)
    val diaDayAvg = avgOf(dayDiaPoints)
    // Extremes span the whole selected day, not the recent run, and are null when the day has no
    // points.
    val yStart = dayPoints.minOfOrNull { it.value }
    val yEnd = dayPoints.maxOfOrNull { it.value }
    val diaYStart = dayDiaPoints.minOfOrNull { it.value }
    val diaYEnd = dayDiaPoints.maxOfOrNull { it.value }

    // 最近一段的时间范围标签
    val sampleSlot = if (latestRunPts.isEmpty()) "—" else {
        val first = latestRunPts.first()
        // A single clock time is shown when the run starts at the latest reading, i.e. only that
        // moment is in the window; otherwise a start–end range is shown. latestMs is non-null here
        // because a non-empty run implies a latest point.
        if (latestMs != null && first.atMillis == latestMs) archiveClock(latestMs)
        else "${archiveClock(latestRunPts.first().atMillis)}–${archiveClock(latestMs!!)}"
    }

    // 指标属于单次测量类别且设备支持单次测量
    val metricType = spec.key.toDomainMetric()
    // True only for the listed keys with a known serial, a mapped domain metric and device
    // support; any missing piece makes it false.
    val bpOrOneShot = spec.key in setOf(MetricKey.Bp, MetricKey.Spo2, MetricKey.Bg, MetricKey.Blood, MetricKey.Body, MetricKey.Gsr, MetricKey.Temp) &&
        deviceSerial != null && metricType != null && ctx.domain.supportsOneShot(deviceSerial, metricType)
    OverviewAverageCard(
        spec, latestPt, selectedDay, dayPoints,
        avgToday, diaAvgToday, dayAvg, diaDayAvg,
        sampleSlot, bpOrOneShot, deviceSerial, metricType,
    )

    // 梅脱：设备不支持 App 端单次测量时，提供读取设备记录的入口
    if (spec.key == MetricKey.Met && deviceSerial != null && !bpOrOneShot) {
        // Met is not in the one-shot key set, so bpOrOneShot is always false for it, and this card
        // appears whenever a device serial is present.
        val toast = LocalFsToast.current
        FsSectionCard(
            "设备端梅脱记录",
            { Text("设备记录", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
        ) {
            Text(
                "该设备不开放 App 端实时梅脱测量（点了设备也不会响应）；梅脱由设备按自动检测周期测量并存档，本 App 读取设备记录（与官方 App 同源）。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
            // The click fires the record read and shows the toast straight away; it does not wait
            // for any result from the device.
            FsButtonGhost(
                "刷新设备记录",
                onClick = {
                    ctx.domain.readDeviceManualRecords(deviceSerial)
                    toast("已向设备请求最新记录；设备完成测量后才会出现新值")
                },
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.xs),
            )
        }
    }

    // 最小值 / 最大值（血压同时给出舒张压）
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
        MetricExtremeCard("最小值", archivePair(spec, yStart, diaYStart), spec.unit, Modifier.weight(1f))
        MetricExtremeCard("最大值", archivePair(spec, yEnd, diaYEnd), spec.unit, Modifier.weight(1f))
    }
    // For body composition, the first card shows the body-fat reference built in ref, and a BMI
    // card from the catalog follows it.
    MetricReferenceCard(ref, if (spec.key == MetricKey.Body) "参考 · 体脂率（个人基线）" else "参考")
    // 体成分额外给出 BMI 参考
    if (spec.key == MetricKey.Body) MetricReferenceCard(MetricReferenceCatalog.of(MetricKey.Body)!!, "参考 · BMI")
    // 血压：由最近一段的收缩压/舒张压均值派生脉压差与平均动脉压
    if (spec.key == MetricKey.Bp && avgToday != null && diaAvgToday != null && avgToday - diaAvgToday > 0) {
        // Only derived when both recent averages exist and systolic exceeds diastolic. Example:
        // 120/80 gives a pulse pressure of 40 and a mean arterial pressure of 80 + 40/3 ≈ 93.3.
        val pp = avgToday - diaAvgToday
        // 平均动脉压 ≈ 舒张压 + 脉压差/3
        val map = diaAvgToday + pp / 3.0
        Spacer(Modifier.height(FsTheme.space.sm))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            MetricExtremeCard("脉压差", fmtMetric(pp.toFloat()), "mmHg", Modifier.weight(1f))
            MetricExtremeCard("平均动脉压", fmtMetric(map.toFloat()), "mmHg", Modifier.weight(1f))
        }
        Text(
            "脉压差 = 收缩压 − 舒张压；平均动脉压 ≈ 舒张压 + 脉压差/3（按最近一段测量计算，仅参考）",
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        MetricReferenceBody(MetricReferenceCatalog.pulsePressure())
    }

    OverviewGuidanceCard(spec, onOpenAbout)
    // 基础指标的解读卡
    FOUNDATION_METRIC_ROLE[spec.key]?.let { FoundationObserveCard(it, onNavigate) }

    // HrZoneCard and MetricDayCurveCard receive the unfiltered series; the curve card also gets
    // selectedDay to do its own day handling.
    if (spec.key == MetricKey.Hr) HrZoneCard(points)
    MetricDayCurveCard(spec, points, diaPoints, selectedDay)

    if (spec.key == MetricKey.Hrv) {
        HrvVendorAnalysisCard(deviceSerial, onNavigate)
    }
    if (spec.key in listOf(MetricKey.Hr, MetricKey.Spo2, MetricKey.Bp, MetricKey.Hrv)) {
        DeviceAnalysisCard(spec, vendorName, deviceSerial)
    }
    if (spec.key in listOf(MetricKey.Gsr, MetricKey.Temp, MetricKey.Bg)) DeviceExtraFieldsCard(spec.key, entity)
    // Opens the device settings route through the shared navigate callback rather than a dedicated
    // one.
    FsButtonGhost("自动监测设置", { onNavigate("app/device-settings") }, modifier = Modifier.fillMaxWidth())

    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
        FsButtonGhost("全部数据", onOpenAll, modifier = Modifier.weight(1f))
        FsButtonGhost("了解${spec.name}", onOpenAbout, modifier = Modifier.weight(1f))
    }
    FsSectionCard("数据说明") {
        ArchiveInfoRow("测量方式", spec.sampling)
        ArchiveInfoRow("可用历史", spec.availableHistory)
        ArchiveInfoRow("支持情况", spec.capabilitySource)
        // 跳转数据透明面板
        Text(
            "数据来源与使用说明 → 数据透明面板",
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = { onNavigate("app/data-transparency") })
                .padding(top = 6.dp),
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs,
        )
        // C 级指标：精度未公开，提示仅作趋势参考
        if (spec.cLevel) {
            Text(
                "该指标精度厂商尚未公开，仅作趋势参考，不作为诊断依据。",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                    .padding(10.dp),
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
            )
        }
    }

    // 下一步卡：按是否有数据、是否有规则结论选择文案与跳转目标
    fun openTarget(target: NextStepTarget) {
        // Measure and Trends use their dedicated callbacks. Every other target goes through
        // routeConstant, and a null route makes the tap do nothing.
        when (target) {
            NextStepTarget.Measure -> onOpenMeasure()
            NextStepTarget.Trends -> onOpenTrends()
            else -> target.routeConstant()?.let { onNavigate(it) }
        }
    }

    // hasData checks points from all days, not just the selected one, so an empty selected day can
    // still count as having data; an entity alone also counts.
    val hasData = points.isNotEmpty() || entity != null
    val copy = NextStepRules.metricArchiveNextStep(hasData, spec.ruleVerdict != null)
    // Only the Gold rule tone maps to the Gold card tone; every other tone renders as Jade.
    val tone = if (copy.tone == NextStepTone.Gold) FsTone.Gold else FsTone.Jade
    FsNextStepCard(
        copy.title, copy.desc,
        copy.primaryText, { openTarget(copy.primaryTarget) },
        copy.secondaryText, { openTarget(copy.secondaryTarget) },
        tone,
    )
}

/** 单项数值卡：标签 + 加粗数值 + 单位。 */
@Composable
private fun MetricExtremeCard(
    label: String,
    value: String,
    unit: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, so a weight set by the parent Row is kept ahead of
    // the clip, background and border.
    Column(
        modifier
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.lg)
    ) {
        Text(label, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.caption)
        Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
            Text(
                value,
                color = FsTheme.colors.ink,
                style = FsTheme.type.heading.copy(fontWeight = FontWeight.Bold),
            )
            Spacer(Modifier.width(4.dp))
            // The bottom padding lifts the small unit text relative to the larger value it is
            // bottom-aligned with.
            Text(
                unit,
                modifier = Modifier.padding(bottom = 4.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}
