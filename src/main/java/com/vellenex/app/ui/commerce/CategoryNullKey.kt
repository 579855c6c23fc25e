/*
 * Key function that ignores its argument and always returns null.
 */
package com.vellenex.app.ui.commerce

private object CategoryNullKey : (Any) -> Nothing? {
    override fun invoke(p1: Any) = null
}
