/*
 * Logs whether a setHealthMonitor call succeeded or failed for the given monitor type, and changes
 * no adapter state and emits no events.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.blering.HealthMonitorType
import com.example.blesdk.callback.data.ReminderSettingCallback

/** 把 setHealthMonitor 的结果写入应用日志。 */
internal class SamplingProfileCallback(
    private val adapter: RwfitAdapter,
    private val type: HealthMonitorType,
) : ReminderSettingCallback {
    override fun onSuccess() = adapter.log("setHealthMonitor($type) 成功")
    /**
     * The reminder bean that comes back is ignored; only success or failure is logged.
     */
    override fun onResult(data: DrinkReminderBean?) = Unit
    override fun onFail(errorCode: Int) = adapter.log("setHealthMonitor($type) 失败 errorCode=$errorCode")
}
