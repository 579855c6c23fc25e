/*
 * Orders DailyActivity by ascending date; compareValues places null dates before non-null ones.
 */
package com.vellenex.app.domain

import kotlin.comparisons.compareValues

/** 按日期升序比较每日活动。 */
private class DailyActivityDateComparator : Comparator<DailyActivity> {
    override fun compare(a: DailyActivity, b: DailyActivity): Int = compareValues(a.date, b.date)
}
