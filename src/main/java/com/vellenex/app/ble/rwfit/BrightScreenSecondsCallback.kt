/*
 * Reports the result of setting the screen-on duration: success sends setDeviceOptionOk a message
 * with seconds, for example 15 becomes "15s", and failure forwards errorCode to
 * setDeviceOptionFail.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.BrightScreenTimeBean
import com.example.blesdk.callback.data.BrightTimeCallback

/** 亮屏时长回调 */
internal class BrightScreenSecondsCallback(
    private val seconds: Int,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : BrightTimeCallback {
    override fun onSuccess() =
        setDeviceOptionOk(adapter, mac, key, "亮屏时长已设为 ${seconds}s")
    /**
     * The returned time bean is unused, so the message always shows the requested seconds.
     */
    override fun onResult(data: BrightScreenTimeBean?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
