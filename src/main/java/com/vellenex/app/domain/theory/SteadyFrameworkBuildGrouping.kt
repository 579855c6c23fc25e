/*
 * Adapts an indicator iterable into a lazy Kotlin Grouping keyed by each indicator's group, with a
 * null group forming its own key.
 */
package com.vellenex.app.domain.theory

class SteadyFrameworkBuildGrouping(private val thisGroupingBy: Iterable<SteadyModel.Indicator>) : Grouping<SteadyModel.Indicator, Any?> {
    override fun keyOf(element: SteadyModel.Indicator): Any? {
		return element.group
	}
    override fun sourceIterator(): Iterator<SteadyModel.Indicator> {
		return thisGroupingBy.iterator()
	}
}
