/*
 * Stores twenty values, including three trailing ints, and re-runs todayTasksDetailSectionRestart
 * with them whenever it is invoked with a Composer and an Int.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composer
import com.vellenex.app.data.model.Task

/**
 * Field order here differs from the card-content wrapper: forecast follows onConfirmStep, and the
 * step and quick callbacks are interleaved.
 */
class TodayTasksDetailSectionLambda11(val `$task`: Task, val `$onComplete`: (Task) -> Unit, val `$timeWindowStatus`: String?, val `$steps`: List<String>, val `$effectSatisfied`: Boolean, val `$onTeach`: (Task) -> Unit, val `$sessionLabel`: String?, val `$onConfirmStep`: (String) -> Unit, val `$forecast`: String?, val `$onConfirmPartial`: (String) -> Unit, val `$quickLabel`: String?, val `$onStepSelected`: (String) -> Unit, val `$onDailyTarget`: () -> Unit, val `$onQuickConfirm`: (String) -> Unit, val `$stepLabels`: String?, val `$onStepCueFilter`: () -> Unit, val `$onQuickFeedback`: () -> Unit, val `$$changed`: Int, val `$$changed1`: Int, val `$$default`: Int) : Function2<Composer?, Int, Unit> {
  override fun invoke(p0: Composer?, p1: Int) {
    // Positional forwarding must match the callee's parameter list exactly. onConfirmStep,
    // onConfirmPartial, onStepSelected and onQuickConfirm are all (String) -> Unit, so a
    // misordered swap would type-check yet fire the wrong action.
    todayTasksDetailSectionRestart(`$task`,`$onComplete`,`$timeWindowStatus`,`$steps`,`$effectSatisfied`,`$onTeach`,`$sessionLabel`,`$onConfirmStep`,`$forecast`,`$onConfirmPartial`,`$quickLabel`,`$onStepSelected`,`$onDailyTarget`,`$onQuickConfirm`,`$stepLabels`,`$onStepCueFilter`,`$onQuickFeedback`,`$$changed`,`$$changed1`,`$$default`,p0,p1)
  }
}
