/*
 * Key function that ignores its item and always returns null.
 */
package com.vellenex.app.ui.commerce

import kotlin.jvm.internal.Lambda

object DefaultItemKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
