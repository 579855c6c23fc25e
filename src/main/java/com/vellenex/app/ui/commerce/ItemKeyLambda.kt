/*
 * Turns an item-based key function into an index-based one through items[index].
 */
package com.vellenex.app.ui.commerce

import kotlin.jvm.internal.Lambda

/** 按下标取列表项并计算其 key。 */
class ItemKeyLambda(
    val key: Function1<Any?, Any?>,
    val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
