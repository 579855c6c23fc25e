/*
 * Holds at most one pending return target for an evidence-filling jump; mark sets it, consume
 * takes it, peek reads it and clear drops it.
 */
package com.vellenex.app.domain.theory

/**
 * 「补证据」跳转入口记录：记下返回的路由与要预聚焦的字段，
 * 返回时通过 [consume] 取走并清空。
 */
object GapReturnStore {
    /** 返回的目标路由。 */
    @Volatile var returnRoute: String? = null
        private set

    /** 预聚焦的字段 id。 */
    @Volatile var focusId: String? = null
        private set

    /** 预聚焦字段的标签。 */
    @Volatile var focusLabel: String? = null
        private set

    /**
     * All three fields are overwritten, so omitted focus values reset to null and a second mark
     * before consume replaces the first.
     */
    fun mark(returnRoute: String, focusId: String? = null, focusLabel: String? = null) {
        this.returnRoute = returnRoute
        this.focusId = focusId
        this.focusLabel = focusLabel
    }

    /** 取走并清空，返回 (returnRoute, focusId, focusLabel)。 */
    fun consume(): Triple<String?, String?, String?> {
        val r = returnRoute
        val f = focusId
        val l = focusLabel
        returnRoute = null; focusId = null; focusLabel = null
        return Triple(r, f, l)
    }

    /**
     * Unlike consume, leaves the values in place.
     */
    fun peek(): Triple<String?, String?, String?> = Triple(returnRoute, focusId, focusLabel)

    fun clear() { returnRoute = null; focusId = null; focusLabel = null }
}
