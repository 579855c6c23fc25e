/*
 * Builds the data hub screen by collecting live samples, the device list, daily activity and the
 * selected device MAC as Compose state, then deriving everything else from them on each
 * recomposition. It picks one device record and uses its capability list to decide which catalogue
 * entries apply. It then measures each entry's freshness against a window of `windowDays` days and
 * summarises the last seven days of sleep. The local functions `supported`, `latest`, `todaySteps`
 * and `referenceOf` close over that state and are passed as lambdas to the sections rendered
 * inside `FsScaffold`.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsNextStepCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.DiseasePlanRegistry
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.ui.shared.DiseaseSliceBar
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

@Composable
fun DataHubScreen(onNavigate: (String) -> Unit) {
    val subjectId by SubjectSession.currentId.collectAsState()
    val m = LocalLocator.current
    val samples by m.liveMetrics.byMetric.collectAsState()
    val selectedMac by m.domain.selectedMac.collectAsState()
    val devices by m.domain.devices.collectAsState()
    val activities by m.domain.activity.collectAsState()
    // Window length in days, seven by default, changed only through the quality section; `since`
    // is recomputed from it, so seven days puts the cutoff 604,800,000 ms before now.
    var windowDays by remember { mutableStateOf(7) }
    val since = System.currentTimeMillis() - windowDays * 86_400_000L
    // Falls back from the selected MAC (exact match here) to the first bound device, then to any
    // device; it is null only when there are no devices.
    val record = devices.firstOrNull { it.mac == selectedMac }
        ?: devices.firstOrNull { it.state == BindState.BOUND }
        ?: devices.firstOrNull()
    val capabilities = record?.capabilities.orEmpty().filter { it.supported }
    val supportedMetrics = capabilities.mapNotNull { it.metric?.code }.toSet()
    val supportedCaps = capabilities.map { it.code }.toSet()
    // Checks the unfiltered list, so a device that lists capabilities but supports none still has
    // a spec, and its entries then need samples or `alwaysAvailable` to count.
    val hasCapabilitiesSpec = record?.capabilities?.isNotEmpty() == true
    // Metric codes that have at least one sample from the selected device at any time, not only
    // inside the window; with no selection, any sample counts.
    val recent = samples.filterKeys { code ->
        samples[code].orEmpty().any { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
    }.keys
    val recordName = record?.model?.takeIf { it.isNotBlank() } ?: record?.name?.takeIf { it.isNotBlank() }
    val recentSamples = samples.values.flatten().filter {
        it.observedAtMillis >= since && (selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true))
    }
    // Takes the newest sync time over all devices, not only the selected one; only when none has
    // synced does it use the newest sample time, and "—" when there is neither.
    val lastSyncAt = devices.mapNotNull { it.lastSyncAt?.toEpochMilli() }.maxOrNull()
        ?: samples.values.flatten().maxOfOrNull { it.observedAtMillis }
    val lastSyncText = lastSyncAt?.let { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it)) } ?: "—"

    // Without a capability list every entry counts as supported.
    fun supported(entry: DataEntry): Boolean {
        if (!hasCapabilitiesSpec) return true
        if (entry.alwaysAvailable) return true
        // Samples already received for an entry make it count as supported even if the capability
        // list does not name it.
        if (entry.sampleCodes.any { it in recent }) return true
        if (entry.metricCaps.any { it in supportedMetrics }) return true
        if (entry.featureCaps.any { it in supportedCaps }) return true
        return false
    }

    // Newest positive sample of the entry inside the current window.
    fun latest(entry: DataEntry): SampleEntity? = entry.sampleCodes.firstNotNullOfOrNull { code ->
        samples[code].orEmpty()
            .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
            .filter { it.value > 0 }
            .filter { it.observedAtMillis >= since }
            .maxByOrNull { it.observedAtMillis }
    }

    // Newest positive sample of the entry regardless of the window.
    fun latestEver(entry: DataEntry): SampleEntity? = entry.sampleCodes.firstNotNullOfOrNull { code ->
        samples[code].orEmpty()
            .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
            .filter { it.value > 0 }
            .maxByOrNull { it.observedAtMillis }
    }

    // Same filters as `latestEver`, but for a single code; the quality section uses it.
    fun latestSampleOf(code: String): SampleEntity? = samples[code].orEmpty()
        .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
        .filter { it.value > 0 }
        .maxByOrNull { it.observedAtMillis }

    // Daily activity first; otherwise sum today's step samples, one per half-hour slot.
    fun todaySteps(): Int {
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val dayActivities = selectedMac?.let { activities[it] } ?: activities.values.flatten()
        // A matching activity record wins even when its step count is 0; samples are summed only
        // when there is no record or its steps are null.
        dayActivities.firstOrNull { it.date == today }?.steps?.let { return it }
        return samples["steps"].orEmpty()
            .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
            .filter { it.value > 0 }
            .filter { Instant.ofEpochMilli(it.observedAtMillis).atZone(zone).toLocalDate() == today }
            .map { (it.observedAtMillis / 1_800_000L) to it.value }
            .distinctBy { it.first }
            .sumOf { it.second }
            .toInt()
    }

    // Uses the first sample code that `MetricKey.of` maps; only entries with no mappable code fall
    // back to the two fixed labels.
    fun metricKeyOf(entry: DataEntry): MetricKey? =
        entry.sampleCodes.firstNotNullOfOrNull { MetricKey.of(it) } ?: when (entry.label) {
            "OSAHS 呼吸暂停" -> MetricKey.Spo2
            "睡眠档案" -> MetricKey.Sleep
            else -> null
        }

    fun referenceOf(entry: DataEntry): MetricReference? {
        val key = metricKeyOf(entry) ?: return null
        // For body composition, when the newest positive sample has no positive BMI in its extra
        // numbers, the reference comes from `bodyFat` over all positive body samples, without
        // applying the window.
        if (entry.label == "身体成分") {
            val bodySamples = samples["body_component"].orEmpty()
                .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
                .filter { it.value > 0 }
            val bmi = bodySamples.maxByOrNull { it.observedAtMillis }
                ?.let { parseExtraNumbers(it.extraJson)["BMI"] }
                ?.takeIf { it > 0.0 }
            if (bmi == null) return MetricReferenceCatalog.bodyFat(bodySamples.map { it.value })
        }
        // A fixed catalogue reference takes priority; a personal reference from this window's
        // values is built only when the catalogue has none.
        MetricReferenceCatalog.of(key)?.let { return it }
        // Steps become one daily total per local date, using the same half-hour deduplication as
        // `todaySteps`, so three days with samples give three values.
        val values = if (key == MetricKey.Steps) {
            val zone = ZoneId.systemDefault()
            samples["steps"].orEmpty()
                .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
                .filter { it.value > 0 && it.observedAtMillis >= since }
                .groupBy { Instant.ofEpochMilli(it.observedAtMillis).atZone(zone).toLocalDate() }
                .map { (_, daySamples) ->
                    daySamples.map { (it.observedAtMillis / 1_800_000L) to it.value }
                        .distinctBy { it.first }
                        .sumOf { it.second }
                }
        } else {
            samples[key.code].orEmpty()
                .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
                .filter { it.value > 0 && it.observedAtMillis >= since }
                .map { it.value }
        }
        return MetricReferenceCatalog.personal(key, values)
    }

    val allEntries = DATA_GROUPS.flatMap { it.entries }
    val supportedEntries = allEntries.filter { supported(it) }
    // Only entries backed by sample codes can be fresh or missing, so `alwaysAvailable` entries
    // and entries without codes are left out of coverage.
    val availableEntries = supportedEntries.filter { !it.alwaysAvailable && it.sampleCodes.isNotEmpty() }
    val coverage = with(availableEntries) {
        // Integer percent, truncated: 5 fresh entries out of 7 gives 71; an empty list gives 0
        // rather than dividing by zero.
        if (isEmpty()) 0 else count { latest(it) != null } * 100 / size
    }
    // An entry with no fresh sample is either missing (no positive sample ever) or stale (older
    // samples only), so the two lists never overlap.
    val missingEntries = availableEntries.filter { entry ->
        latest(entry) == null &&
            latestEver(entry) == null
    }
    val staleEntries = availableEntries.filter { entry ->
        latest(entry) == null &&
            latestEver(entry) != null
    }
    // Shows the newest last reading among the stale entries, or "—" when there are none.
    val staleLastText = staleEntries.mapNotNull {
        latestEver(it)?.observedAtMillis
    }.maxOrNull()?.let { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it)) } ?: "—"

    // Counted within the window and the MAC filter, and shown as the estimated share of
    // `recentSamples`.
    val vendorDerivedCount = recentSamples.count { it.vendorDerived }

    // 最近 7 天每日最长睡眠时长（分钟），≥360 记为达标。
    val zone = ZoneId.systemDefault()
    val samplesByDay = samples["sleep_summary"].orEmpty()
        .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
        .filter { it.value > 0 }
        .groupBy { Instant.ofEpochMilli(it.observedAtMillis)
            .atZone(zone).toLocalDate() }
    // Keeps the largest summary value per day, so several sleep records on one date do not add up.
    val perDay = samplesByDay.mapValues { (_, arr) -> arr.maxOf { it.value } }
    val pattern = DateTimeFormatter.ofPattern("MM/dd", Locale.CHINA)
    // Covers today and the six days before it, oldest first, no matter what `windowDays` is; a day
    // without data carries null minutes and is not counted as good.
    val days = (6 downTo 0).map { offset ->
        val date = LocalDate.now(zone).minusDays(offset.toLong())
        val minutes = perDay[date]
        Triple(date.format(pattern), minutes, (minutes ?: 0.0) >= 360.0)
    }
    val goodCount = days.count { it.third }

    FsScaffold {
        DiseaseSliceBar()

        // `recordCount` and `totalCount` both receive the number of samples in the window.
        DataHubQualitySection(
            windowDays = windowDays,
            onWindowDaysChange = { windowDays = it },
            completenessPercent = coverage,
            recordCount = recentSamples.size,
            estimatedCount = vendorDerivedCount,
            totalCount = recentSamples.size,
            syncText = lastSyncText,
            neverEntries = missingEntries,
            staleEntries = staleEntries,
            staleTimeText = staleLastText,
            live = samples,
            macFilter = selectedMac,
            latestSampleOf = { code -> latestSampleOf(code) },
            onNavigate = onNavigate,
        )

        // Missing data takes priority over stale data, so only one suggestion card appears; `more`
        // is 0 when a single entry is missing.
        if (missingEntries.isNotEmpty()) {
            val first = missingEntries.first().label
            val more = missingEntries.size - 1
            FsNextStepCard(
                title = "智能建议 · 先补「$first」",
                desc = "还有 $more 项待补；补齐后可减少判定中的「待补资料」项，不补不会自动视为正常。",
                primaryText = "去补录",
                onPrimary = { onNavigate("app/onboarding") },
                tone = FsTone.Gold,
                secondaryText = "去设备中心",
                onSecondary = { onNavigate("app/device-hub") },
            )
        } else if (staleEntries.isNotEmpty()) {
            val first = staleEntries.first().label
            FsNextStepCard(
                title = "智能建议 · 先复测「$first」",
                desc = "最近一次 $staleLastText 已超出近 $windowDays 天窗口；过期数据不参与本次判断，复测一次即可恢复可用。",
                primaryText = "去测量",
                onPrimary = { onNavigate("app/measure") },
                tone = FsTone.Gold,
                secondaryText = "去设备中心",
                onSecondary = { onNavigate("app/device-hub") },
            )
        }

        DataHubTrendSection(samples, selectedMac)

        DataHubSleepSection(days, goodCount)

        // Read inside the scaffold; both the plan and the disease name are null when no disease is
        // selected or the id is unknown.
        val selectedDisease by DiseaseFocusStore.selectedId.collectAsState()
        DataHubPlanSection(
            plan = selectedDisease?.let { DiseasePlanRegistry.of(it) },
            planDisease = selectedDisease?.let { TcmCatalog.diseasesById[it]?.name },
        )

        FsNextStepCard(
            title = "按指标匹配慢病套餐",
            desc = "进入套餐 · 选购：先匹配路径与组合，再决定是否下单；复诊走医药。",
            primaryText = "去选购",
            onPrimary = { onNavigate(R.packagesRoute()) },
            tone = FsTone.Jade,
            secondaryText = "套餐进度",
            onSecondary = { onNavigate("app/chronic") },
        )

        // Each lambda reads the state captured in this composition, so the section sees the
        // current window and MAC filter.
        DataHubCatalogSection(
            supported = { supported(it) },
            latest = { latest(it) },
            todaySteps = { todaySteps() },
            referenceOf = { referenceOf(it) },
            onNavigate = onNavigate,
        )

        DataHubArchiveSection(
            supported = { supported(it) },
            onNavigate = onNavigate,
        )

        // The export count is the number of samples inside the window for the selected device.
        DataHubExportSection(recentSamples.size, onNavigate)
    }
}
