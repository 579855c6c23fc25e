/*
 * Orders sport records newest first by start time in epoch seconds.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.ble.SportRecordItem

class SportRecordDescendingComparator : Comparator<SportRecordItem> {
    override fun compare(a: SportRecordItem, b: SportRecordItem): Int = compareValues(b.startEpochSec, a.startEpochSec)
}
