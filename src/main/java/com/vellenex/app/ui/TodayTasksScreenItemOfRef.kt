/*
 * Converts a Task to an RxItem through todayTasksScreenItemOf, reusing one captured primaryPathway
 * for every task.
 */
package com.vellenex.app.ui

import com.vellenex.app.data.model.Task
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

internal class TodayTasksScreenItemOfRef(private val `$primaryPathway`: String?) : Function1<Task, SteadyPrescriptionRegistry.RxItem> {
  /**
   * The captured pathway may be null and is handed on unchanged.
   */
  override fun invoke(task: Task): SteadyPrescriptionRegistry.RxItem = todayTasksScreenItemOf(`$primaryPathway`, task)
}
