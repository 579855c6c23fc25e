/*
 * Exposes an iterable of RxModality values as a Grouping keyed by each element itself.
 */
package com.vellenex.app.ui

import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

class TodayTasksScreenGroupingBy(private val `$this_groupingBy`: Iterable<SteadyPrescriptionRegistry.RxModality>) :
    Grouping<SteadyPrescriptionRegistry.RxModality, SteadyPrescriptionRegistry.RxModality> {
  /**
   * A fresh iterator is taken from the iterable on each call, so the grouping can be run more than
   * once.
   */
  override fun sourceIterator(): Iterator<SteadyPrescriptionRegistry.RxModality> = `$this_groupingBy`.iterator()

  /**
   * Identity key, so for example eachCount maps each modality to how often it appears.
   */
  override fun keyOf(element: SteadyPrescriptionRegistry.RxModality): SteadyPrescriptionRegistry.RxModality = element
}
