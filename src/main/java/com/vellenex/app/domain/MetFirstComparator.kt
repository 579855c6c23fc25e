/*
 * Gives MET the key 0 and every other metric 1, so only MET-versus-other pairs compare unequal.
 */
package com.vellenex.app.domain

import kotlin.comparisons.compareValues

/** MET 排第一，其余保持原有顺序。 */
class MetFirstComparator : Comparator<Metric> {
    override fun compare(o1: Metric, o2: Metric): Int =
        compareValues(if (o1 == Metric.MET) 0 else 1, if (o2 == Metric.MET) 0 else 1)
}
