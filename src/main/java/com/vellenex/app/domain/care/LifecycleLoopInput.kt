package com.vellenex.app.domain.care

/** 由 [LifecycleLoop.inputOf] 从链与 UI 信号派生的八步信号。 */
data class LifecycleLoopInput(
    val loggedIn: Boolean,
    val hasGoalOrOnboarding: Boolean,
    val hasFocusOrPlan: Boolean,
    val hasExecutionSignal: Boolean,
    val hasReviewSignal: Boolean,
    val hasBoundDevice: Boolean,
    val hasMemberOrPackage: Boolean,
    val hasLongtermSignal: Boolean,
)
