/*
 * Turns nine captured values into a no-argument action that calls todayTasksDetailSectionOnClick.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.MutableState
import com.vellenex.app.data.model.Task

class TodayTasksDetailSectionLambda5(val `$task`: Task, val `$effectSatisfied`: Boolean, val `$sessionLabel`: String?, val `$onComplete`: (Task) -> Unit, val `$onTeach`: (Task) -> Unit, val `$onStepCueFilter`: () -> Unit, val `$onConfirmPartial`: (String) -> Unit, val `$partialState`: MutableState<StepState>, val `$partialStatus`: MutableState<String>) : Function0<Unit> {
  override fun invoke() {
    // The two MutableState holders are passed themselves, not their current values, so the callee
    // reads and writes live state at click time.
    todayTasksDetailSectionOnClick(`$task`,`$effectSatisfied`,`$sessionLabel`,`$onComplete`,`$onTeach`,`$onStepCueFilter`,`$onConfirmPartial`,`$partialState`,`$partialStatus`)
  }
}
