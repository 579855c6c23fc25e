package com.vellenex.app.ui.commerce

/**
 * [DiscoverScreen] 方案条列表的默认 `contentType`：对任意条目返回 null 的单例。
 */
internal object DiscoverTierNullType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
