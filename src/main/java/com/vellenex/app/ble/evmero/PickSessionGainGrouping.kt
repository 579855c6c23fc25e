/*
 * Groups integers by their own value, so eachCount() on [3, 3, 5] gives {3=2, 5=1}.
 */
package com.vellenex.app.ble.evmero

import kotlin.collections.Grouping

/**
 * pickSessionGain 中按整数值本身分组的 Grouping。
 */
internal class PickSessionGainGrouping(private val source: Iterable<Int>) : Grouping<Int, Int> {
    override fun sourceIterator(): Iterator<Int> = source.iterator()
    override fun keyOf(element: Int): Int = element
}
