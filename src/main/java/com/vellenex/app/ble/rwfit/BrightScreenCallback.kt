/*
 * Reports the result of switching raise-to-wake on or off: success sends setDeviceOptionOk a
 * message chosen by on, and failure forwards errorCode to setDeviceOptionFail under the same key.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.BrightScreenBean
import com.example.blesdk.callback.data.BrightCallback

/** 抬腕亮屏回调。 */
internal class BrightScreenCallback(
    private val on: Boolean,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : BrightCallback {
    override fun onSuccess() =
        setDeviceOptionOk(adapter, mac, key, "抬腕亮屏已${if (on) "开启" else "关闭"}")
    /**
     * The BrightScreenBean is ignored, so the text follows on and not the device's reported state.
     */
    override fun onResult(data: BrightScreenBean?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
