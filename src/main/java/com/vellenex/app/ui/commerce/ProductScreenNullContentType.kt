/*
 * Content-type function that returns null for every item.
 */
package com.vellenex.app.ui.commerce

object ProductScreenNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Nothing? = null
}
