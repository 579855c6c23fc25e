/*
 * Reports the outcome of setting the device's 12- or 24-hour time format to RwfitAdapter, tagged
 * with the given key.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.callback.status.CustomStatusCallback

class DeviceOptionTimeFormatCallback(
    private val twelve: Boolean,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : CustomStatusCallback {
    /**
     * The success text names the format chosen by twelve.
     */
    override fun onSuccess() =
        adapter.setDeviceOptionOk(mac, key, "时间格式已设为${if (twelve) "12 小时" else "24 小时"}")
    /**
     * The failure path passes only key and the error code, not mac.
     */
    override fun onFail(errorCode: Int) = adapter.setDeviceOptionFail(key, errorCode)
}
