/*
 * Copies the reminder settings the device returns into the adapter and re-emits them, or emits a
 * failed reminder result event when the call fails.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.callback.data.ReminderSettingCallback
import com.vellenex.app.ble.VendorEvent

internal class ReminderCallback(
    private val kind: String,
    private val adapter: RwfitAdapter,
    private val label: String,
) : ReminderSettingCallback {
    /**
     * Success alone changes nothing; adapter state is updated only when onResult brings non-null
     * data.
     */
    override fun onSuccess() = Unit
    override fun onResult(data: DrinkReminderBean?) {
        if (data != null) {
            // Only the exact kind "sedentary" writes sedentaryCfg; any other kind overwrites
            // drinkCfg.
            if (kind == "sedentary") adapter.sedentaryCfg = data else adapter.drinkCfg = data
            adapter.emitReminders()
        }
    }
    override fun onFail(errorCode: Int) {
        // With no currentMac the failure is dropped silently; otherwise the result key is always
        // "reminder" and the text includes label.
        adapter.currentMac?.let { adapter.emit(VendorEvent.DeviceOpResult(it, "reminder", false, "$label 操作失败：$errorCode")) }
    }
}
