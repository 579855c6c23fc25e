/*
 * Orders DailyActivity values by date ascending via compareValues, so sorting yields the oldest
 * day first; equal dates compare as 0.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.domain.DailyActivity
import kotlin.comparisons.compareValues

/**
 * DailyActivity 按日期升序比较器。
 */
internal class DailyActivityDateComparator : Comparator<DailyActivity> {
    override fun compare(o1: DailyActivity, o2: DailyActivity): Int =
        compareValues(o1.date, o2.date)
}
