/*
 * Turns a content-type function over items into a lookup by index, which must be within items.
 */
package com.vellenex.app.ui.commerce

private class CategoryItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
