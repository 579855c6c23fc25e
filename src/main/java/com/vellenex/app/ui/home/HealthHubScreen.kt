/*
 * Composes the home health hub by collecting subject, device, activity, live-metric and
 * disease-focus state flows and deriving from them what each section shows. Small local helpers
 * close over `live` and `selectedMac`, so every derived value is recomputed on each recomposition.
 * The selected device, today's activity, today's step total, sync time, covered-card count and
 * morning brief are all worked out before the scaffold. The scaffold then stacks the sections in a
 * fixed order, with the night section and profile reminder shown only under their conditions.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.DiseaseMonitorBundles
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.BodyProfileStore
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.home.MorningAskStore
import com.vellenex.app.domain.home.MorningBrief
import com.vellenex.app.domain.home.NightDimensions
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale

/**
 * 健康总揽（首页）：顶部概览，下面依次是关键指标、感知终端、晨间简报、夜间觉察、疾病监测等板块
 */
@Composable
fun HealthHubScreen(onNavigate: (String) -> Unit) {
    val currentId by SubjectSession.currentId.collectAsState()
    // If `currentId` matches no profile, the first entry of `profiles` is used instead.
    val profile = SubjectSession.profileOf(currentId) ?: SubjectSession.profiles[0]
    val complete = BodyProfileStore.isComplete(LocalContext.current)

    val locator = LocalLocator.current
    // 首页聚合「所有关注疾病」的监测包
    val live by locator.liveMetrics.byMetric.collectAsState()
    val focusIds by DiseaseFocusStore.ids.collectAsState()
    // `mapNotNull` silently drops focus ids that have no entry in `TcmCatalog.diseasesById`.
    val focused = focusIds.mapNotNull { TcmCatalog.diseasesById[it] }
    val bundle = DiseaseMonitorBundles.ofAll(focused, live)

    // 当前选中手环：用于日活；未选中则取已绑定里最近同步的
    val selectedMac by locator.domain.selectedMac.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    val activityByMac by locator.domain.activity.collectAsState()
    // The pick runs in this order: the device whose mac equals `selectedMac`, then the bound
    // device synced most recently, then any device synced most recently. A null sync time counts
    // as the epoch, so it loses to any real time. The result is null only when `devices` is empty.
    val selectedDevice = devices.firstOrNull { it.mac == selectedMac }
        ?: devices.filter { it.state == BindState.BOUND }
            .maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
        ?: devices.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
        ?: devices.firstOrNull()
    val today = LocalDate.now()
    // When the selected device has an entry in `activityByMac`, only its list is searched.
    // Otherwise every device's activity is flattened, and the first record dated today wins.
    val todayActivity = (selectedDevice?.mac?.let { activityByMac[it] }
        ?: activityByMac.values.flatten())
        .firstOrNull { it.date == today }

    // 某指标在选中手环（未选中则全部设备）上最新的一条有效样本
    fun latestEntity(mid: String): SampleEntity? =
        live[mid].orEmpty()
            .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
            .filter { it.value > 0 }
            .maxByOrNull { it.observedAtMillis }

    // Returns the value of the newest positive sample, or null when there is none.
    fun latest(mid: String): Double? =
        latestEntity(mid)?.value

    // Same sample as `latest`, but returns its observation time in epoch milliseconds.
    fun latestAt(mid: String): Long? =
        latestEntity(mid)?.observedAtMillis

    // Takes up to the 12 newest positive samples, ordered oldest first, for a sparkline. With 20
    // samples it keeps the last 12; with only one sample it returns null.
    fun miniSeries(mid: String): List<Float>? {
        val values = live[mid].orEmpty()
            .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
            .filter { it.value > 0 }
            .sortedBy { it.observedAtMillis }
            .takeLast(12)
            .map { it.value.toFloat() }
        return values.takeIf { it.size >= 2 }
    }

    // Null shows as "—", and whole numbers drop the decimals. For example, 72.0 gives "72" and
    // 98.76 gives "98.8".
    fun fmt(v: Double?): String =
        if (v == null) "—" else if (v % 1.0 == 0.0) v.toInt().toString() else "%.1f".format(Locale.CHINA, v)

    // 今日步数：今天的样本按半小时分桶，每桶取一次后求和；无数据时为 null
    val zone = ZoneId.systemDefault()
    val today2 = LocalDate.now(zone)
    // Samples are bucketed by 1,800,000 ms, which is 30 minutes. `distinctBy` keeps the first
    // sample per bucket in list order. For example, 300 at 08:05, 500 at 08:20 and 200 at 09:10
    // sum to 500. An empty day gives null, not 0.
    val todaySteps = live["steps"].orEmpty()
        .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
        .filter { it.value > 0 }
        .filter { Instant.ofEpochMilli(it.observedAtMillis).atZone(zone).toLocalDate() == today2 }
        .map { sample -> (sample.observedAtMillis / 1_800_000L) to sample.value }
        .distinctBy { it.first }
        .takeIf { it.isNotEmpty() }
        ?.sumOf { it.second }
        ?.toInt()

    // 指标卡片：指标 id → (标题, 单位)
    val cards = listOf(
        "sleep_summary" to ("睡眠" to "分钟"),
        "hr" to ("心率" to "次/分"), "bp_sys" to ("血压" to "mmHg"),
        "spo2" to ("血氧" to "%"), "bg" to ("血糖" to "毫摩尔/升"),
        "hrv" to ("HRV" to "毫秒"), "stress" to ("压力" to "指数"),
        "temp" to ("体温" to "℃"), "body_component" to ("身体成分" to "%"),
        "blood_component" to ("血液成分" to "μmol/L"), "met" to ("梅脱" to "MET"),
        "breath" to ("呼吸率" to "次/分"), "fatigue" to ("疲劳度" to "指数"),
        "gsr" to ("皮肤电活动" to "指数")
    )
    // 同步新鲜度：取手环的最近同步时间；都没有则退到最新样本时间
    val lastSyncAt = devices.mapNotNull { it.lastSyncAt?.toEpochMilli() }.maxOrNull()
        ?: live.values.flatten().maxOfOrNull { it.observedAtMillis }
    // The time is formatted in the default time zone. It is "—" only when no device has a sync
    // time and no sample exists.
    val lastSyncText = lastSyncAt?.let {
        SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it))
    } ?: "—"
    // Counts the cards whose metric has at least one positive sample for the current filter, for
    // example 3 of the 14 cards.
    val coveredCount = cards.count { latestEntity(it.first) != null }
    val brief = MorningBrief.build(live, selectedMac)

    FsScaffold(
        topBar = {
            HealthHubHeroSection(
                headline = brief.headline,
                syncText = lastSyncText,
                count = coveredCount,
                familyView = profile.relation == SubjectRelation.Family,
            )
        },
        scrollable = true,
    ) {
        // Sleep and blood-oxygen cards are removed here. A null mini series is passed on as an
        // empty list.
        HealthHubKeyMetricsSection(
            cards.filter { it.first !in setOf("sleep_summary", "spo2") },
            live,
            selectedMac,
            onNavigate,
            ::latestEntity,
            ::latest,
            ::fmt,
            { miniSeries(it).orEmpty() },
        )

        // 有已绑定或已断开的手环即视为有感知终端
        val hasTerminal = devices.any { it.state == BindState.BOUND || it.state == BindState.DISCONNECTED }
        HealthHubAwarenessTerminalsSection(hasTerminal, lastSyncText, onNavigate)

        val nightDims = NightDimensions.build(live, selectedMac)
        // True only when the "duration" dimension is not missing. This one flag drives both the
        // morning brief and the night section below.
        val hasNight = nightDims.any { !it.missing && it.key == "duration" }
        HealthHubMorningBriefSection(
            brief,
            hasNight,
            { question ->
                MorningAskStore.mark(question)
                // The question is recorded in `MorningAskStore` before navigating, so it is stored
                // by the time the assistant route opens.
                onNavigate("app/assistant")
            },
            onNavigate,
        )

        if (hasNight) {
            // 有睡眠记录的不同日期数
            val nights = live["sleep_summary"].orEmpty()
                .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
                .map { Instant.ofEpochMilli(it.observedAtMillis).atZone(ZoneId.systemDefault()).toLocalDate() }
                .distinct()
                .size
            // Unlike the other counts, this one does not drop non-positive sleep values. A count
            // of zero is passed as null.
            HealthHubNightAwarenessSection(nightDims, nights.takeIf { it > 0 }, onNavigate)
        }

        HealthHubDiseaseMonitorSection(
            bundle,
            { onNavigate(R.conditionRoute(it)) },
            { onNavigate("app/conditions") },
        )
        HealthHubCareNextSection(focused.isNotEmpty(), onNavigate)
        HealthHubActivitySection(todayActivity, todaySteps)
        HealthHubUnderstandingSection(onNavigate)
        // The reminder appears only while `BodyProfileStore` reports the body profile as
        // incomplete.
        if (!complete) {
            HealthHubProfileReminderSection(onNavigate)
        }
        Text(
            "没有的数据会显示「暂无」，不用 0 代替；戒指估算的数据只作趋势参考，不是诊断。",
            modifier = Modifier.fillMaxWidth(),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
