/*
 * Reports the result of setting the alarm vibration count: success sends a message containing
 * count to setDeviceOptionOk under key, and failure forwards errorCode to setDeviceOptionFail.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.callback.data.AlarmVibrationDurationCallback

internal class AlarmVibrationOptionCallback(
    private val count: Int,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : AlarmVibrationDurationCallback {
    override fun onSuccess() =
        setDeviceOptionOk(adapter, mac, key, "闹钟振动次数已设为 $count")
    /**
     * Any payload the device returns is ignored, so the message always uses count.
     */
    override fun onResult(data: Int?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
