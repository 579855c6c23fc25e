/*
 * Mutable accumulator: score can be reassigned, actions keeps order and duplicates, and stop drops
 * duplicates.
 */
package com.vellenex.app.domain.theory

data class SteadyModelMethodAdviceAcc(
    var score: Double = 0.0,
    val actions: MutableList<String> = mutableListOf(),
    val stop: MutableSet<String> = mutableSetOf(),
) {
    /**
     * Prints under the short name Acc instead of the class name.
     */
    override fun toString(): String = "Acc(score=$score, actions=$actions, stop=$stop)"
}
