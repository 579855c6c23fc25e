/*
 * Shows goal choices for the current subject, reading the subject id from SubjectSession and
 * journey data from JourneyStore as Compose state. Each time the subject changes or reloadTick
 * changes, the stored goal is read again and loading stays on for 300 ms. Tapping a ready goal
 * toggles it: selecting saves it through JourneyStore and can create a self plan with today's
 * tasks, while deselecting clears the saved goal. Confirming the rhinitis sheet resets journey and
 * medical data and marks rhinitis as selected.
 */
package com.vellenex.app.ui.goal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import kotlinx.coroutines.delay

/**
 * A-04 目标页：选择健康目标。
 *
 * 家人模式下额外展示家人提示；最近阅读的知识作为目标来源展示；
 * 鼻炎重置确认通过底部弹层完成。
 */
@Composable
fun A04GoalScreen(
    onBack: () -> Unit,
    onNavigate: (route: String) -> Unit,
) {
    val currentId by SubjectSession.currentId.collectAsState()
    val storeState by JourneyStore.state.collectAsState()
    // If no profile matches currentId, SubjectSession.current is used instead.
    val current = SubjectSession.profiles.firstOrNull { it.id == currentId }
        ?: SubjectSession.current
    val isFamily = current.relation == SubjectRelation.Family

    var loading by remember { mutableStateOf(true) }
    var reloadTick by remember { mutableStateOf(0) }
    // Keyed on currentId, so switching subjects rebuilds the selection from that subject's saved
    // goal instead of keeping the previous one.
    var selected by remember(currentId) {
        mutableStateOf(JourneyStore.goalFor(currentId)?.goalId)
    }
    var showRhinitisSheet by remember { mutableStateOf(false) }

    // The selection is read again here so that a reload also picks up changes made to the goal in
    // JourneyStore.
    LaunchedEffect(reloadTick, currentId) {
        loading = true
        selected = JourneyStore.goalFor(currentId)?.goalId
        delay(300)
        loading = false
    }

    FsScaffold(
        header = {
            A04GoalHeaderSection(onBack, onNavigate)
        },
        loading = loading,
    ) {
        if (isFamily) {
            A04GoalFamilyNoticeSection(onNavigate)
        }
        // Picks this subject's most recent knowledge read by atMillis; with none, a null title is
        // passed.
        val activeTabItem = storeState.knowledgeReads
            .filter { it.subjectId == currentId }
            .maxByOrNull { it.atMillis }
        A04GoalSourceSection(activeTabItem?.title)
        A04GoalGridSection(
            selectedGoalId = selected,
            onGoalClick = { selectedGoal ->
                if (selectedGoal.ready) {
                    // 重选鼻炎目标时的重置确认弹层当前不从这里打开
                    if (selectedGoal.id == "rhinitis" && selected == "rhinitis" && false) {
                        showRhinitisSheet = true
                    }
                    // 再次点击已选目标即取消选择
                    val nextGoalId = if (selected == selectedGoal.id) null else selectedGoal.id
                    selected = nextGoalId
                    if (nextGoalId != null) {
                        JourneyStore.selectGoal(
                            currentId,
                            current.name,
                            selectedGoal.id,
                            selectedGoal.title,
                            selectedGoal.pathwayId
                        )
                        val conditionId = selectedGoal.conditionId
                        // A self plan is created only for a non-blank, focused condition when
                        // there is no active self plan and no active instance for either the
                        // condition or the goal's pathway.
                        if (!conditionId.isNullOrBlank() &&
                            DiseaseFocusStore.isFocused(conditionId) &&
                            !JourneyStore.hasActiveSelfPlan(currentId, conditionId) &&
                            JourneyStore.activeInstanceFor(currentId, conditionId) == null &&
                            JourneyStore.activeInstanceFor(currentId, selectedGoal.pathwayId) == null
                        ) {
                            JourneyStore.ensureSelfPlan(currentId, conditionId)
                            // Runs only after ensureSelfPlan, within the same gate.
                            JourneyStore.ensureTodayTasks(currentId, false)
                        }
                    } else {
                        JourneyStore.clearGoal(currentId)
                    }
                }
            }
        )
        // Null when nothing is selected or no goal has that id; A04GoalContinueSection receives it
        // unchanged.
        val selectedGoal = goals.find { goalItem -> goalItem.id == selected }
        A04GoalContinueSection(selectedGoal, onNavigate)
        A04GoalFoundationNoticeSection(onNavigate)
        A04GoalEntrySection(onNavigate)
        A04GoalUpcomingSection(onNavigate)
        A04GoalMainLineSection(onNavigate)
    }

    // The sheet sits outside the scaffold. Confirm resets JourneyStore and MedicalStore before
    // setting rhinitis as selected.
    A04GoalRhinitisSheet(
        visible = showRhinitisSheet,
        onClose = { showRhinitisSheet = false },
        onConfirm = {
            JourneyStore.resetForRhinitis(currentId, current.name)
            MedicalStore.clearForRhinitis()
            selected = "rhinitis"
            showRhinitisSheet = false
        }
    )
}
