/*
 * Turns a lazy-list index into the caller's content type for the sort pair at that index.
 */
package com.vellenex.app.ui.commerce

/**
 * [DiscoverScreen] 排序列表的 `contentType` 槽位：按下标取条目后交给 [contentType]。
 */
internal class DiscoverSortType(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
