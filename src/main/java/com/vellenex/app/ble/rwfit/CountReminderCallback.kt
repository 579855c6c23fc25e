/*
 * Reports the result of setting the countdown reminder interval: success sends a message built
 * from minutes to setDeviceOptionOk, and failure forwards errorCode to setDeviceOptionFail.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.callback.data.CountReminderIntervalCallback

internal class CountReminderCallback(
    private val minutes: Int,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : CountReminderIntervalCallback {
    /**
     * A minutes value of 0 gives the "turned off" message, and any other value, such as 30, gives
     * "set to 30 minutes".
     */
    override fun onSuccess() = setDeviceOptionOk(
        adapter, mac, key,
        if (minutes == 0) "倒计时提醒已关闭" else "倒计时提醒已设为 $minutes 分钟",
    )
    override fun onResult(data: Int?) = Unit
    override fun onFail(errorCode: Int) = setDeviceOptionFail(adapter, key, errorCode)
}
