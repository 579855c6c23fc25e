/*
 * Turns a lazy-list index into the caller's content type for the PackageTier at that position in
 * items.
 */
package com.vellenex.app.ui.commerce

import com.vellenex.app.data.model.PackageTier

/**
 * [DiscoverScreen] 方案条列表的 `contentType` 槽位：按下标取方案后交给 [contentType]。
 */
internal class DiscoverTierType(
    private val contentType: (PackageTier) -> Any?,
    private val items: List<PackageTier>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
