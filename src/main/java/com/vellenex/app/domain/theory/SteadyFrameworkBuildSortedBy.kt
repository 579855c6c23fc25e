/*
 * Orders map entries by their String key in ascending order, using compareValues.
 */
package com.vellenex.app.domain.theory

class SteadyFrameworkBuildSortedBy : Comparator<Map.Entry<String, *>> {
    override fun compare(left: Map.Entry<String, *>, right: Map.Entry<String, *>): Int = compareValues(left.key, right.key)
}
