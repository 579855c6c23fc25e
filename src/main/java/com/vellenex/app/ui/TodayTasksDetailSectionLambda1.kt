/*
 * Holds fourteen values and replays them through taskDetailBodyEarlyRestart as a single callable
 * that takes a Composer and an Int. The caller's values are fixed when the instance is built, and
 * each invoke passes the same set again.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composer
import com.vellenex.app.data.model.Task

class TodayTasksDetailSectionLambda1(val `$task`: Task, val `$steps`: List<String>, val `$effectSatisfied`: Boolean, val `$onTeach`: (Task) -> Unit, val `$sessionLabel`: String?, val `$onConfirmStep`: (String) -> Unit, val `$onDailyTarget`: () -> Unit, val `$onConfirmPartial`: (String) -> Unit, val `$onStepCueFilter`: () -> Unit, val `$forecast`: String?, val `$onQuickFeedback`: () -> Unit, val `$$changed`: Int, val `$$changed1`: Int, val `$$default`: Int) : Function2<Composer?, Int, Unit> {
  override fun invoke(p0: Composer?, p1: Int) {
    // Arguments go in the class's declared order, followed by the two invoke arguments. Several
    // fields share a type, so swapping two same-typed ones would still compile but route the wrong
    // callback.
    taskDetailBodyEarlyRestart(`$task`,`$steps`,`$effectSatisfied`,`$onTeach`,`$sessionLabel`,`$onConfirmStep`,`$onDailyTarget`,`$onConfirmPartial`,`$onStepCueFilter`,`$forecast`,`$onQuickFeedback`,`$$changed`,`$$changed1`,`$$default`,p0,p1)
  }
}
