package com.vellenex.app.data.support

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 「消息」未读数 badge。
 *
 * 进程内热值（非持久）：冷启动为 0，由调用方通过 [publish] 写入。
 */
internal object MessageBadgeStore {

    private val _count = MutableStateFlow(0)

    /** 未读条数（≥0）。 */
    val count: StateFlow<Int> = _count.asStateFlow()

    fun publish(value: Int) {
        _count.value = value.coerceAtLeast(0)
    }

    fun clear() = publish(0)
}
