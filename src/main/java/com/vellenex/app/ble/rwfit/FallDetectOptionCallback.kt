/*
 * Reports the result of switching fall detection: success sends setDeviceOptionOk a message chosen
 * by on, and failure forwards errorCode to setDeviceOptionFail under key.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.callback.data.FallDetectCallback

/** 跌倒提醒回调 */
internal class FallDetectOptionCallback(
    private val on: Boolean,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : FallDetectCallback {
    override fun onSuccess() =
        setDeviceOptionOk(adapter, mac, key, "跌倒提醒已${if (on) "开启" else "关闭"}")
    /**
     * The Boolean the device returns is ignored, so the message always uses on.
     */
    override fun onResult(data: Boolean?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
