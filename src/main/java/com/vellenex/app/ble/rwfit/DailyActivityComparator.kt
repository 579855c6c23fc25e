/*
 * Sorts items ascending by their ActivitySlot at value.
 */
package com.vellenex.app.ble.rwfit

import com.vellenex.app.domain.ActivitySlot

class DailyActivityComparator<T> : Comparator<T> {
    /**
     * Both arguments are cast, so any non-ActivitySlot item throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as ActivitySlot).at, (b as ActivitySlot).at)
}
