package com.vellenex.app.domain

/**
 * Device presence derived from device bind states.
 *
 * - [statusLabel] "在线" when connected, "未连接" when bound but not connected,
 *   "未绑定" when none is bound.
 * - [hasAnyDevice] true whenever any device is bound.
 */
data class DevicePresence(
    val hasBound: Boolean,
    val isConnected: Boolean,
) {
    val statusLabel: String
        get() = when {
            isConnected -> "在线"
            hasBound -> "未连接"
            else -> "未绑定"
        }

    val hasAnyDevice: Boolean get() = hasBound
}

fun Iterable<DeviceRecord>.devicePresence(): DevicePresence {
    var bound = false
    var connected = false
    for (d in this) {
        when (d.state) {
            // BOUND counts as connected and also as bound, so isConnected here always implies
            // hasBound.
            BindState.BOUND -> { bound = true; connected = true }
            BindState.DISCONNECTED -> bound = true
            else -> {}
        }
    }
    // An empty list, or one with only other states, yields both false, labelled "未绑定".
    return DevicePresence(hasBound = bound, isConnected = connected)
}
