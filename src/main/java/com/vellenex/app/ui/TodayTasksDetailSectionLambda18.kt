/*
 * Keeps the same fourteen values as the early-restart wrapper but sends them to
 * taskDetailBodyRestart. Each invoke appends its Composer and Int after the stored fields.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composer
import com.vellenex.app.data.model.Task

class TodayTasksDetailSectionLambda18(val `$task`: Task, val `$steps`: List<String>, val `$effectSatisfied`: Boolean, val `$onTeach`: (Task) -> Unit, val `$sessionLabel`: String?, val `$onConfirmStep`: (String) -> Unit, val `$onDailyTarget`: () -> Unit, val `$onConfirmPartial`: (String) -> Unit, val `$onStepCueFilter`: () -> Unit, val `$forecast`: String?, val `$onQuickFeedback`: () -> Unit, val `$$changed`: Int, val `$$changed1`: Int, val `$$default`: Int) : Function2<Composer?, Int, Unit> {
  override fun invoke(p0: Composer?, p1: Int) {
    // The three trailing ints are passed before the invoke arguments, so their position must match
    // taskDetailBodyRestart's parameter list.
    taskDetailBodyRestart(`$task`,`$steps`,`$effectSatisfied`,`$onTeach`,`$sessionLabel`,`$onConfirmStep`,`$onDailyTarget`,`$onConfirmPartial`,`$onStepCueFilter`,`$forecast`,`$onQuickFeedback`,`$$changed`,`$$changed1`,`$$default`,p0,p1)
  }
}
