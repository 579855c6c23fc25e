/*
 * Swapping the arguments to compareValues sorts later observedAt first, so a 10:05 reading
 * precedes a 10:00 one.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.domain.EcgReading
import kotlin.comparisons.compareValues

/**
 * EcgReading 按观测时间降序比较器。
 */
internal class EcgObservedAtDescendingComparator : Comparator<EcgReading> {
    override fun compare(o1: EcgReading, o2: EcgReading): Int =
        compareValues(o2.observedAt, o1.observedAt)
}
