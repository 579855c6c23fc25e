/*
 * Reports the result of changing the heart-rate reminder: success sends setDeviceOptionOk a
 * message built from on, and failure forwards errorCode to setDeviceOptionFail under key.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.HrReminderBean
import com.example.blesdk.callback.data.HrReminderCallback

/** 心率提醒回调 */
internal class HrReminderOptionCallback(
    private val on: Boolean,
    private val upper: Int,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : HrReminderCallback {
    /**
     * The upper limit appears only when on is true; turning the reminder off produces the plain
     * "closed" text, whatever upper is.
     */
    override fun onSuccess() = setDeviceOptionOk(
        adapter, mac, key,
        if (on) "心率提醒已开启（上限 $upper bpm）" else "心率提醒已关闭",
    )
    override fun onResult(data: HrReminderBean?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
