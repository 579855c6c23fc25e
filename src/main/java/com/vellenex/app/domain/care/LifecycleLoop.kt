/*
 * Turns a subject's journey records, device list and caller-supplied counts into eight yes/no step
 * signals, then picks the current lifecycle step and its call-to-action text. inputOf filters the
 * journey by subjectId and must run before resolve, which only reads the resulting
 * LifecycleLoopInput. Neither function keeps state.
 */
package com.vellenex.app.domain.care

import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.theory.SteadyStages

/**
 * 纯函数：由链上事实 + UI 已解析信号 → [LifecycleLoopSnapshot]。
 */
object LifecycleLoop {
    /**
     * loggedIn defaults to a non-blank subjectId; focusDiseaseCount, followUpCount and steadyStage
     * come from the caller and can light steps that journey records alone would not.
     */
    fun inputOf(
        journey: JourneyState,
        subjectId: String,
        devices: List<DeviceRecord>,
        focusDiseaseCount: Int,
        loggedIn: Boolean = subjectId.isNotBlank(),
        followUpCount: Int = 0,
        steadyStage: String? = null,
    ): LifecycleLoopInput {
        val subjectGoals = journey.goals.any { it.subjectId == subjectId }
        val subjectOnboarding = journey.onboarding.any { it.subjectId == subjectId }
        val subjectEvidence = journey.evidence.any { it.subjectId == subjectId }
        // Only instances whose status is exactly "active" count as a plan.
        val activeInstances = journey.instances.filter {
            it.subjectId == subjectId && it.status == "active"
        }
        val hasPlan = activeInstances.isNotEmpty()
        // Tasks belong to the subject through their package instance, whatever that instance's
        // status; a task whose instance id matches no instance is dropped.
        val tasks = journey.tasks.filter { task ->
            journey.instances.firstOrNull { it.id == task.packageInstanceId }?.subjectId == subjectId
        }
        val hasPlanOrFocus = hasPlan || focusDiseaseCount > 0
        val hasExecute = tasks.any {
            it.status == TaskStatus.Done || it.status == TaskStatus.Todo || it.status == TaskStatus.Skipped
        }
        val hasReview = journey.cases.any { it.subjectId == subjectId && it.stage.isNotBlank() } ||
            followUpCount > 0 || SteadyStages.indexOf(steadyStage) >= 3
        val hasBoundDevice = devices.any { it.state == BindState.BOUND }
        val hasMember = activeInstances.any { it.planSource == "Purchased" || it.planSource == "DoctorOrder" } ||
            journey.entitlements.any { it.subjectId == subjectId } ||
            journey.subOrders.any { it.subjectId == subjectId }
        // Long-term is met by a steady stage index of 4 or more, or by a bound device together
        // with execution and review signals.
        val hasLongtermSignal = SteadyStages.indexOf(steadyStage) >= 4 || (hasBoundDevice && hasExecute && hasReview)
        return LifecycleLoopInput(
            loggedIn = loggedIn,
            hasGoalOrOnboarding = subjectGoals || subjectOnboarding || subjectEvidence,
            hasFocusOrPlan = hasPlanOrFocus,
            hasExecutionSignal = hasExecute,
            hasReviewSignal = hasReview,
            hasBoundDevice = hasBoundDevice,
            hasMemberOrPackage = hasMember,
            hasLongtermSignal = hasLongtermSignal,
        )
    }

    /** 8 步推导：第一个未满足信号的步骤标为 current，全满则停在 LONGTERM。 */
    fun resolve(input: LifecycleLoopInput): LifecycleLoopSnapshot {
        val signals = listOf(
            LifecycleStep.ACQUIRE to input.loggedIn,
            LifecycleStep.ASSESS to input.hasGoalOrOnboarding,
            LifecycleStep.PLAN to input.hasFocusOrPlan,
            LifecycleStep.EXECUTE to input.hasExecutionSignal,
            LifecycleStep.REVIEW to input.hasReviewSignal,
            LifecycleStep.MONITOR to input.hasBoundDevice,
            LifecycleStep.MEMBER to input.hasMemberOrPackage,
            LifecycleStep.LONGTERM to input.hasLongtermSignal,
        )
        // Each step is judged on its own signal, so completed can include steps after current:
        // logged in, no goal and a plan present give completed {ACQUIRE, PLAN} and current ASSESS.
        val completed = signals.filter { it.second }.map { it.first }.toSet()
        // When all eight signals are true there is no gap, so current falls back to LONGTERM,
        // which is then also in completed.
        val current = signals.firstOrNull { !it.second }?.first ?: LifecycleStep.LONGTERM
        return LifecycleLoopSnapshot(
            completed = completed,
            current = current,
            nextCta = when (current) {
                LifecycleStep.ACQUIRE -> "了解安康坊"
                LifecycleStep.ASSESS -> "去建档评估"
                LifecycleStep.PLAN -> "关注病种并启动自管"
                LifecycleStep.EXECUTE -> "去做今日必做"
                LifecycleStep.REVIEW -> "去阶段复盘"
                LifecycleStep.MONITOR -> "绑定戒指开始监测"
                LifecycleStep.MEMBER -> "查看改善套餐（可选）"
                LifecycleStep.LONGTERM -> "查看长期改善跟踪"
            },
        )
    }
}
