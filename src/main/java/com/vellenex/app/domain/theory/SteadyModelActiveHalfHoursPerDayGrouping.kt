/*
 * Adapts an iterable of string–long pairs into a lazy Kotlin Grouping keyed by each pair's first
 * component.
 */
package com.vellenex.app.domain.theory

class SteadyModelActiveHalfHoursPerDayGrouping(private val thisGroupingBy: Iterable<Pair<String, Long>>) : Grouping<Pair<String, Long>, String> {
    override fun keyOf(element: Pair<String, Long>): String {
		return element.first
	}
    override fun sourceIterator(): Iterator<Pair<String, Long>> {
		return thisGroupingBy.iterator()
	}
}
