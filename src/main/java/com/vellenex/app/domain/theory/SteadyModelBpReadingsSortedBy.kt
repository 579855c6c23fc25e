/*
 * Orders points by millis in ascending order, so the earliest reading comes first.
 */
package com.vellenex.app.domain.theory

class SteadyModelBpReadingsSortedBy : Comparator<SteadyModel.Point> {
    override fun compare(left: SteadyModel.Point, right: SteadyModel.Point): Int = compareValues(left.millis, right.millis)
}
