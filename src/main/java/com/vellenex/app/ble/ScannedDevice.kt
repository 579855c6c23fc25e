package com.vellenex.app.ble

/** A band spotted during a scan. */
data class ScannedDevice(
    val mac: String,
    val name: String,
    val vendor: String,
    val model: String?,
    val rssi: Int,
    /** The firmware build string, or null when unknown. */
    val firmware: String? = null
)
