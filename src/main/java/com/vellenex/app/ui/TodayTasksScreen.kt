/*
 * Builds the daily task screen for the current subject. It collects journey state, disease focus,
 * bound devices and live metrics from shared flows, and it asks JourneyStore to make sure today's
 * tasks exist. It keeps today's tasks that belong to an active package instance or were derived
 * for today. Each task then passes through resolveClinical and resolveDelivery, which can rewrite
 * its status, note and readonly flag from the sub-orders. The sorted result feeds every section,
 * the counts and the burden plan. Selection, skip reason and drafts live here and reach the detail
 * section as values with setters.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.address.isRxDelivery
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.TimeWindow
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.plan.BurdenDegrade
import com.vellenex.app.domain.theory.AxisHypothesisStore
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.TheorySnapshotFactory

import java.util.Locale

@Composable
fun TodayTasksScreen(
    onOpenExecution: () -> Unit,
    onOpenReview: () -> Unit,
    onOpenClinical: () -> Unit,
    onOpenClinicalConsult: () -> Unit,
    onOpenMedication: () -> Unit = onOpenClinical,
    onOpenDiscomfort: () -> Unit = {},
    onDiseaseSelected: (String) -> Unit = {},
    onNavigate: (String) -> Unit = {},
) {
    val locator = LocalLocator.current
    val subjectId by SubjectSession.currentId.collectAsState()
    val subject = SubjectSession.current
    val state by JourneyStore.state.collectAsState()

    val focusIds by DiseaseFocusStore.ids.collectAsState()
    val disease = focusIds.lastOrNull()?.let { TcmCatalog.diseasesById[it] }

    val devices by locator.domain.devices.collectAsState()
    val liveMetrics by locator.liveMetrics.byMetric.collectAsState()

    val hasDevice = devices.any { it.state == BindState.BOUND }
    // Keyed on subject and device binding, so tasks are ensured again when the subject changes or
    // a device becomes bound or unbound; the generated tasks can depend on whether a device
    // exists.
    LaunchedEffect(subjectId, hasDevice) {
        JourneyStore.ensureTodayTasks(subjectId, hasDevice)
    }

    val instances = JourneyStore.activeInstances(subjectId)
    val hasRhinitisGoal = state.goals.any { it.subjectId == subjectId && it.pathwayId == "rhinitis" }
    val today = todayIso()
    // 今日任务：属于在途 PackageInstance 的，或当日派生（derived-<subject>-<date>-）的
    val sorted = run {
        // Both kinds of task must be scheduled for today. A package task must point at an instance
        // that is still active. A derived task is matched only by its id prefix, so with subject
        // "s1" an id starting "derived-s1-" plus today's date plus "-" is kept even with no
        // packageInstanceId.
        val realIds = instances.map { it.id }.toSet()
        val derivedPrefix = "derived-$subjectId-$today-"
        state.tasks.filter {
            it.scheduledDate == today &&
                ((it.packageInstanceId != null && it.packageInstanceId in realIds) ||
                    it.id.startsWith(derivedPrefix))
        }
    }.map { task -> resolveDelivery(resolveClinical(task, state.subOrders), state.subOrders) }.sortedWith(compareBy({ it.timeWindow.ordinal }, { it.title }))
    val byMethod = sorted.groupBy { it.method }
    // For each method, the id of its first task in the sorted order. Window sections use it to
    // tell that task apart from later ones with the same method.
    val methodFirstTaskId = byMethod.mapValues { it.value.first().id }

    // rememberSaveable keeps selection, banner title, Rx toggle and skip reason across
    // configuration changes.
    var selectedTaskId by rememberSaveable { mutableStateOf<String?>(null) }
    var lastDoneTitle by rememberSaveable { mutableStateOf<String?>(null) }
    var showRxDetail by rememberSaveable { mutableStateOf(false) }
    var skipReason by rememberSaveable { mutableStateOf<String?>(null) }
    // Plain remember, so note and value drafts are lost when the activity is recreated.
    var noteDraft by remember { mutableStateOf<String?>(null) }
    var valueDraft by remember { mutableStateOf<String?>(null) }

    // Looked up again on every recomposition; if the selected task leaves the list, this becomes
    // null even though selectedTaskId is still set.
    val selectedTask = sorted.firstOrNull { it.id == selectedTaskId }
    val requiredTasks = sorted.filter { it.required }
    val doneRequired = requiredTasks.count { it.status == TaskStatus.Done }
    // Blocked tasks count as waiting here, including expired prescriptions. The same number feeds
    // the scaffold notice and the observation section.
    val waitingCount = sorted.count { it.status == TaskStatus.Waiting || it.status == TaskStatus.Blocked }
    // A discomfort skip is recognised only by that phrase appearing in the skip's evidence note.
    val hasDiscomfortSkip = sorted.any {
        it.status == TaskStatus.Skipped && it.evidenceNote?.contains("不舒服") == true
    }

    // Only the first active instance decides the pathway for metrics, prescription lookups and
    // burden budget.
    val instance = instances.firstOrNull()
    val primaryPathway = instance?.pathwayId ?: "sleep"  // 今日没有 PackageInstance 时的默认路径
    val metricRows = pathwayMetrics(primaryPathway).map { (code, label) ->
        val hit = liveMetrics[code]?.maxByOrNull { it.observedAtMillis }
        label to hit?.let { fmtValue(code, it.value) }
    }

    // Evidence is filtered to the current subject before the snapshot is built; state and live
    // metrics are passed whole.
    val snapshot = TheorySnapshotFactory.build(
        subjectId,
        state,
        liveMetrics,
        state.evidence.filter { it.subjectId == subjectId },
    )

    // 任务 → RxItem：优先按 task.rxItemId 精确查，查不到再按标题匹配
    fun itemOf(task: Task): SteadyPrescriptionRegistry.RxItem? =
        SteadyPrescriptionRegistry.itemById(task.rxItemId)
            ?: SteadyPrescriptionRegistry.itemById(
                SteadyPrescriptionRegistry.itemIdForTaskTitle(primaryPathway, task.title),
            )

    // With no tasks the scaffold gets no hero header; the header shows required done/total and the
    // count of optional tasks.
    val topBar: (@Composable () -> Unit)? = if (sorted.isNotEmpty()) {
        {
            TodayTasksHeroHeader(
                primaryPathway,
                doneRequired,
                requiredTasks.size,
                sorted.count { !it.required },
            )
        }
    } else {
        null
    }
    FsScaffold(
        topBar = topBar,
        scrollable = true,
        notice = if (waitingCount > 0) {
            "$waitingCount 项任务等待设备或专业项目，不计入不完成情况；其余任务不受影响。"
        } else {
            null
        },
    ) {
        // With no tasks and no active instances, only the empty section renders. With instances
        // but no tasks today, the empty section shows and the rest of the screen follows.
        if (sorted.isEmpty()) {
            TodayTasksEmptySection(instances.isEmpty(), hasRhinitisGoal, onNavigate)
            if (instances.isEmpty()) return@FsScaffold
        }

        val lastDone = lastDoneTitle
        if (lastDone != null) {
            TodayTasksLastDoneBanner(lastDone, { lastDoneTitle = null })
        }

        if (hasDiscomfortSkip) {
            TodayTasksDiscomfortBanner(onOpenDiscomfort, onOpenClinicalConsult, onOpenClinical)
        }

        if (sorted.isNotEmpty()) {
            val prescription = SteadyPrescriptionRegistry.forPathway(primaryPathway)
            val methods = sorted.map { it.method }.toSet()
            // Counts modalities over all tasks, so two tasks that resolve to the same RxItem count
            // twice.
            val modalities = sorted.mapNotNull { itemOf(it)?.modality }
            TodayTasksRxHeaderSection(
                prescription,
                methods,
                modalities.groupingBy { it }.eachCount(),
                onOpenMedication,
            )
        }

        // 按来源分组：医嘱 / 功维 / 自主
        val clinicalTasks = sorted.filter { it.clinicalRef != null || it.origin == "doctor_order" }
        // These filters overlap. A doctor-order task that is also tagged gongwei appears in both
        // the clinical and the gongwei lists; selfTasks holds only tasks in neither.
        val gongweiTasks = sorted.filter { it.origin == "gongwei" || it.packageInstanceId == "gongwei" }
        val selfTasks = sorted.filter {
            it.clinicalRef == null && it.origin != "doctor_order" &&
                it.origin != "gongwei" && it.packageInstanceId != "gongwei"
        }
        if (clinicalTasks.isNotEmpty() || gongweiTasks.isNotEmpty()) {
            TodayTasksSourceSection(clinicalTasks, selfTasks, gongweiTasks, onOpenMedication)
        }

        // The behaviour pack is keyed by the focused disease id when there is one, else by the
        // pathway.
        TodayTasksBehaviorPackSection(disease?.id ?: primaryPathway, { onNavigate("app/health/lab-vision") })

        // Waiting and Blocked clinical tasks are counted together for the care section.
        val clinicalWaiting = sorted.count {
            (it.clinicalRef != null || it.origin == "doctor_order") &&
                (it.status == TaskStatus.Waiting || it.status == TaskStatus.Blocked)
        }
        TodayTasksCareSection(
            disease,
            clinicalTasks,
            clinicalWaiting,
            { onNavigate("app/medication") },
            { onNavigate("app/family") },
            onOpenClinical,
            onOpenMedication,
            { onNavigate("app/health/lab-vision") },
        )

        if (sorted.isNotEmpty()) {
            Text(
                "先安神，再做其他：同一时段内，安神任务排在最前。",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }

        // Sections follow the order of WINDOWS. Within a window, the global title order is
        // replaced: required tasks first, then status enum order, then title.
        WINDOWS.forEach { (window, labels) ->
            val windowTasks = sorted.filter { it.timeWindow == window }
                .sortedWith(
                    compareByDescending<Task> { it.required }
                        .thenBy { it.status.ordinal }
                        .thenBy { it.title },
                )
            if (windowTasks.isNotEmpty()) {
                TodayTasksWindowSection(
                    labels.first,
                    labels.second,
                    windowTasks,
                    ::itemOf,
                    methodFirstTaskId,
                ) { id ->
                    selectedTaskId = id
                    // Clears per-task inputs on each selection, so a skip reason or draft typed
                    // for one task is not carried to the next.
                    skipReason = null
                    noteDraft = null
                    valueDraft = null
                }
            }
        }

        if (disease != null) {
            TodayTasksFocusDiseaseSection(disease, onDiseaseSelected)
        }

        // Only "paused" and "blocked" produce a section; any other gate value shows nothing.
        val caseGate = JourneyStore.caseGateOf(subjectId)
        if (caseGate == "paused" || caseGate == "blocked") {
            TodayTasksCaseGateSection(caseGate)
        }

        if (AxisHypothesisStore.anyStale()) {
            TodayTasksAxisStaleSection()
        }

        val reviewDue = JourneyStore.reviewDueFor(subjectId)
        if (reviewDue.isNotEmpty()) {
            TodayTasksReviewDueSection(reviewDue)
        }

        // 每日负担：只读任务不计入
        val dailyBudget = SteadyPrescriptionRegistry.forPathway(primaryPathway).burdenDailyMinutes
        // Readonly tasks are left out, so expired or unknown-state tasks add no minutes. Negative
        // durations are clamped to zero. The window name is lowercased with Locale.ROOT so that
        // "Morning" becomes "morning" whatever the device locale.
        val burden = BurdenDegrade.plan(
            sorted.filter { !it.readonly }.map { task ->
                BurdenDegrade.Item(
                    task.id,
                    task.title,
                    task.durationMin.coerceAtLeast(0),
                    task.required,
                    task.clinicalRef != null,
                    BurdenDegrade.frequencyPerWeek(task.frequency),
                    task.timeWindow.name.lowercase(Locale.ROOT),
                )
            },
            dailyBudget,
        )
        // The burden section appears only when planned minutes exceed the pathway budget. With 50
        // planned against a 45 budget it shows; 45 against 45 does not.
        if (burden.beforeMinutes > dailyBudget) {
            TodayTasksBurdenSection(burden.beforeMinutes, dailyBudget, burden)
        }

        // A readonly task never counts toward planVersionCount, but a task with a plan version and
        // the previous-version migration note counts in both numbers.
        val planVersionCount = sorted.count { !it.planVersion.isNullOrBlank() && !it.readonly }
        val legacyCount = sorted.count { it.readonly || it.migrationNote?.contains("上一版") == true }
        if (planVersionCount > 0 || legacyCount > 0) {
            TodayTasksVersionSection(planVersionCount, legacyCount)
        }

        TodayTasksCoverageSection(snapshot)

        TodayTasksObservationSection(
            devices,
            metricRows,
            doneRequired,
            requiredTasks.size,
            sorted.count { it.status == TaskStatus.Skipped },
            waitingCount,
        )
        // Reminder and footer are the last items in the scaffold content; the empty-state early
        // return above skips them too.
        TodayTasksReminderSection(requiredTasks.size, doneRequired)
        TodayTasksFooterActions(onOpenExecution, onOpenReview)
    }

    // Composed outside the scaffold on every pass, even when selectedTask is null. Closing clears
    // selectedTaskId, and completion stores the task title so the banner above can show it.
    TodayTasksDetailSection(
        selectedTask,
        ::itemOf,
        primaryPathway,
        instances,
        showRxDetail,
        { showRxDetail = it },
        skipReason,
        { skipReason = it },
        noteDraft,
        { noteDraft = it },
        valueDraft,
        { valueDraft = it },
        { selectedTaskId = null },
        { lastDoneTitle = it },
        subject.name,
        onOpenDiscomfort,
        onOpenMedication,
    )
}

/**
 * Most integer formats use toInt, which truncates, so 128.7 becomes "128 mmHg". Blood glucose and
 * unknown codes keep one decimal with Locale.CHINA, so 5.64 becomes "5.6 mmol/L".
 */
private fun fmtValue(code: String, value: Double): String = when (code) {
    "bp_sys", "bp_dia" -> "${value.toInt()} mmHg"
    "stress" -> value.toInt().toString()
    "bg" -> String.format(Locale.CHINA, "%.1f mmol/L", value)
    "hr" -> "${value.toInt()} bpm"
    "hrv" -> "${value.toInt()} ms"
    "spo2" -> "${value.toInt()}%"
    else -> String.format(Locale.CHINA, "%.1f", value)
}

// 处方类任务：处方过期 → 停用；否则按药品子订单的退款 / 履约状态决定是否可开始
private fun resolveClinical(task: Task, subOrders: List<SubOrder>): Task {
    // Tasks with no clinical reference are returned unchanged.
    val ref = task.clinicalRef ?: return task
    // Done, Skipped and Unknown are final for this pass and are never overwritten by order state.
    if (task.status == TaskStatus.Done || task.status == TaskStatus.Skipped || task.status == TaskStatus.Unknown) {
        return task
    }
    val validUntil = ref.validUntil
    // Dates are compared as strings. An expiry equal to today is still valid, because only a
    // strictly smaller value blocks the task.
    if (!validUntil.isNullOrBlank() && validUntil < todayIso()) {
        return task.copy(
            status = TaskStatus.Blocked,
            statusNote = "处方已过期（有效至 $validUntil）· 用药任务停用，须医师重新签署",
            readonly = true,
            readonlyReason = "clinical_expired",
        )
    }
    // The order is the first sub-order that isRxDelivery accepts by title and seller, not one
    // linked to this task. With no such order the task is unchanged.
    val order = subOrders.firstOrNull { isRxDelivery(it.title, it.seller) } ?: return task
    // An unknown refund state takes precedence over any fulfillment state and makes the task
    // readonly.
    if (order.refundStatus == RefundStatus.Unknown) {
        return task.copy(
            status = TaskStatus.Unknown,
            statusNote = "药费服务项退款状态待确认（${order.title}，原始值：${order.refundStatusRaw.ifBlank { "未提供" }}）· 暂停操作，请同步确认",
            readonly = true,
            readonlyReason = "unknown_suborder_refund",
        )
    }
    // Any known refund state other than None pauses the task without making it readonly, so it can
    // resume once the refund is withdrawn or rejected.
    if (order.refundStatus != RefundStatus.None) {
        return task.copy(
            status = TaskStatus.Waiting,
            statusNote = "药费服务项退款审核中（${order.title}）· 用药任务暂停，撤回或驳回后恢复，不计入不完成情况",
        )
    }
    // The when covers every fulfillment status, so a new enum value would not compile until it is
    // handled here.
    return when (order.fulfillmentStatus) {
        FulfillmentStatus.Delivered, FulfillmentStatus.Activated -> task.copy(
            status = TaskStatus.Todo,
            statusNote = "已签收：${order.signedAt.ifBlank { "已签收" }} · ${order.signedByName.ifBlank { "本人" }}，可按医嘱开始",
        )
        FulfillmentStatus.Pending, FulfillmentStatus.Shipped -> task.copy(
            status = TaskStatus.Waiting,
            statusNote = "药品在途（${order.title}）· 签收后按医嘱开始，不计入不完成情况",
        )
        FulfillmentStatus.Unknown -> task.copy(
            status = TaskStatus.Unknown,
            statusNote = "药品履约状态待确认（${order.title}，原始值：${order.fulfillmentStatusRaw.ifBlank { "未提供" }}）· 暂停操作，请同步确认",
            readonly = true,
            readonlyReason = "unknown_suborder_fulfillment",
        )
    }
}

// 依赖子订单的任务：按关联订单的退款 / 履约状态自动锁定或解锁
private fun resolveDelivery(task: Task, subOrders: List<SubOrder>): Task {
    // Applies only to tasks that name a sub-order they depend on; other tasks are unchanged.
    val dependsOnSubOrderId = task.dependsOnSubOrderId ?: return task
    if (task.status == TaskStatus.Done || task.status == TaskStatus.Skipped || task.status == TaskStatus.Unknown) {
        return task
    }
    // Matched by exact id. A dependency on a sub-order not in the list leaves the task as it was.
    val order = subOrders.firstOrNull { it.id == dependsOnSubOrderId } ?: return task
    if (order.refundStatus == RefundStatus.Unknown) {
        return task.copy(
            status = TaskStatus.Unknown,
            statusNote = "关联订单退款状态待确认（${order.title}，原始值：${order.refundStatusRaw.ifBlank { "未提供" }}）· 暂停操作，请同步确认",
            readonly = true,
            readonlyReason = "unknown_suborder_refund",
        )
    }
    if (order.refundStatus != RefundStatus.None) {
        return task.copy(
            status = TaskStatus.Waiting,
            statusNote = "关联订单退款审核中（${order.title}）· 服务暂停，撤回或驳回后恢复，不计入不完成情况",
        )
    }
    return when (order.fulfillmentStatus) {
        FulfillmentStatus.Delivered, FulfillmentStatus.Activated -> task.copy(
            status = TaskStatus.Todo,
            statusNote = "${order.signedAt.ifBlank { "已签收" }} · ${order.signedByName.ifBlank { "本人" }}签收，任务已自动解锁",
        )
        // Pending and Shipped both yield Waiting; only the note differs, telling "awaiting
        // shipment" apart from "in transit".
        FulfillmentStatus.Pending -> task.copy(
            status = TaskStatus.Waiting,
            statusNote = "待发货（${order.title}）· 发货并签收后自动解锁，不计入不完成情况",
        )
        FulfillmentStatus.Shipped -> task.copy(
            status = TaskStatus.Waiting,
            statusNote = "商品在途（${order.title}）· 签收后自动解锁，不计入不完成情况",
        )
        FulfillmentStatus.Unknown -> task.copy(
            status = TaskStatus.Unknown,
            statusNote = "商品履约状态待确认（${order.title}，原始值：${order.fulfillmentStatusRaw.ifBlank { "未提供" }}）· 暂停操作，请同步确认",
            readonly = true,
            readonlyReason = "unknown_suborder_fulfillment",
        )
    }
}

/**
 * Sets the order of the window sections on screen. Each entry's two strings are passed as the
 * first two arguments of TodayTasksWindowSection.
 */
private val WINDOWS: List<Pair<TimeWindow, Pair<String, String>>> = listOf(
    TimeWindow.Morning to ("早间" to "有效观察及今日少量重点"),
    TimeWindow.Day  to ("日间" to "执行 / 障碍记录"),
    TimeWindow.Evening  to ("晚间" to "必要简短反馈"),
    TimeWindow.Any  to ("随时" to "不限时间窗口"),
)
