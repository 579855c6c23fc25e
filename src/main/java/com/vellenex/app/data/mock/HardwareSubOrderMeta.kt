package com.vellenex.app.data.mock

/** 硬件子订单信息 */
data class HardwareSubOrderMeta(val subOrderId: String, val deviceName: String, val serialNo: String, val activatedAt: String, val warrantyUntil: String, val warrantyNote: String)
