package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/** 空的脚手架内容。 */
internal val scaffoldSlot: @Composable (ColumnScope.() -> Unit) = {
}

/** 「整体失序」纯展示标签。 */
internal val chipOverallSlot: @Composable (() -> Unit) = {
    FsChip(text = "整体失序", tone = FsTone.Gold, selected = true)
}

/** 分区卡中的病种说明。 */
internal val sectionCardHintSlot: @Composable (ColumnScope.() -> Unit) = {
    Text(
        text = "系统不会自动猜病种。先从病种库确认本人关注方向，或继续整体稳态观察。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.58f),
    )
}

/**
 * 首页（app/home）：今日判断、今日必做、近 7 天执行与下一步。
 * 判断由 [homeVerdictOf] 从当前对象的理论快照与戒指样本得出；任务来自 JourneyStore。
 */
@Composable
fun A03HomeScreen(onNavigate: (String) -> Unit) {
    val currentId by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    val evidence = journey.evidence.filter { it.subjectId == currentId }
    val snapshot = TheorySnapshotFactory.build(currentId, journey, metrics, evidence)
    val sleepPoints = metrics["sleep_summary"].orEmpty().filter { it.value > 0 }.sortedBy { it.observedAtMillis }
    val hrPoints = metrics["hr"].orEmpty().filter { it.value > 0 }.sortedBy { it.observedAtMillis }
    // 近 3 次 vs 前 3 次；不足 6 个点时不算变化。
    fun delta(points: List<SampleEntity>): Int =
        if (points.size < 6) 0 else (avgOf(points.takeLast(3)) - avgOf(points.dropLast(3).takeLast(3))).toInt()
    val availableDomains = snapshot.domains.count { it.availableCount > 0 }
    val verdict = homeVerdictOf(snapshot, sleepPoints.size, hrPoints.size, delta(sleepPoints), delta(hrPoints), availableDomains)

    val taskState = homeTodayTaskState(JourneyStore.todayTasks(currentId), journey.tasks, "derived-", null)
    val activeIds = JourneyStore.activeInstances(currentId).map { it.id }.toSet()
    val week = weekAdherenceOf(journey.tasks, activeIds, System.currentTimeMillis())
    var expanded by remember { mutableStateOf(false) }

    FsScaffold(title = "今日") {
        TodayFocusHero(
            headline = verdict.headline,
            sentence = verdict.sentence,
            confidence = verdict.confidence,
            verdict = verdict.verdict,
            tone = verdict.tone,
            recordCount = evidence.size,
            onNavigate = onNavigate,
        )
        A03HomeTodayTasksSection(
            requiredTasks = taskState.requiredTasks,
            completedCount = taskState.requiredDone,
            hasPriority = taskState.lowAdherence,
            pendingRequired = taskState.pendingRequired,
            isExpanded = expanded,
            onShowAllTodayTasksChange = { expanded = it },
            block = null,
            onNavigate = onNavigate,
            onToggleTask = { t -> JourneyStore.checkIn(t.id, done = t.status != TaskStatus.Done) },
        )
        A03HomeWeekAdherenceSection(week)
        HomeNextSteps(
            missingCount = snapshot.missingDomains.size,
            stageLabel = snapshot.steadyStage ?: "当前阶段",
            onNavigate = onNavigate,
        )
        A03HomeFooterNote()
    }
}
