package com.vellenex.app.domain.plan

import kotlin.comparisons.compareValues

// Orders gap rows by count, highest first.
class GapRowCountDescending : Comparator<PlanEngine.GapRow> {
    /**
     * b is compared before a, giving descending order. Equal counts return 0.
     */
    override fun compare(a: PlanEngine.GapRow, b: PlanEngine.GapRow): Int = compareValues<Int>(b.count, a.count)
}
