package com.vellenex.app.ui.health

import com.vellenex.app.ServiceLocator
import com.vellenex.app.domain.DeviceRecord

/**
 * Unbinds the device by its MAC through the locator's domain and reports the outcome through the
 * toast callback.
 */
private suspend fun unbindBracelet(locator: ServiceLocator, device: DeviceRecord, toast: (String) -> Unit) {
    // The failure message uses the error's text, or a fixed fallback when that text is null.
    locator.domain.unbind(device.mac).onSuccess { toast("\u5df2\u89e3\u7ed1 ${device.mac}") }
        .onFailure { toast("\u89e3\u7ed1\u5931\u8d25\uff1a${it.message ?: "\u8bf7\u7a0d\u540e\u91cd\u8bd5"}") }
}
