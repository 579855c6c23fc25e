/*
 * Reports the result of toggling screen sleep through a BrightTimeCallback: success sends
 * setDeviceOptionOk a message chosen by on, and failure forwards errorCode to setDeviceOptionFail
 * under key.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.BrightScreenTimeBean
import com.example.blesdk.callback.data.BrightTimeCallback

/** 屏幕休眠开关回调，`on` 表示期望的休眠开关状态 */
internal class BrightScreenTimeCallback(
    private val on: Boolean,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : BrightTimeCallback {
    /**
     * The text follows the requested on value, because onResult discards whatever state the device
     * sends back.
     */
    override fun onSuccess() =
        setDeviceOptionOk(adapter, mac, key, "屏幕休眠已${if (on) "开启" else "关闭"}")
    override fun onResult(data: BrightScreenTimeBean?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
