package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 旅程同步摘要
 *
 * 参数：
 * - revision：服务端 revision，缺省为 0。
 * - cursor / next_cursor：拉取锚点，缺省为 null。
 * - complete：是否完整，缺省为 true。
 * - mode：同步模式，缺省为 "full"。
 * - recovered：缺省为 false。
 */
data class JourneySyncDto(
    val revision: Long = 0L,
    val cursor: String? = null,
    @SerializedName("next_cursor")
    val nextCursor: String? = null,
    val complete: Boolean = true,
    val mode: String = "full",
    val recovered: Boolean = false
)
