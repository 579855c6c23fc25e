/*
 * Turns a lazy-list index into the caller's key for the pair at that position, so keys follow the
 * item.
 */
package com.vellenex.app.ui.commerce

/**
 * [DiscoverScreen] 类目列表的 key 槽位：按下标取条目后交给 [key]。
 */
internal class DiscoverCategoryKey(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
