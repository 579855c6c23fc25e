/*
 * Orders ActivitySlot values by at, earliest first; equal times compare as 0, so a stable sort
 * keeps their input order.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.domain.ActivitySlot
import kotlin.comparisons.compareValues

/**
 * ActivitySlot 按时间升序比较器。
 */
internal class ActivitySlotAtComparator : Comparator<ActivitySlot> {
    override fun compare(o1: ActivitySlot, o2: ActivitySlot): Int = compareValues(o1.at, o2.at)
}
