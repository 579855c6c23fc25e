/*
 * Orders clinical follow-ups by their done value through compareValues, ascending, with a null
 * value first.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.data.medical.ClinicalFollowUp
import java.util.Comparator
import kotlin.comparisons.compareValues

class A03HomeFollowUpsSectionDoneComparator : Comparator<ClinicalFollowUp> {
  override fun compare(o1: ClinicalFollowUp, o2: ClinicalFollowUp): Int = compareValues(o1.done, o2.done)
}
