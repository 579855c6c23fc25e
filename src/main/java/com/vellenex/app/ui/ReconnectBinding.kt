/*
 * Reconnects the device with the given MAC, then clears the binding MAC.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.MutableState
import com.vellenex.app.domain.DeviceDomain

/** 重连指定设备，并清除正在绑定的 MAC。 */
internal suspend fun reconnectBinding(domain: DeviceDomain, mac: String, bindingMac: MutableState<String?>) {
    domain.reconnect(mac)
    // Runs only after reconnect returns.
    bindingMac.value = null
}
