/*
 * Reports the result of lighting or blanking the screen: success sends setDeviceOptionOk a message
 * chosen by on, and failure forwards errorCode to setDeviceOptionFail.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.callback.data.ScreenStatusCallback

internal class ScreenStatusOptionCallback(
    private val on: Boolean,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : ScreenStatusCallback {
    override fun onSuccess() =
        setDeviceOptionOk(adapter, mac, key, "屏幕已${if (on) "点亮" else "熄灭"}")
    /**
     * The device's Boolean reply is unused, so the text reflects the requested on.
     */
    override fun onResult(data: Boolean?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
