package com.vellenex.app.ui.address

/**
 * 收货地址草稿。
 */
data class AddressDraft(
    val id: String,
    val subjectId: String,
    val label: String = "家",
    val receiver: String = "",
    val phone: String = "",
    val region: String = "",
    val detail: String = "",
    val isDefault: Boolean = false,
    val proxyOn: Boolean = false,
    val proxyName: String = "",
    val proxyPhone: String = "",
    val proxyRelation: String = "前台",
)
