/*
 * Builds the review report screen for the subject selected in SubjectSession by reading journey,
 * medical, device-sample, ticket and platform-service state as Compose state. Every value is
 * recomputed on each recomposition, so any store update redraws the screen. The data goes through
 * three derived layers. A theory snapshot comes first. Then comes a family-autonomy summary. Last
 * is a ReviewReport, built from the seven-day review stats and the device samples. Those values
 * feed the hero, a verdict and a fixed stack of sections inside FsScaffold. The "rhinitis" pathway
 * hides three sections and checks data coverage before execution in the verdict.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.booking.PlatformServiceStore
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.exam.ExamConclusionStore
import com.vellenex.app.data.family.FamilyAutonomyStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.data.journey.pathwayNameOf
import com.vellenex.app.data.journey.startOfTodayMillis
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.ReviewGoalProgress
import com.vellenex.app.data.model.ReviewProfessionalStatus
import com.vellenex.app.data.model.ReviewReport
import com.vellenex.app.data.model.ReviewTrend
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.support.TicketStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.DiseaseMonitorBundles
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.family.FamilyAutonomy
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.ui.review.ReversalBriefSection
import com.vellenex.app.ui.shared.EfficacySenseSection
import com.vellenex.app.ui.theory.SteadyModelSection
import kotlin.math.abs

/**
 * Callers supply only navigation callbacks. All data comes from global stores and composition
 * locals, so the screen always follows whichever subject id SubjectSession currently emits.
 */
@Composable
fun ReviewScreen(onOpenClinical: () -> Unit, onNavigateModule: (String) -> Unit) {
    val sid by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val encounters by MedicalStore.encounters.collectAsState()
    val prescriptions by MedicalStore.prescriptions.collectAsState()
    val myRx = prescriptions.filter { it.patientId == sid }
    // Prescriptions sort by signedAt, falling back to issuedAt and then an empty string. The
    // comparison is on strings, so an unsigned, undated prescription sorts lowest.
    val latestRx = myRx.maxByOrNull { it.signedAt ?: it.issuedAt ?: "" }
    // Prefers the encounter of the latest prescription. Without one, it takes the subject's most
    // recently signed encounter, or null if neither exists.
    val latestEnc = latestRx?.encounterId
        ?: encounters.filter { it.patientId == sid }.maxByOrNull { it.signedAt ?: "" }?.id
    val liveSamples by LocalLocator.current.liveMetrics.byMetric.collectAsState()
    val tickets by TicketStore.tickets.collectAsState()
    val locator = LocalLocator.current
    val reviewCtx = LocalContext.current
    // Keyed on sid, so the refreshes run again whenever the subject changes. Each refresh receives
    // the effect's coroutine scope.
    LaunchedEffect(sid) { FamilyAutonomyStore.attach(reviewCtx); TicketStore.refresh(locator.api, sid, this); PlatformServiceStore.refresh(locator.api, sid, this) }
    val focusIds by DiseaseFocusStore.ids.collectAsState()
    val platformReqs by PlatformServiceStore.items.collectAsState()
    val completedCourses by FamilyAutonomyStore.completed.collectAsState()
    // Unknown ids are dropped, and at most three diseases are kept, in focus order.
    val focusDiseases = focusIds.mapNotNull { TcmCatalog.diseasesById[it] }.take(3)
    var pendingRefs by rememberSaveable { mutableStateOf<String?>(null) }
    val toast = LocalFsToast.current

    val instances = journey.instances.filter { it.subjectId == sid }
    val active = instances.firstOrNull { it.status == "active" }
    // Falls back from the active instance to the subject's first case, then to "sleep".
    val pathwayId = active?.pathwayId ?: journey.cases.firstOrNull { it.subjectId == sid }?.pathwayId ?: "sleep"
    val stats = JourneyStore.reviewStats(sid, days = 7)
    val planChange = JourneyStore.planChangeFor(sid, pathwayId)
    // The start of today minus six days gives a window of seven calendar days that includes today.
    // All sample filters below use it.
    val sevenDaysAgo = startOfTodayMillis() - 6 * 24 * 3_600_000L
    val metricKeys = pathwayMetrics(pathwayId)
    // True only for the "rhinitis" pathway. It switches off three sections near the end and moves
    // the coverage check ahead of execution in the verdict.
    val sleepScored = pathwayId == "rhinitis"

    val snapshot = TheorySnapshotFactory.build(
        subjectId = sid,
        state = journey,
        metrics = liveSamples,
        evidence = journey.evidence.filter { it.subjectId == sid }
    )
    val steady = snapshot.steady

    // Takes the window length of the first resolved focused disease, the same one the brief
    // section below uses.
    val refDate = focusDiseases.firstOrNull()
        ?.approvedWindowDays
    // 按执行日历统计已完成的日期
    val executedDates = journey.executions
        .filter { it.subjectId == sid && it.done }
        .map { isoDate(it.atMillis) }
        .toSet()
    val planTruth = FamilyAutonomy.build(
        FamilyAutonomy.Input(
            hasActivePlan = instances.any { it.status == "active" },
            approvedWindowDays = refDate,
            steadyState = if (snapshot.redFlags.isNotEmpty()) "需关注" else when (steady?.state) {
                SteadyModel.State.Stable -> "稳定"
                SteadyModel.State.Fluctuating -> "波动"
                SteadyModel.State.NeedsAttention -> "需关注"
                else -> "待补证"
            },
            requiredDoneRatio = if (stats.requiredTotal > 0) stats.requiredDone.toDouble() / stats.requiredTotal else 0.0,
            habitDays = FamilyAutonomy.consecutiveDays(executedDates, todayIso()),
            familyMembers = SubjectSession.profiles.size,
            redFlagKnown = FamilyAutonomyStore.courseIds.all { it in completedCourses }
        )
    )

    // Compares the first and last sample in the window for each pathway metric. A metric with no
    // samples in the window is left out entirely.
    val goalProgress = metricKeys.mapNotNull { (key, label) ->
        val samples = liveSamples[key].orEmpty()
            .filter { it.observedAtMillis >= sevenDaysAgo }
            .sortedBy { it.observedAtMillis }
        if (samples.isEmpty()) return@mapNotNull null
        val before = samples.first().value
        val after = samples.last().value
        // For these keys a fall counts as improvement. For example, bp_sys going from 130 to 125
        // gives Up, while weight going from 70 to 72 also gives Up because weight is not in the
        // set.
        val lowerIsBetter = key in setOf("bp_sys", "bp_dia", "bg", "hr", "stress", "blood_component")
        val trend = when {
            // Any change under 0.5 absolute is Flat, whatever the metric's unit.
            abs(after - before) < 0.5 -> ReviewTrend.Flat
            (after < before) == lowerIsBetter -> ReviewTrend.Up
            else -> ReviewTrend.Down
        }
        val ref = MetricKey.of(key)?.let { "参考 ${SteadyCopy.deviceRange(it)}" }.orEmpty()
        ReviewGoalProgress(label, fmtMetric(key, before), fmtMetric(key, after), trend, "设备实测 · ${samples.size} 个记录 · 近 7 天" + (if (ref.isNotEmpty()) " · $ref" else ""))
    }
    // Counts distinct calendar days with at least one sample of any pathway metric. For example,
    // samples on 4 separate days give trackedDays = 4 and a coverage of 4/7 ≈ 0.57.
    val trackedDays = metricKeys.flatMap { (key, _) ->
        liveSamples[key].orEmpty().filter { it.observedAtMillis >= sevenDaysAgo }
            .map { isoDate(it.observedAtMillis) }
    }.distinct().size
    val coverage = (trackedDays.toDouble() / 7.0).coerceIn(0.0, 1.0)
    // 指标变化：同指标近 7 天实测最大波动（不与 goalProgress 首尾值重复）
    val metricDeltas = metricKeys.take(3).map { (key, label) ->
        val ws = liveSamples[key].orEmpty().filter { it.observedAtMillis >= sevenDaysAgo }
        // A spread (max minus min) needs at least two samples. Otherwise the row shows a dash and
        // the insufficient-records note. Only the first three metrics are used.
        val d = if (ws.size >= 2) ws.maxOf { it.value } - ws.minOf { it.value } else null
        Triple(label, d?.let { fmtDelta(key, it) } ?: "—", if (ws.size >= 2) "近 7 天实测最大波动 · ${ws.size} 个记录" else "本窗口记录不足")
    }
    // Tasks belong to any of the subject's instances and must have a scheduled date inside the
    // stats window, bounds included. The dates are compared as strings.
    val windowTasks = journey.tasks.filter {
        it.packageInstanceId in instances.map { i -> i.id } && it.scheduledDate != null &&
            (it.scheduledDate!! >= stats.windowStart) && (it.scheduledDate!! <= stats.windowEnd)
    }
    // Counts skipped tasks whose evidence note contains the discomfort phrase.
    val discomfortCount = windowTasks.count { it.status == TaskStatus.Skipped && (it.evidenceNote?.contains("不舒服") == true) }
    val tCount = tickets.size
    val referralCount = journey.reviewIntents.count { it.subjectId == sid && it.optionKey == "referral" }
    val assignedCount = journey.entitlements.count { it.subjectId == sid && it.activation == EntitlementActivation.Active }
    // Done executions in the window are split by evidence quality. "sufficient" counts here, and
    // every other value counts in lowExecCount.
    val goodTaskCount = journey.executions.count { it.subjectId == sid && (isoDate(it.atMillis) >= stats.windowStart) && (isoDate(it.atMillis) <= stats.windowEnd) && it.done && it.evidenceQuality == "sufficient" }
    val lowExecCount = journey.executions.count { it.subjectId == sid && (isoDate(it.atMillis) >= stats.windowStart) && (isoDate(it.atMillis) <= stats.windowEnd) && it.done && it.evidenceQuality != "sufficient" }
    // Raised only when required tasks exist. With no required tasks, poor coverage is reported
    // through Pending status instead.
    val lowCoverage = stats.requiredTotal > 0 && coverage < 0.5
    // 专业处理与服务响应：标题 · 计数 · 说明
    val careRows = listOf(
        Triple("执行中不适", "$discomfortCount 次提交", "出现不适走专业处理入口，平台不提供诊断或用药建议"),
        Triple("服务工单", "$tCount 件", "售后与工单由系统按 SLA 响应，可在「我的 > 售后与工单」查看进度"),
        Triple("转诊", "$referralCount 次", "医师判断不适宜互联网复诊时转实体就诊路线"),
        Triple("人员响应", if (assignedCount > 0) "已分配" else "待分配", "健康管理师 随访与答疑按已生效权益跟进")
    )

    val report = ReviewReport(
        id = "rev-" + stats.windowEnd,
        window = stats.windowLabel,
        executionRate = stats.executionRate,
        dataCoverage = coverage,
        goalProgress = goalProgress,
        confounders = buildList {
            // The local-records disclaimer is always added last, so the confounders list is never
            // empty.
            if (stats.requiredTotal == 0) add("本窗口还没有自管或套餐生成的必做任务")
            if (trackedDays == 0) add("设备记录不足，趋势仅供参考")
            add("任务完成与设备记录来自你的本机记录，未做因果原因")
        },
        conclusion = if (stats.requiredTotal == 0) {
            "本窗口暂无执行记录。可先关注病种并启动自管方案，或在方案中心确认套餐后开始打卡；无执行数据时不输出有效或无效结论。"
        } else {
            "执行情况：本窗口必做任务完成 ${stats.requiredDone}/${stats.requiredTotal} 项" +
                (if (stats.requiredSkipped > 0) "，跳过 ${stats.requiredSkipped} 项" else "") +
                "；这是「做没做到」，不代表身体变化。" +
                "身体变化：设备有效观察 $trackedDays/7 天，具体指标升降见下方「目标变化」。" +
                "数据仅用于事实呈现与复盘，执行良好而无变化也会如实报告，不单独原因于任何商品。"
        },
        professionalStatus = when {
            // The cases are checked in order. No required tasks gives Pending, coverage below 0.5
            // gives NeedsData, and everything else gives NeedsReview.
            stats.requiredTotal == 0 -> ReviewProfessionalStatus.Pending
            coverage < 0.5 -> ReviewProfessionalStatus.NeedsData
            else -> ReviewProfessionalStatus.NeedsReview
        }
    )

    // Falls back to 0 when the status has no entry in statusIndex.
    val statusIdx = statusIndex[report.professionalStatus] ?: 0
    val improvedCount = report.goalProgress.count { it.trend == ReviewTrend.Up }
    // Checked in order. For example, an execution rate of 0.6 with coverage 0.9 gives the
    // insufficient-execution verdict. On the rhinitis pathway, coverage below 0.8 wins first.
    val verdict = when {
        sleepScored && report.dataCoverage < 0.8 -> "数据不足"
        report.executionRate < 0.7 -> "执行不足"
        report.dataCoverage < 0.8 -> "数据不足"
        improvedCount > 0 -> "有改善"
        else -> "未改善"
    }

    FsScaffold(
        hero = {
            Column {
                ReviewHeroSection(window = report.window, statusIdx = statusIdx)
                FsNavChrome(
                    route = "app/review",
                    title = "复盘报告")
            }
        }
    ) {
        // The conclusion section receives the same verdict and counts that the report was built
        // from, so its figures match the hero.
        ReviewConclusionSection(data = report, stats = stats, coverageDays = trackedDays, improvedCount = improvedCount, conclusionHeadline = verdict, pathway = pathwayId, reviewed = sleepScored, onNavigateModule = onNavigateModule)

        // 体效感
        EfficacySenseSection(sid, onCompare = { onNavigateModule("app/reverse-tracking") })

        val refDisease = focusDiseases.firstOrNull()
        val refTier = refDisease?.tier
        // Exam state is collected inside the scaffold content. attach runs once each time this
        // content enters composition.
        val examBundle by ExamConclusionStore.bundle.collectAsState()
        LaunchedEffect(Unit) { ExamConclusionStore.attach(reviewCtx) }
        // Uses the profile name, then the raw id, then a generic label when the id is blank.
        val who = SubjectSession.profiles.firstOrNull { it.id == sid }?.name ?: sid.ifBlank { "当前主体" }
        val pathwayNm = pathwayNameOf(pathwayId)
        val examWord = examBundle?.summary
        val deviceCov = "设备有效观察 $trackedDays/7 天"
        val goalLines = goalProgress.map { "${it.label}：${it.before} → ${it.after}（${it.trend.name}）" }
        val redFlagTexts = snapshot.redFlags
        val nextCadence = active?.reviewCadence ?: "按复盘节奏"
        val windowDaysLeft = focusDiseases.firstOrNull()?.approvedWindowDays
        // Whole days since the active instance started, floored at 0. For example, a start 2.5
        // days ago gives 2. The value is null without an active instance.
        val insistDaysVal = active?.let { maxOf(0, ((System.currentTimeMillis() - it.startsAtMillis) / 86_400_000L).toInt()) }
        ReversalBriefSection(
            subjectLabel = who,
            pathwayName = pathwayNm,
            tier = refTier,
            examSummary = examWord,
            stats = stats,
            evidenceDaysLabel = deviceCov,
            indicatorLines = goalLines,
            redFlags = redFlagTexts,
            nextReviewLabel = nextCadence,
            windowDays = windowDaysLeft,
            daysElapsed = insistDaysVal
        )

        // Monitor bundles are built from the focused diseases and the full live sample map, not
        // the seven-day window.
        ReviewCareChainSection(focusDiseases, instances, platformReqs, DiseaseMonitorBundles.ofAll(focusDiseases, liveSamples), onNavigateModule)

        // Receives the snapshot's stage and the family-autonomy summary computed above.
        ReviewIdentitySection(stats, snapshot.steadyStage, planTruth)

        // 本块只读同一份 snapshot，不另起数据公式。
        SteadyModelSection(
            steady,
            snapshot.steadyDeltas,
            snapshot.steadyCombined,
            onNavigate = onNavigateModule,
            businessSignals = SteadyFramework.BusinessSignals(
                serviceActive = active != null,
                firstTaskStarted = journey.executions.any {
                    // True once the subject has any done execution, at any time, not only within
                    // the window.
                    it.subjectId == sid && it.done
                }
            )
        )

        // 健康档案 · 复诊节律
        ReviewCadenceSection(cadence = active?.reviewCadence?.takeIf { it.isNotBlank() } ?: "由专业人员排期", context = reviewCtx, toast = toast)

        // pendingRefs lives in rememberSaveable here, so the section's pending choice survives
        // configuration changes and subject-driven recompositions.
        ReviewNextStageSection(
            selected = pendingRefs,
            onSelect = { pendingRefs = it },
            stats = stats,
            pathway = pathwayId,
            subjectId = sid,
            change = planChange,
            onNavigateModule = onNavigateModule,
            onOpenClinical = onOpenClinical,
            toast = toast
        )

        // 病种论证（TCM 体系）
        if (focusDiseases.isNotEmpty()) {
            // Shown only when at least one focused disease resolved in the catalog.
            ReviewDiseaseTheorySection(diseases = focusDiseases, snapshot = snapshot, onNavigateModule = onNavigateModule)
        }

        // These three sections are skipped on the rhinitis pathway. Their inputs are still
        // computed above, whatever the pathway.
        if (!sleepScored) ReviewPrescriptionQualitySection(
            report = report, stats = stats, trackedDays = trackedDays,
            goodTaskCount = goodTaskCount, lowExecCount = lowExecCount,
            lowCoverage = lowCoverage, latestRx = latestRx,
            encounterId = latestEnc
        )
        // The pathway id is passed as the tier, the same as for the next-stage section.
        if (!sleepScored) ReviewFoundationSection(data = report, stats = stats, days = trackedDays, pathway = pathwayId)
        if (!sleepScored) ReviewStabilitySection(metricDeltas)

        // Always last. It receives the care rows, the report's confounders and the same status
        // index as the hero.
        ReviewSafetyRulesSection(careRows, confounders = report.confounders, statusIdx = statusIdx, pathwayId = pathwayId)
    }
}
