/*
 * Orders map entries by their accumulator's score, highest first, because the compared arguments
 * are swapped in compareValues.
 */
package com.vellenex.app.domain.theory

class SteadyModelMethodAdviceSortedByDescending : Comparator<Map.Entry<*, SteadyModelMethodAdviceAcc>> {
    override fun compare(left: Map.Entry<*, SteadyModelMethodAdviceAcc>, right: Map.Entry<*, SteadyModelMethodAdviceAcc>): Int = compareValues(right.value.score, left.value.score)
}
