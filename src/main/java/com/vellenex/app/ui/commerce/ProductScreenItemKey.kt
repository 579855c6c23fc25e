/*
 * Resolves a list index to its item's key using the supplied function.
 */
package com.vellenex.app.ui.commerce

class ProductScreenItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
