/*
 * Reports the result of changing the blood-oxygen reminder: success sends setDeviceOptionOk a
 * message built from on, which shows threshold only when enabled, and failure forwards errorCode
 * to setDeviceOptionFail.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.BoReminderBean
import com.example.blesdk.callback.data.BoReminderCallback

/** 血氧提醒回调 */
internal class BoReminderOptionCallback(
    private val on: Boolean,
    private val threshold: Int,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : BoReminderCallback {
    override fun onSuccess() = setDeviceOptionOk(
        adapter, mac, key,
        if (on) "血氧提醒已开启（低于 $threshold%）" else "血氧提醒已关闭",
    )
    /**
     * The returned bean is dropped, so the message shows the requested values, not what the device
     * reports.
     */
    override fun onResult(data: BoReminderBean?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
