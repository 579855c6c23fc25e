/*
 * Orders follow-up tasks by their done flag, so unfinished tasks (false) sort before finished ones
 * (true).
 */
package com.vellenex.app.ui.home

import com.vellenex.app.data.medical.ClinicalFollowUp

internal class A03HomeFollowUpDoneComparator : Comparator<ClinicalFollowUp> {
    override fun compare(a: ClinicalFollowUp, b: ClinicalFollowUp): Int {
        return compareValues(a.done, b.done)
    }
}
