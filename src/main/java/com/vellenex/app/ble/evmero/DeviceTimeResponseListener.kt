/*
 * Handles the device's reply to a time-sync write: it logs the time that was sent and settles the
 * queued sync once.
 */
package com.vellenex.app.ble.evmero

import com.evmero.protocol.listener.data.IResponseListener
import com.evmero.protocol.model.settings.DeviceTimeSetting
import java.util.concurrent.atomic.AtomicBoolean

/** 设备校时回执侦听：code==0 视为成功。 */
internal class DeviceTimeResponseListener(
    private val adapter: EvmeroAdapter,
    private val setting: DeviceTimeSetting,
    private val settled: AtomicBoolean,
    private val done: (Boolean) -> Unit,
) : IResponseListener {
    override fun response(code: Int) {
        adapter.log("设备校时回执 code=$code（${setting.year}-${setting.month}-${setting.day} ${setting.hour}:${setting.minute}:${setting.second}）")
        // Success only on code 0; the shared flag drops a later duplicate settle.
        EvmeroAdapter.finishSyncDeviceTime(settled, done, code == 0)
    }
}
