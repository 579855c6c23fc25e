/*
 * Builds the plan explanation screen for the subject currently selected in SubjectSession. It
 * reads journey, device, metric, disease focus, follow-up and clinical event state, and derives
 * from it the active package instances, deduplicated tasks, pathway id, stage progress and
 * prescription counts. These values feed PlanEngine and a fixed sequence of section composables. A
 * keyed effect refreshes clinical data and remote plan changes whenever the subject changes. The
 * expanded and collapsed flags live in saveable state and are handed to sections as value and
 * setter pairs, so they survive configuration changes.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalEventStore
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.DiseasePlanRegistry
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.care.LifecycleLoop
import com.vellenex.app.domain.plan.PlanEngine
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.SteadyStages
import com.vellenex.app.domain.theory.TheoryRegistry
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.ui.health.A30CoordinationLiveScreen
import com.vellenex.app.ui.shared.LifecycleLoopCard
import kotlinx.coroutines.launch

/**
 * Delegates to SteadyStages.indexOf; the caller treats any negative result as no known stage,
 * which gives zero progress.
 */
private fun stageIndexOf(stage: String?): Int = SteadyStages.indexOf(stage)

/**
 * 方案说明页：当前方案、闭环进度、方案调整、随访与今日执行、方药、复盘与依据。
 */
@Composable
fun PlanExplainScreen(
    destination: String? = null,
    onOpenGoal: () -> Unit,
    onOpenOnboarding: () -> Unit,
    onOpenPackages: () -> Unit,
    onOpenMe: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenReview: () -> Unit,
    onOpenReverseTracking: () -> Unit,
    onOpenCoordination: () -> Unit,
    onOpenRecommendation: () -> Unit,
    onOpenJourney: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    // destination=coordination 时直接展示 A30 协调页。
    if (destination == "coordination") {
        // The early return happens before any state below is remembered, so the coordination
        // destination shows only the A30 screen and none of the plan sections.
        A30CoordinationLiveScreen(onOpen = onNavigateModule)
        return
    }

    // 展开/折叠态用 rememberSaveable 保存
    var showBasis by rememberSaveable { mutableStateOf(destination == "basis") }
    // Each flag is paired with a setter passed to a section further down. showBasis, declared just
    // above, starts open only when the destination is "basis".
    var conclusionExpanded by rememberSaveable { mutableStateOf(false) }
    var focusedStage by rememberSaveable { mutableStateOf<String?>(null) }
    var showRx by rememberSaveable { mutableStateOf(false) }
    var currentPlanExpanded by rememberSaveable { mutableStateOf(false) }
    // subjectId drives every per-subject filter below and is the key of the refresh effect.
    val subjectId by SubjectSession.currentId.collectAsState()
    val toast = LocalFsToast.current

    val journey by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    // The result is passed to JourneyStore.ensureTodayTasks when a self-managed plan is started.
    val hasBoundDevice = devices.any { it.state == BindState.BOUND }
    val diseaseIds by DiseaseFocusStore.ids.collectAsState()
    val focusIds = diseaseIds
    // Ids missing from TcmCatalog are dropped before the cut, so with five ids of which the second
    // is unknown, the first, third and fourth are kept.
    val focusDiseases = focusIds.mapNotNull { TcmCatalog.diseasesById[it] }.take(3)

    val appContext = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The list lives in plain remember rather than rememberSaveable, so it starts empty again
    // after recreation until the effect reloads it. The state holder itself is kept so that
    // ackRemotePlanChange can write to it.
    val remoteChangesState = remember { mutableStateOf<List<ClinicalApi.RemotePlanChange>>(emptyList()) }
    var remoteChanges by remoteChangesState
    // The acknowledge coroutine reads the subject id through this holder, so it sees the latest
    // value when it runs rather than the value captured when the lambda was created.
    val currentIdState = rememberUpdatedState(subjectId)
    val allFollowUps by MedicalStore.followUps.collectAsState()
    // Recomputed only when the follow-up list or the subject changes.
    val subjectFollowUps = remember(allFollowUps, subjectId) {
        allFollowUps.filter { it.subjectId == subjectId }
    }
    // Keyed on subjectId, so switching subjects cancels the running refresh and starts a new one.
    // The three steps run in order, and a failed planChanges result leaves an empty list.
    LaunchedEffect(subjectId) {
        ClinicalEventStore.refresh(appContext, subjectId, coroutineScope)
        ClinicalSync.refresh(appContext, subjectId)
        remoteChanges = ClinicalApi.planChanges(appContext, subjectId).getOrDefault(emptyList())
    }
    // 本地计划变更事件：按时间倒序，最多显示 3 项
    val clinicalEvents by ClinicalEventStore.items.collectAsState()
    // A type matches if it is one of the two exact names or contains both "plan" and "change" in
    // any case, so "PLAN_CHANGE_REQUEST" also counts.
    val localPlanChanges = clinicalEvents.filter { e ->
        e.type == "plan_changed" || e.type == "plan.changed" ||
            (e.type.contains("plan", ignoreCase = true) && e.type.contains("change", ignoreCase = true))
    }
        .sortedByDescending { it.createdAt }
        .take(3)

    val store = JourneyStore
    // The goal selection is the last fallback for the title and the pathway id.
    val selection = store.goalFor(subjectId)
    // Only the first active instance for the subject is used as the main plan; all active ones are
    // collected just below.
    val instance = journey.instances.firstOrNull { it.subjectId == subjectId && it.status == "active" }
    val journeyCase = journey.cases.firstOrNull { it.subjectId == subjectId }

    val selectedInstances = journey.instances.filter { it.subjectId == subjectId && it.status == "active" }

    // 今日执行只展示当前有效包件下的任务，按（方法, 标题）去重
    val liveInstanceIds = selectedInstances.map { it.id }.toSet()
    // Keeps tasks from active instances only. When two instances contain the same method and
    // title, only the first task is kept.
    val tasksForSelected = journey.tasks
        .filter { it.packageInstanceId != null && it.packageInstanceId in liveInstanceIds }
        .distinctBy { Pair(it.method, it.title) }
    // The activation is compared by enum name, and at most two entitlements are kept.
    val entitlementsForSub = journey.entitlements
        .filter { it.subjectId == subjectId && it.activation.name == "Active" }
        .take(2)

    // Falls back from instance to case to goal selection; the result is null when none of them
    // carries a pathway.
    val pathwayId = instance?.pathwayId ?: journeyCase?.pathwayId ?: selection?.pathwayId
    // The snapshot receives the whole journey, the live metrics and only this subject's evidence.
    val theory = TheorySnapshotFactory.build(
        subjectId,
        journey,
        metrics,
        journey.evidence.filter { it.subjectId == subjectId },
    )

    // The today-basis section uses these to show methods that have no tasks.
    val emptyMethods = theory.methods.filter { it.taskCount == 0 }
    // Groups follow WuMethod declaration order and leave out methods without tasks.
    val methodGroups = WuMethod.entries.mapNotNull { method ->
        val group = tasksForSelected.filter { it.method == method }
        if (group.isEmpty()) null else method to group
    }

    // Without a case stage, an active instance counts as the "启动执行" stage.
    val stageIndex = stageIndexOf(journeyCase?.stage ?: if (instance != null) "启动执行" else null)
    val stageCount = TheoryRegistry.stages.size
    // With index 2 and five stages the progress is 3 / 5 = 0.6. The count comes from
    // TheoryRegistry.stages while the index comes from SteadyStages.
    val stageProgress = if (stageIndex < 0) 0f else (stageIndex + 1).toFloat() / stageCount
    val prescription = SteadyPrescriptionRegistry.forPathway(pathwayId)
    val prescriptionSupported = SteadyPrescriptionRegistry.supports(pathwayId)
    // Only pathway ids starting with "cond-" are looked up in DiseasePlanRegistry; any other id,
    // or null, gives a null plan.
    val diseasePlan = remember(pathwayId) {
        if (pathwayId != null && pathwayId.startsWith("cond-")) DiseasePlanRegistry.of(pathwayId) else null
    }
    // A blank case goal falls through to the selection title.
    val goalTitle = journeyCase?.goal?.takeIf { it.isNotBlank() } ?: selection?.title
    val currentStage = journeyCase?.stage ?: if (instance != null) "启动执行" else null
    val jc = journeyCase
    val subjectEvidence = journey.evidence.filter { it.subjectId == subjectId }
    val sleepStatus = SleepFoundationRegistry.status
    val sleepStatusText = SleepFoundationRegistry.statusLabel
    val entitlementCount = entitlementsForSub.size
    val prescriptionBurdenMin = prescription.burdenDailyMinutes
    // Both counts are zero when the pathway is not supported. Groups holding 2, 0 and 3 items give
    // a group count of 2 and an item count of 5.
    val prescriptionGroupCount = if (prescriptionSupported) {
        prescription.groups.count { it.items.isNotEmpty() }
    } else {
        0
    }
    val prescriptionItemCount = if (prescriptionSupported) {
        prescription.groups.sumOf { it.items.size }
    } else {
        0
    }
    // This label is used only when no instance cadence exists.
    val reviewCadence = instance?.reviewCadence ?: "按复盘节奏"
    // Only the Red foundation status produces a red flag for PlanEngine.
    val sleepAlert = if (SleepFoundationRegistry.status == SleepFoundationRegistry.FoundationStatus.Red) {
        "睡眠基础健康待改善"
    } else {
        null
    }
    // 汇总当前方案输入，由 PlanEngine 生成结论模型
    val planModel = PlanEngine.build(
        PlanEngine.PlanInput(
            goal = goalTitle,
            stage = currentStage,
            focusDiseases = focusDiseases,
            evidence = subjectEvidence,
            tasks = tasksForSelected,
            foundationStatus = sleepStatus,
            foundationLabel = sleepStatusText,
            activeEntitlements = entitlementCount,
            burdenLimit = prescriptionBurdenMin,
            prescriptionGroupCount = prescriptionGroupCount,
            prescriptionItemCount = prescriptionItemCount,
            nextReviewLabel = reviewCadence,
            redFlag = sleepAlert,
        )
    )

    // The empty state is shown only when the subject has neither an active instance nor a case.
    FsScaffold(
        header = { PlanExplainHeader(instance, jc, selection, stageIndex, stageCount, stageProgress) },
        onBack = null,
        empty = if (instance == null && jc == null) {
            planExplainEmptyState(onOpenGoal, onOpenOnboarding)
        } else null,
    ) {
        // The current-plan section reads and writes the saved currentPlanExpanded flag through its
        // canEndStage value and change callback.
        CurrentPlanSection(
            instance = instance,
            jc = jc,
            selection = selection,
            entitlements = entitlementsForSub,
            pathwayId = pathwayId,
            currentId = subjectId,
            journey = journey,
            focusDiseases = focusDiseases,
            canEndStage = currentPlanExpanded,
            onExpiryConfirmOpenChange = { currentPlanExpanded = it },
            toast = toast,
            onOpenPackages = onOpenPackages,
            onOpenMe = onOpenMe,
            onOpenConditions = { onNavigateModule("app/conditions") },
        )
        // 生命周期闭环卡
        run {
            // The snapshot is recomputed only when one of these keys changes; focus diseases and
            // follow-ups take part as counts, not as contents.
            val loop = remember(journey, subjectId, devices, focusDiseases.size, subjectFollowUps.size, jc?.stage) {
                LifecycleLoop.resolve(
                    LifecycleLoop.inputOf(
                        journey = journey,
                        subjectId = subjectId,
                        devices = devices,
                        focusDiseaseCount = focusDiseases.size,
                        followUpCount = subjectFollowUps.size,
                        steadyStage = jc?.stage,
                    ),
                )
            }
            LifecycleLoopCard(snapshot = loop, onNavigate = onNavigateModule)
        }
        // Acknowledging runs in the screen's coroutine scope, with the subject id holder and the
        // remote change state, so the shown list can be updated afterwards.
        PlanChangeSection(
            remoteChanges = remoteChanges,
            planChanges = localPlanChanges,
            onAck = { change ->
                coroutineScope.launch { ackRemotePlanChange(appContext, change, currentIdState, toast, remoteChangesState) }
            },
        )

        // True when the main instance or any other active instance of the subject comes from a
        // self plan; the check below does the same for doctor orders.
        val selfPlanInstance = instance?.planSource == "SelfPlan" ||
            journey.instances.any {
                it.subjectId == subjectId && it.status == "active" && it.planSource == "SelfPlan"
            }
        val doctorOrderInstance = instance?.planSource == "DoctorOrder" ||
            journey.instances.any {
                it.subjectId == subjectId && it.status == "active" && it.planSource == "DoctorOrder"
            }

        // The doctor-order card takes precedence, so a subject with both a self plan and a doctor
        // order sees only this card.
        if (doctorOrderInstance) {
            FsSectionCard(title = "医师确认方案 · 随访分区") {
                Text(
                    text = "当前方案已由医师确认（医嘱）。自管任务与医师随访分区展示；医嘱不可自行删改剂量。",
                    style = FsTheme.type.caption,
                    color = FsTheme.colors.inkA(0.7f),
                )
                // Lists at most three follow-ups and marks each completed one.
                if (subjectFollowUps.isNotEmpty()) {
                    Text(
                        text = "医师随访 ${subjectFollowUps.size} 项（今日可勾选）：",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.padding(top = 6.dp),
                    )
                    subjectFollowUps.take(3).forEach { up ->
                        Text(
                            text = "· ${up.title}${if (up.done) "（已完成）" else ""}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.8f),
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                }
                FsButtonGhost(
                    text = "回今日查看 ›",
                    onClick = { onNavigateModule("app/home") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else if (subjectFollowUps.isNotEmpty() && !selfPlanInstance && tasksForSelected.isEmpty()) {
            // Reached only without a doctor order or self plan, with follow-ups present and no
            // task under any active instance.
            FsSectionCard(title = "医师已确认 · 随访任务") {
                Text(
                    text = "医师签署后已发送 ${subjectFollowUps.size} 项随访；可在今日首页勾选完成。",
                    style = FsTheme.type.caption,
                    color = FsTheme.colors.inkA(0.7f),
                )
                subjectFollowUps.take(3).forEach { up ->
                    Text(
                        text = "· ${up.title}${if (up.done) "（已完成）" else ""}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.8f),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                FsButtonGhost(
                    text = "回今日查看 ›",
                    onClick = { onNavigateModule("app/home") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else if (selfPlanInstance) {
            // For a self plan, only a note about received follow-ups is shown, and nothing at all
            // when there are none.
            if (subjectFollowUps.isNotEmpty()) {
                Text(
                    text = "自管方案仍生效；已收到 ${subjectFollowUps.size} 项医师随访，与自管任务分区展示。医师确认本方案后才会升级为医嘱来源。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.55f),
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
        } else if (tasksForSelected.isEmpty() && focusDiseases.isNotEmpty() && instance == null) {
            // Offered when there is no active instance and no task but at least one focus disease.
            FsSectionCard(title = "启动自管方案") {
                Text(
                    text = "你已关注 ${focusDiseases.joinToString("、") { it.name }}。可先启动自管方案生成今日任务；自管方案是平台建议，不等于医师医嘱。",
                    style = FsTheme.type.caption,
                    color = FsTheme.colors.inkA(0.7f),
                )
                // Creates a self plan for each shown focus disease (at most three), then today's
                // tasks with the device flag, and then confirms with a toast.
                FsButtonPrimary(
                    text = "启动自管方案",
                    onClick = {
                        focusDiseases.forEach { JourneyStore.ensureSelfPlan(subjectId, it.id) }
                        JourneyStore.ensureTodayTasks(subjectId, hasBoundDevice)
                        toast("已启动自管方案，今日可执行")
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
                // The consult link is a clickable caption rather than a button.
                Text(
                    text = "之后可请医师确认升级 ›",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.brand,
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .clickable { onNavigateModule("app/clinical/consult") },
                )
            }
        }

        // The package bar and today's execution both use the main instance and the deduplicated
        // tasks.
        CurrentPackageBar(instance = instance, onOpenPackages = onOpenPackages)
        TodayExecutionSection(
            tasks = tasksForSelected,
            groups = methodGroups,
            theorySnapshot = theory,
            onOpenTasks = onOpenTasks,
        )
        // 当前结论
        PlanConclusionSection(
            planModel = planModel,
            traceExpanded = conclusionExpanded,
            onToggleTrace = { conclusionExpanded = !conclusionExpanded },
            onNavigateModule = onNavigateModule,
            onOpenCoordination = onOpenCoordination,
            onOpenOnboarding = onOpenOnboarding,
            onOpenReview = onOpenReview,
            onOpenTasks = onOpenTasks,
        )

        // Receives the same list of at most three focus diseases used by PlanEngine.
        FocusDiseasesSection(
            focusDiseases = focusDiseases,
            onNavigateModule = onNavigateModule,
        )
        // The pathway id is passed as the condition key and may be null.
        FoundationStatusSection(
            conditionKey = pathwayId,
            onOpenCoordination = onOpenCoordination,
            onNavigateModule = onNavigateModule,
        )

        // The signed flag is the pathway support check. showBasis is shared with
        // TodayBasisSection, so opening the basis here also opens it there.
        PrescriptionSection(
            rx = prescription,
            hasSigned = prescriptionSupported,
            openGroupId = focusedStage,
            onOpenRxGroupChange = { focusedStage = it },
            detailsOpen = showRx,
            onSafetyOpenChange = { showRx = it },
            basisOpen = showBasis,
            onBasisOpenChange = { showBasis = it },
            onOpenTasks = onOpenTasks,
            onNavigateModule = onNavigateModule,
        )

        // 复盘节奏与到期复盘
        PlanReviewSummarySection(
            nextReviewHint = instance?.reviewCadence,
            dues = JourneyStore.reviewDueFor(subjectId),
            onOpenReview = onOpenReview,
            onOpenBooking = { onNavigateModule("app/booking") },
        )
        // Leads to the prescription center module.
        FsButtonGhost(
            text = "处方中心 ›",
            onClick = { onNavigateModule("app/clinical/rx") },
            modifier = Modifier.fillMaxWidth(),
        )

        // 为什么是今天（今日依据细节）
        TodayBasisSection(
            tasksForSelected = tasksForSelected,
            methodGroups = methodGroups,
            emptyMethods = emptyMethods,
            showBasis = showBasis,
            onToggleBasis = { showBasis = !showBasis },
            onOpenTasks = onOpenTasks,
        )

        // Gets a null plan for pathways without the "cond-" prefix.
        TheoryLayerSection(
            plan = diseasePlan,
            rx = prescription,
        )

        // Entry points to the other plan-related screens.
        NextEntriesSection(
            onOpenReview = onOpenReview,
            onOpenReverseTracking = onOpenReverseTracking,
            onOpenCoordination = onOpenCoordination,
            onOpenRecommendation = onOpenRecommendation,
            onOpenJourney = onOpenJourney,
            onOpenGoal = onOpenGoal,
            onOpenOnboarding = onOpenOnboarding,
        )

        // The footer offers only the journey entry.
        FooterNotesSection(onOpenJourney = onOpenJourney)
    }
}
