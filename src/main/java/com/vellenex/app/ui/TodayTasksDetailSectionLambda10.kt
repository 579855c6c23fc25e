/*
 * Wraps seventeen values into a callable over a ColumnScope, a Composer and an Int, and forwards
 * all of them to todayTasksDetailSectionCardContent. No change or default ints are stored here,
 * unlike the restart wrappers.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.vellenex.app.data.model.Task

class TodayTasksDetailSectionLambda10(val `$task`: Task, val `$onComplete`: (Task) -> Unit, val `$timeWindowStatus`: String?, val `$steps`: List<String>, val `$effectSatisfied`: Boolean, val `$onTeach`: (Task) -> Unit, val `$sessionLabel`: String?, val `$onConfirmStep`: (String) -> Unit, val `$onDailyTarget`: () -> Unit, val `$onConfirmPartial`: (String) -> Unit, val `$onStepCueFilter`: () -> Unit, val `$forecast`: String?, val `$onQuickFeedback`: () -> Unit, val `$quickLabel`: String?, val `$onStepSelected`: (String) -> Unit, val `$stepLabels`: String?, val `$onQuickConfirm`: (String) -> Unit) : Function3<ColumnScope?, Composer?, Int, Unit> {
  override fun invoke(p0: ColumnScope?, p1: Composer?, p2: Int) {
    // The captured values are passed in declared order, then the three invoke arguments. The
    // nullable ColumnScope is handed on unchecked, so any null handling belongs to the callee.
    todayTasksDetailSectionCardContent(`$task`,`$onComplete`,`$timeWindowStatus`,`$steps`,`$effectSatisfied`,`$onTeach`,`$sessionLabel`,`$onConfirmStep`,`$onDailyTarget`,`$onConfirmPartial`,`$onStepCueFilter`,`$forecast`,`$onQuickFeedback`,`$quickLabel`,`$onStepSelected`,`$stepLabels`,`$onQuickConfirm`,p0,p1,p2)
  }
}
