/*
 * Reports the result of setting the vibration interval: success sends setDeviceOptionOk a message
 * with interval in milliseconds, and failure forwards errorCode to setDeviceOptionFail under key.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.VibrationIntervalBean
import com.example.blesdk.callback.data.VibrationIntervalCallback

internal class VibrationIntervalOptionCallback(
    private val interval: Int,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : VibrationIntervalCallback {
    override fun onSuccess() =
        setDeviceOptionOk(adapter, mac, key, "振动间隔已设为 ${interval}ms")
    /**
     * The returned interval bean is ignored, so the message always shows the requested interval.
     */
    override fun onResult(data: VibrationIntervalBean?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
