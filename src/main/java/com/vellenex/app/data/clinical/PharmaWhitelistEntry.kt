package com.vellenex.app.data.clinical

/** 合作药企与品种白名单条目。 */
data class PharmaWhitelistEntry(
    val id: String,
    /** 通用名 */
    val genericName: String,
    /** 商品名 */
    val brandName: String,
    val manufacturer: String,
    val note: String,
)
