/*
 * Orders triples by their Double second component, highest first, by swapping the compared
 * arguments.
 */
package com.vellenex.app.domain.theory

class SteadyModelCombineSortedByDescending : Comparator<Triple<*, Double, *>> {
    override fun compare(left: Triple<*, Double, *>, right: Triple<*, Double, *>): Int = compareValues(right.second, left.second)
}
