/*
 * Converts each day of sleep data the device reports into a SleepNight through the adapter's
 * toNight extension and emits it for the current device; the progress and completion callbacks do
 * nothing.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.SleepNight
import com.evmero.protocol.listener.data.ISleepDataListener
import com.evmero.protocol.model.datas.SleepData
import java.time.Instant

internal class ReadSleepHistoryListener(
    private val adapter: EvmeroAdapter,
) : ISleepDataListener {

    override fun onSleepDataChange(day: String, sleepData: SleepData) {
        // If toNight returns null, the day is dropped before lastValidAt is touched.
        val night = with(adapter) { sleepData.toNight(day) } ?: return
        adapter.lastValidAt = Instant.now()
        // With no currentMac, lastValidAt is still refreshed but no event is emitted.
        adapter.currentMac?.let { adapter.emit(VendorEvent.SleepNightReceived(it, night)) }
    }
    override fun onSleepProgressDetail(day: String, packagenumber: Int) {}
    override fun onReadSleepComplete() {}
    override fun onSleepProgress(progress: Float) {}

}
