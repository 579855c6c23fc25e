/*
 * Builds the reverse-tracking screen for the current subject. It collects journey state, the
 * subject id, the focused diseases and live metric samples as Compose state. From these it derives
 * a verdict for each metric over the last seven days, a stage index from the case's stage text,
 * and the sleep-foundation gate. The active pathway picks which metrics are listed, and the
 * verdicts feed shared summary values (met count, insufficient count, baseline status, widest day
 * coverage) used by the header, overview and window board. A FollowUp track for the focused
 * disease shows a short layout and returns early; otherwise the sections render in order, leaving
 * through the three callbacks.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.data.mock.MockAiModel
import com.vellenex.app.data.mock.ReverseMetric
import com.vellenex.app.data.mock.ReverseMetricKey
import com.vellenex.app.data.mock.ReverseStageStatus
import com.vellenex.app.data.mock.ReverseTrend
import com.vellenex.app.data.mock.ReverseVerdict
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.DiseaseMonitorBundles
import com.vellenex.app.data.tcm.DiseasePlanRegistry
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.exam.ReversalWindowBoard
import com.vellenex.app.domain.theory.ReversalMode
import com.vellenex.app.domain.theory.ReversalTrack
import com.vellenex.app.domain.theory.ReversalTracks
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.ui.prescriptions.FoundationLiveState
import com.vellenex.app.ui.shared.EfficacySenseSection

import kotlin.math.abs

/**
 * 逆向追踪：疗效证据 + 路径状态。
 *
 * 数据来源：
 *  - 体征指标 ← [LocalLocator] 提供的 liveMetrics.byMetric（近 7 天样本）；
 *  - 阶段轨 ← 当前会话 case 的 stage；
 *  - 睡眠地基 ← [SleepFoundationRegistry].status，承载维度取自 [FoundationLiveState]。
 */
@Composable
fun ReverseTrackingScreen(
    onOpenEvaluation: () -> Unit,
    onOpenReview: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    // Every emission of these flows recomposes the screen, so all values below are recomputed from
    // the latest state each time.
    val state by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()

    // 病种主轴：所选病种不在关注列表中时回落到最近关注的病种。
    val focusedIds by DiseaseFocusStore.ids.collectAsState()
    // rememberSaveable keeps the user's disease pick across configuration changes; null means
    // nothing was picked.
    var rxDiseaseId by rememberSaveable { mutableStateOf<String?>(null) }
    // A pick that is no longer in focusedIds is ignored rather than cleared; an empty focus list
    // gives null, and the screen runs without a disease.
    val activeDiseaseId = rxDiseaseId?.takeIf { it in focusedIds } ?: focusedIds.lastOrNull()
    // An id missing from the catalog also yields a null focusedDisease.
    val focusedDisease = activeDiseaseId?.let { TcmCatalog.diseasesById[it] }

    val byMetric by LocalLocator.current.liveMetrics.byMetric.collectAsState()

    // Only the first case and the first instance for the subject are used; with neither, the stage
    // index falls to 0 and the pathway falls back.
    val jc = state.cases.firstOrNull { it.subjectId == subjectId }
    val instance = state.instances.firstOrNull { it.subjectId == subjectId }

    // 路径：所选病种的路径优先；无病种路径时取 case / instance 的路径，再兜底 sleep。
    val diseasePathwayId = TcmCatalog.pathwayOfDisease(focusedDisease?.id)
    // Example: with no focused disease and no case or instance pathway, the active pathway is
    // "sleep".
    val activePathwayId = diseasePathwayId ?: (jc?.pathwayId ?: instance?.pathwayId ?: "sleep")

    val journeyEvidence = state.evidence.filter { it.subjectId == subjectId }
    val snapshot = TheorySnapshotFactory.build(subjectId, state, byMetric, journeyEvidence)
    // Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The cutoff reads the
    // clock on each recomposition, so samples can leave the window without any new data arriving.
    val weekWindow = 7L * 24 * 60 * 60 * 1000
    val recentSince = System.currentTimeMillis() - weekWindow
    // True if any metric key has a sample inside the window, including keys outside the current
    // pathway.
    val hasRecentMetricSample = byMetric.values
        .any { samples -> samples.any { it.observedAtMillis >= recentSince } }

    // 体征指标：按当前路径逐项以近 7 天样本计算趋势与判定。
    val expectedMetricDefs = pathwayMetrics(activePathwayId)
    // Each pathway metric becomes one ReverseMetric. A key with no samples still appears, showing
    // "—" values and InsufficientData.
    val metrics = expectedMetricDefs.map { (metricKey, metricName) ->
        val recent = byMetric[metricKey]
            .orEmpty()
            .filter { it.observedAtMillis >= recentSince }
            .sortedBy { it.observedAtMillis }
        // After the ascending sort, the first value is the oldest in the window (shown as
        // baseline) and the last is the newest (shown as current).
        val firstVal = recent.firstOrNull()?.value
        val lastVal = recent.lastOrNull()?.value
        // The trend compares only the two endpoints and ignores samples in between. Example: 5.2
        // then 5.6 differ by 0.4, so Stable; 5.2 then 6.0 goes to isImproving, which decides the
        // direction for that key.
        val trend = if (firstVal == null || lastVal == null || recent.size < 2) {
            ReverseTrend.Insufficient
        } else if (abs(lastVal - firstVal) < 0.5) {
            ReverseTrend.Stable
        } else if (DiseaseMonitorBundles.isImproving(metricKey, firstVal, lastVal)) {
            ReverseTrend.Improving
        } else {
            ReverseTrend.Worsening
        }
        // The band code is also shown as the target text; the threshold used for the verdict is
        // looked up from this code.
        val bandCode = DiseaseMonitorBundles.targetBandOf(metricKey)
        val target = DiseaseMonitorBundles.targetThreshold(bandCode)
        // A verdict needs at least three samples, one more than a trend. With exactly two samples
        // a metric can be Improving yet still InsufficientData. A latest value at the threshold or
        // on its better side counts as Achieved.
        val verdict = if (recent.size < 3 || lastVal == null) {
            ReverseVerdict.InsufficientData
        } else if (target == null) {
            // Without a threshold the verdict stays Observing whatever the trend does.
            ReverseVerdict.Observing
        } else if (lastVal == target || DiseaseMonitorBundles.isImproving(metricKey, target, lastVal)) {
            ReverseVerdict.Achieved
        } else if (trend == ReverseTrend.Improving) {
            // Below target, an Improving endpoint trend gives OnTrack.
            ReverseVerdict.OnTrack
        } else {
            // Reached for a Stable or Worsening trend. Insufficient cannot occur here, because
            // three samples guarantee both endpoints.
            ReverseVerdict.NeedsAttention
        }
        ReverseMetric(
            key = reverseKeyOf(metricKey),
            name = metricName,
            unit = DiseaseMonitorBundles.unitOf(metricKey),
            targetBand = bandCode ?: "未配置批准目标区间（仅展示趋势）",
            baseline = firstVal?.let { DiseaseMonitorBundles.formatValue(metricKey, it) } ?: "—",
            current = lastVal?.let { DiseaseMonitorBundles.formatValue(metricKey, it) } ?: "—",
            trend = trend,
            source = if (recent.isEmpty()) "尚无数据" else "本机设备记录 · ${recent.size} 条",
            verdict = verdict,
            coverage = run {
                // Counts distinct calendar dates via isoDate, capped at 7. Example: 10 samples on
                // 4 dates give "4/7 天 · 10 条", a format that coveredDaysMax later parses back.
                val days = recent.map { isoDate(it.observedAtMillis) }.distinct().size.coerceAtMost(7)
                "$days/7 天 · ${recent.size} 条"
            },
        )
    }

    // 由各指标判定得出的汇总
    val metTargetCount = metrics.count { it.verdict == ReverseVerdict.OnTrack || it.verdict == ReverseVerdict.Achieved }
    // 按 case.stage 文案推断当前阶段序号
    val currentStage = when {
        // The checks run top to bottom, so text containing both 复盘 and 执行 maps to 5. 启动 and 执行
        // both map to 2.
        jc?.stage?.contains("复盘") == true -> 5
        jc?.stage?.contains("启动") == true -> 2
        jc?.stage?.contains("执行") == true -> 2
        jc?.stage?.contains("资料") == true -> 1
        jc?.stage?.contains("待支付") == true -> 1
        else -> 0
    }
    // Stages are marked by position against currentStage. Example: currentStage 2 makes indices 0
    // and 1 Done, index 2 Active and the rest Pending. If the list has no index equal to
    // currentStage, no stage is Active.
    val reverseStages = MockAiModel.reverseStages.mapIndexed { i, s ->
        s.copy(
            status = when {
                i < currentStage -> ReverseStageStatus.Done
                i == currentStage -> ReverseStageStatus.Active
                else -> ReverseStageStatus.Pending
            },
        )
    }
    // 睡眠地基：门禁取当前状态，承载维度按标签筛选。
    val foundationGate = SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status)
    // Only dimensions whose labels exactly match these four strings are passed to the foundation
    // section.
    val foundationDims = FoundationLiveState.dimensions.filter {
        it.label in setOf("睡眠时长", "睡眠连续性", "昼夜节律", "白天功能")
    }

    // The track is chosen from the disease tier, which is null when no disease is focused. The
    // model is null in that case too.
    val track = ReversalTracks.of(focusedDisease?.tier)
    val model = focusedDisease?.let { ReversalMode.of(it, DiseasePlanRegistry.of(it.id), track) }

    // Recovers the day count from the coverage text built above. Example: "4/7 天 · 10 条" gives 4,
    // and an empty metric list gives 0. Changing the coverage format breaks this parse.
    val coveredDaysMax = metrics
        .mapNotNull { Regex("^(\\d+)/7").find(it.coverage)?.groupValues?.get(1)?.toIntOrNull() }
        .maxOrNull() ?: 0
    val insufficientCount = metrics.count { it.verdict == ReverseVerdict.InsufficientData }
    // "未建立" when there are no metrics or none has a current value. "已建立" only when every metric
    // has at least three in-window samples. Anything else is sparse.
    val baselineStatus = if (metrics.isEmpty() || metrics.all { it.current == "—" }) {
        "未建立"
    } else if (insufficientCount == 0) {
        "已建立"
    } else {
        "稀疏"
    }

    // The follow-up layout skips the metric, stage, foundation and prescription sections. The
    // return ends this function's composition for this pass.
    if (track == ReversalTrack.FollowUp && focusedDisease != null) {
        FsScaffold(
            bottomBar = { ReverseTrackingFollowUpHeader(focusedDisease, model) },
        ) {
            // Picking a disease writes rxDiseaseId, which recomposes the screen with the new
            // active id. The trailing lambda opens the conditions module.
            ReverseTrackingDiseasePickerSection(focusedIds, activeDiseaseId, { rxDiseaseId = it }) {
                onNavigateModule("app/conditions")
            }
            ReverseTrackingFollowUpSection(focusedDisease, onNavigateModule)
        }
        return
    }

    // The hero header is passed in FsScaffold's bottomBar slot, so FsScaffold decides where it is
    // placed.
    FsScaffold(
        bottomBar = {
            ReverseTrackingHeroHeader(
                track.label,
                hasRecentMetricSample,
                metTargetCount,
                metrics.size,
                coveredDaysMax,
                insufficientCount,
                model,
            )
        },
    ) {
        ReverseTrackingDiseasePickerSection(focusedIds, activeDiseaseId, { rxDiseaseId = it }) {
            onNavigateModule("app/conditions")
        }

        // ── 1. 状态总览 ──────────────────────
        ReverseTrackingOverviewSection(
            track.label,
            focusedDisease?.name,
            snapshot.pathwayName,
            baselineStatus,
            snapshot.version,
            metTargetCount,
            metrics.size,
            foundationGate.label,
        )

        // ── 逆向窗口里程碑板 ──
        val activeInstance = state.instances.firstOrNull { it.subjectId == subjectId && it.status == "active" }
        // Required done and total counts come from reviewStats. With no active instance, the board
        // gets a start time of 0L.
        val rxStats = JourneyStore.reviewStats(subjectId, 7)
        ReversalWindowBoardSection(
            ReversalWindowBoard.build(
                focusedDisease?.name ?: snapshot.pathwayName,
                focusedDisease?.tier,
                focusedDisease?.approvedWindowDays,
                activeInstance?.startsAtMillis ?: 0L,
                System.currentTimeMillis(),
                snapshot.steadyStage,
                rxStats.requiredDone,
                rxStats.requiredTotal,
                "资料$baselineStatus · 基线覆盖 $coveredDaysMax/7 天",
            ),
        )

        // Three tiles of equal weight share the row width.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            RtLinkTile(
                Icons.Default.PlayArrow,
                "去测量",
                { onNavigateModule("app/measure") },
                Modifier.weight(1f),
            )
            RtLinkTile(
                Icons.Default.Info,
                "硬件数据评估",
                onOpenEvaluation,
                Modifier.weight(1f),
            )
            RtLinkTile(
                Icons.Default.CheckCircle,
                "阶段复盘",
                onOpenReview,
                Modifier.weight(1f),
            )
        }

        // ── 2. 历史／体感 ────────────────────────────
        EfficacySenseSection(subjectId = subjectId)

        // ── 体征指标 ─────
        ReverseTrackingMetricsSection(track.metricLabel, metrics)

        // ── 3. 阶段轨迹 ──────────────────────────────
        ReverseTrackingStagesSection(reverseStages)

        // ── 4. 睡眠地基 ─────────────────────
        ReverseTrackingFoundationSection(foundationGate, foundationDims)

        // ── 调理方执行：完成数与证据关联数 ────
        val rx = SteadyPrescriptionRegistry.forPathway(activePathwayId)
        // Tasks are scoped to this pathway's prescription by matching their item id against the
        // prescription's items.
        val rxItemIds = rx.allItems().map { it.id }.toSet()
        val rxScoped = state.tasks.filter { it.rxItemId in rxItemIds }
        // A task counts as complete when its status enum's name is exactly "Done".
        val rxDone = rxScoped.count { it.status.name == "Done" }
        // Counts executions that are done, rated "sufficient" and tied to a scoped task. Each
        // execution scans rxScoped, so cost grows with executions times tasks.
        val rxEvidLinked = state.executions.count { it.done && it.evidenceQuality == "sufficient" && rxScoped.any { t -> t.id == it.taskId } }
        ReverseTrackingPrescriptionSection(rx.name, rxDone, rxScoped.size, rxEvidLinked, metrics)

        // ── 5. 认定标准与边界 / 趋势 ──────
        FsSectionCard(
            title = "认定标准与边界",
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("认定推进建议≠疗效确认；体感必须与变量版本、证据和生理指标相互印证。", style = FsTheme.type.body, color = FsTheme.colors.inkFaint)
                    Text("边界：不替代门诊诊疗；出现异常或设备冲突请停用并复查。", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
                }
                RtToneNotice(
                    "逆转认定标准来自批准路径，非通用医学结论；需满足：①目标指标连续达标 ≥ 批准路径规定的窗口（如 90 天）；②方法版本一致（设备/算法/用药未变更，变更即方法断点）；③无混杂因素（药物调整、季节、工时变化需列出）。平台不宣称「治愈」或「逆转确诊」；达标仅表示相应观察指标进入目标区间，最终由专业主体判断。",
                    FsTone.Jade,
                    Icons.Default.CheckCircle,
                )
                RtToneNotice(
                    "说明：指标达标不等于「疗效承诺」，平台不宣称「治愈或确诊」；自然波动、季节、药物、工时或方法改变均需列出，不能把观察改善全部原因于某商品；任务完成与商品送达不等于改善。",
                    FsTone.Gold,
                    Icons.Default.Info,
                )
            },
        )
        // Opens the trends module across the full width below the standards card.
        FsButtonGhost(text = "查看趋势 ›", onClick = { onNavigateModule("app/trends") }, modifier = Modifier.fillMaxWidth())

        // ── 6. 二级导航 ─
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The details tile needs a disease id for its route, so this row holds two or three
            // tiles.
            if (focusedDisease != null) {
                RtLinkTile(
                    Icons.Default.Info,
                    "病种详情",
                    { onNavigateModule(R.conditionRoute(focusedDisease.id)) },
                    Modifier.weight(1f),
                )
            }
            RtLinkTile(
                Icons.Default.Info,
                "调理方库",
                { onNavigateModule("app/formulas") },
                Modifier.weight(1f),
            )
            RtLinkTile(
                Icons.Default.Info,
                "中医诊所",
                { onNavigateModule("app/clinics") },
                Modifier.weight(1f),
            )
        }
    }
}

/**
 * Both blood-pressure keys map to one key value, so two metrics can share it. Any key not listed
 * maps to Weight.
 */
private fun reverseKeyOf(metricKey: String) = when (metricKey) {
    "bp_dia", "bp_sys" -> ReverseMetricKey.BloodPressure
    "blood_component" -> ReverseMetricKey.UricAcid
    "bg" -> ReverseMetricKey.BloodGlucose
    "hr" -> ReverseMetricKey.HeartRate
    "hrv" -> ReverseMetricKey.Hrv
    "spo2" -> ReverseMetricKey.Spo2
    else -> ReverseMetricKey.Weight
}
