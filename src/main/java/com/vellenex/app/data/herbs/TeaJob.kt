/*
 * Models one decoction or granule order and derives Chinese display labels for its fulfillment
 * mode, status and creation time.
 */
package com.vellenex.app.data.herbs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 代煎/配方颗粒交易。
 */
data class TeaJob(
    val id: String = "",
    val skuId: String = "",
    val skuName: String = "",
    val fulfill: String = "decoction",
    val snapshot: String = "",
    val priceFen: Int = 0,
    val status: String = "pending_review",
    val rejectReason: String = "",
    val createdAt: Long = 0L
) {
    /**
     * Any fulfill value other than "granule" shows as decoction.
     */
    val fulfillLabel: String
        get() = if (fulfill == "granule") "配方颗粒" else "代煎"
    /**
     * Unknown status codes display unchanged.
     */
    val statusLabel: String
        get() = when (status) {
            "dispensing" -> "调配中"
            "rejected" -> "已退回"
            "released" -> "已放行"
            "reviewed" -> "已审方"
            "decocting" -> "代煎中"
            "pending_review" -> "待审方"
            else -> status
        }
    /**
     * createdAt is read as epoch milliseconds in the device time zone.
     */
    val createdLabel: String
        get() = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(createdAt))
}
