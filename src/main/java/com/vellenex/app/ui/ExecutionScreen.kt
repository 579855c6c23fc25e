/*
 * Builds today's execution view for the current subject from the shared journey state, live
 * metrics and the selected device address. During composition, tasks, executions and prescription
 * items are joined into a timeline, daily and seven-day completion counts, and shared-item
 * coverage. Those results are handed to section composables inside a scaffold. When the theory
 * snapshot evaluates to risk priority, retro candidates are emptied, retro commits are refused
 * with a toast, and a referral card appears. A retro commit writes through JourneyStore.checkIn
 * and then clears the selected task id held in local state.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsSectionTabs
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.startOfTodayMillis
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskSource
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.forSubject
import com.vellenex.app.domain.theory.OverallSteadyEvaluator
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

@Composable
fun ExecutionScreen(
    onBack: () -> Unit,
    onOpenReview: () -> Unit,
    onOpenTimeline: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
) {
    val subjectId by SubjectSession.currentId.collectAsState()
    val state by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    val byMetric by locator.liveMetrics.byMetric.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    // The subject's metric list is recomputed only when the metric map, subject or selected device
    // changes; other recompositions reuse the cached list.
    val metrics = remember(byMetric, subjectId, selectedMac) {
        byMetric.forSubject(subjectId, selectedMac)
    }
    // Not remembered, so the filter runs on every recomposition, but Kotlin list equality is
    // structural, so the snapshot below is rebuilt only when the filtered content changes.
    val monitoringEvidence = state.evidence.filter { it.subjectId == subjectId }
    val theorySnapshot = remember(subjectId, state, metrics, monitoringEvidence) {
        TheorySnapshotFactory.buildOverall(subjectId, state, metrics, monitoringEvidence)
    }
    val isRiskPriority = remember(theorySnapshot) {
        OverallSteadyEvaluator.evaluate(theorySnapshot).state == OverallSteadyEvaluator.State.RiskPriority
    }
    // Holds the id of the task chosen for retro entry rather than a reason text; an empty string
    // means nothing is selected.
    val reason = remember { mutableStateOf("") }
    val toast = LocalFsToast.current
    val activeInstances = JourneyStore.activeInstances(subjectId)
    val activeIds = activeInstances.map { it.id }.toSet()

    val today = todayIso()
    val todayTasks = state.tasks.filter { task ->
        if (task.scheduledDate != today) return@filter false
        // Derived tasks are always shown, tasks with no package instance are dropped, and the rest
        // are kept only when their instance is active for this subject.
        when (task.packageInstanceId) {
            "derived" -> true
            null -> false
            else -> task.packageInstanceId in activeIds
        }
    }

    val tasksById = todayTasks.associateBy { it.id }
    val firstActive = activeInstances.firstOrNull()
    // Title lookups use only the first active instance's pathway; with no active instance they
    // fall back to the sleep pathway.
    val pathwayId = firstActive?.pathwayId ?: "sleep"
    // Looks up by the task's own item id first, then maps the title within the pathway to an item
    // id; yields null when both fail.
    fun rxOf(task: Task) = SteadyPrescriptionRegistry.itemById(task.rxItemId)
        ?: SteadyPrescriptionRegistry.itemById(
            SteadyPrescriptionRegistry.itemIdForTaskTitle(pathwayId, task.title),
        )

    // Sorted newest first, so later firstOrNull lookups pick each task's latest execution.
    val todayExecutions = state.executions.filter {
        it.subjectId == subjectId && isoDate(it.atMillis) == today
    }.sortedByDescending { it.atMillis }
    // Executions whose task is missing from today's visible list are dropped from the timeline.
    val timeline = todayExecutions.mapNotNull { execution ->
        val task = tasksById[execution.taskId] ?: return@mapNotNull null
        val item = rxOf(task)
        TimelineEntry(
            id = execution.id,
            title = task.title,
            method = task.method,
            source = TaskSource.SelfReported,
            at = SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(execution.atMillis)) +
                (if (execution.retro) "（补记）" else ""),
            retro = execution.retro,
            note = execution.reason?.let { "未完成原因：$it" } ?: task.evidenceNote,
            planDose = item?.let { "${it.dose.summary()} · ${it.frequency}" } ?: "—",
            actualDose = execution.actual ?: if (execution.done) "仅点完成（未填写实际剂量）" else "—",
            evidenceQuality = when {
                // An explicit sufficient mark wins even without an actual dose; an insufficient
                // mark, an unfinished execution or a missing actual dose counts as insufficient;
                // otherwise the entry is self-reported pending review. Example: done with actual
                // "5mg" and no mark gives the pending label.
                execution.evidenceQuality == "sufficient" -> "证据充分"
                execution.evidenceQuality == "insufficient" ||
                    !execution.done || execution.actual == null -> "证据不足"
                else -> "自报（待复核）"
            },
            deviation = execution.reason
                ?: if (execution.done && execution.actual == null) "实际剂量缺失" else null,
            rxRef = item?.let { "${it.title} · ${it.version}" },
        )
    }

    val requiredTasks = todayTasks.filter { it.required }
    val requiredIds = requiredTasks.map { it.id }.toSet()
    val totalReq = requiredIds.size
    // distinct makes repeated check-ins of one task count once; with two required tasks and two
    // done executions of the same one, the count is 1 of 2.
    val completedTaskIds = todayExecutions.filter { it.done && it.taskId in requiredIds }
        .map { it.taskId }.distinct()
    val completedCount = completedTaskIds.size

    // 近 7 天窗口（含今天）
    val windowStart = isoDate(startOfTodayMillis() - 6 * 86_400_000L)
    // Unlike today's list, tasks without a scheduled date are excluded outright, and only required
    // tasks of active instances are counted.
    val weeklyRequiredTaskIds = state.tasks
        .filter { task ->
            val scheduledDate = task.scheduledDate ?: return@filter false
            scheduledDate >= windowStart && scheduledDate <= today &&
                task.required && task.packageInstanceId in activeIds
        }
        .map { it.id }
        .toSet()
    val weeklyRequiredCount = weeklyRequiredTaskIds.size
    // An execution counts only if it belongs to this subject, falls inside the window, is done and
    // references a weekly required task; each task is counted once.
    val weeklyDoneTaskIds = state.executions
        .filter { execution ->
            execution.subjectId == subjectId &&
                isoDate(execution.atMillis).let { it in windowStart..today } &&
                execution.done &&
                execution.taskId in weeklyRequiredTaskIds
        }
        .map { it.taskId }
        .distinct()
    val weeklyCompleted = weeklyDoneTaskIds.size
    // With no required tasks a no-data label is shown instead of dividing by zero; for example, 5
    // of 7 gives 71.4, which rounds to 71%.
    val weeklyRateText = when {
        weeklyRequiredCount == 0 -> "数据不足"
        else -> "${((weeklyCompleted.toFloat() / weeklyRequiredCount) * 100).roundToInt()}%"
    }

    // Each shared item is matched to the first of today's tasks whose item id or mapped title
    // equals it.
    val sharedCoverage = SleepFoundationRegistry.sharedItemIds.map { itemId ->
        val task = todayTasks.firstOrNull { task ->
            task.rxItemId == itemId ||
                SteadyPrescriptionRegistry.itemIdForTaskTitle(pathwayId, task.title) == itemId
        }
        // Because executions are newest first, a newer unfinished execution makes the item not
        // done even when an older one was done.
        val execution = task?.let { t -> todayExecutions.firstOrNull { it.taskId == t.id } }
        val taskDone = execution != null && execution.done
        SharedCoverage(
            itemId = itemId,
            title = SteadyPrescriptionRegistry.itemById(itemId)?.title ?: itemId,
            done = taskDone,
            sufficient = taskDone && execution?.evidenceQuality == "sufficient",
        )
    }
    val coverageDone = sharedCoverage.count { it.done }
    val coverageQualityOk = sharedCoverage.count { it.sufficient }
    // Only disease-role layers are kept; the purchased subset is then narrowed to those whose
    // status text contains the in-use marker.
    val multiLayers = SleepFoundationRegistry.multiDiseaseLayers.filter {
        it.role == SleepFoundationRegistry.LayerRole.Disease
    }
    val purchasedDiseases = multiLayers.filter { it.purchased }
    val activeDiseases = purchasedDiseases.filter { it.status.contains("在服") }

    FsScaffold(
        header = {
            Column {
                // Header shows today's required total, distinct completed required tasks and the
                // weekly rate text.
                ExecutionHeroSection(totalReq, completedCount, weeklyRateText)
            }
        },
        slot = { FsSectionTabs("app/execution", onNavigate) },
    ) {
        FsButtonPrimary(
            text = "查看本周复盘报告",
            onClick = onOpenReview,
            modifier = Modifier.fillMaxWidth(),
        )

        ExecutionTimelineSection(
            timeline = timeline,
            onOpenTasks = onOpenTimeline,
        )

        // Shown only under risk priority and points to the referral route.
        if (isRiskPriority) {
            FsSectionCard(title = "安全提示优先") {
                Text(
                    "自动行动记录已暂停，请先处理安全提示并完成专业评估。",
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                )
                FsButtonGhost(
                    text = "查看专业评估入口",
                    onClick = { onNavigate("app/referral") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // The same rxOf is passed in, so dose rows use the same lookup and pathway fallback as the
        // timeline.
        ExecutionDoseSection(
            tasks = todayTasks,
            executions = todayExecutions,
            rxItemOf = ::rxOf,
        )

        ExecutionCoverageSection(
            sharedCoverage = sharedCoverage,
            completedCount = coverageDone,
            sufficientCount = coverageQualityOk,
            diseaseLayers = multiLayers,
            purchasedDiseases = purchasedDiseases,
            activeDiseases = activeDiseases,
        )

        ExecutionBoundarySection()

        ExecutionRetroSection(
            retroCandidates = if (isRiskPriority) emptyList() else todayTasks.filter { it.status == TaskStatus.Todo },
            retroTaskId = reason.value,
            onSelect = { reason.value = it },
            onCommit = { task ->
                if (isRiskPriority) {
                    toast("安全提示优先：请先完成专业评估，暂不补记自动行动")
                } else {
                    // Records the task as done and retro, then clears the selection so the picker
                    // resets.
                    JourneyStore.checkIn(
                        taskId = task.id,
                        done = true,
                        retro = true,
                    )
                    reason.value = ""
                    toast("已补记：保留真实发生时间与提交时间，并带补记标志。")
                }
            },
        )

        // Diversion links are placed last, after the retro section.
        ExecutionDiversionSection(onNavigate)
    }
}
