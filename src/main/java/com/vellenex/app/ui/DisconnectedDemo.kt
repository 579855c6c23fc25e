package com.vellenex.app.ui

/** 断联模式下的演示设备信息。 */
data class DisconnectedDemo(
    val id: String,
    val name: String,
    val vendor: String,
    val model: String,
    val battery: Int,
    val lastSyncHoursAgo: Int,
)
