/*
 * Turns a lazy-list index into the caller's key for the PackageTier at that position in items.
 */
package com.vellenex.app.ui.commerce

import com.vellenex.app.data.model.PackageTier

/**
 * [DiscoverScreen] 方案条列表的 key 槽位：按下标取方案后交给 [key]。
 */
internal class DiscoverTierKey(
    private val key: (PackageTier) -> Any,
    private val items: List<PackageTier>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
