/*
 * Exercises RwfitAdapter under Robolectric with an in-memory bond store, walking one bracelet from
 * scan through a refused call after disconnect. The phone's Bluetooth is switched on through its
 * shadow before scanning. After each adapter call, settle runs main-looper tasks due within the
 * given seconds, and the listener's events are then checked. take both filters and empties the
 * event list, so every check sees only what the step just before produced. The test covers
 * bonding, trend, sleep and activity reads, alarms, reminders, and an option setting refused once
 * disconnected.
 */
package com.vellenex.app.ble.rwfit

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.os.Looper
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RwfitAdapterTest {
    private val events = mutableListOf<VendorEvent>()

    /**
     * Defaults to five seconds of looper time.
     */
    private fun settle(seconds: Long = 5) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Clears the whole list, events of other types too, so the next step starts empty.
     */
    private inline fun <reified T : VendorEvent> take(): List<T> = events.filterIsInstance<T>().also { events.clear() }

    @Test
    fun braceletIsFoundBoundSyncedSetAndRefusedWhileDisconnected() {
        var bond: SavedBond? = null
        // Bond storage is the local `bond` variable, which lets the test read what the adapter
        // saved on connect.
        val adapter = RwfitAdapter(RuntimeEnvironment.getApplication(), object : SavedBondStore {
            override fun save(bond: SavedBond) { saved(bond) }
            override fun load() = bond
            override fun clear() { bond = null }
            private fun saved(b: SavedBond) { bond = b }
        })
        adapter.setEventListener { events += it }
        // The phone's Bluetooth is switched on.
        val bluetooth = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON)

        adapter.startScan()
        settle(1)
        // Exactly one device must be found; otherwise the failure lists every event seen.
        val found = events.filterIsInstance<VendorEvent.Found>().singleOrNull()?.device ?: throw AssertionError("no bracelet found: $events")
        events.clear()
        assertEquals("rwfit", found.vendor)

        adapter.connect(found)
        settle()
        assertTrue(events.any { it is VendorEvent.Connected })
        // Exactly one CapabilitiesReady must arrive, and it must mark isHr as supported.
        assertTrue(events.filterIsInstance<VendorEvent.CapabilitiesReady>().single().capabilities.any { it.code == "isHr" && it.supported })
        // Connecting must have saved a bond holding the found device's MAC.
        assertEquals(found.mac, bond?.mac)
        events.clear()

        val now = Instant.now()
        adapter.readTrend(Metric.HEART_RATE, now.minus(Duration.ofDays(2)), now)
        settle()
        // Two days of heart-rate trend must give more than 20 samples.
        assertTrue(take<VendorEvent.SampleReceived>().count { it.sample.metric == Metric.HEART_RATE } > 20)
        adapter.readTrend(Metric.SPO2, now.minus(Duration.ofDays(2)), now)
        settle()
        // Every SpO2 sample must be SpO2 and lie in 90–100.
        assertTrue(take<VendorEvent.SampleReceived>().all { it.sample.metric == Metric.SPO2 && it.sample.value in 90.0..100.0 })
        adapter.readSleepHistory(now.minus(Duration.ofDays(7)).atZone(java.time.ZoneId.systemDefault()).toLocalDate(), now.atZone(java.time.ZoneId.systemDefault()).toLocalDate())
        settle()
        // A seven-day window must yield at least six sleep nights.
        assertTrue(take<VendorEvent.SleepNightReceived>().size >= 6)
        adapter.readActivity()
        settle()
        // Activity events are discarded unchecked, so they cannot mix into the alarm checks.
        events.clear()

        adapter.addAlarm(7, 30, "1111100", true)
        settle()
        val alarm = take<VendorEvent.AlarmsReceived>().single().alarms.single()
        // Adding an alarm answers with a list holding just that alarm: 7:30 with id 1.
        assertEquals(listOf(7, 30, 1), listOf(alarm.hour, alarm.minute, alarm.id))
        adapter.readAlarms()
        settle()
        // Reading the alarms back keeps the repeat mask exactly as it was set.
        assertEquals("1111100", take<VendorEvent.AlarmsReceived>().single().alarms.single().repeat)

        adapter.readReminders()
        settle()
        adapter.setReminderOpen("sedentary", true)
        settle()
        adapter.readReminders()
        settle()
        // The first readReminders result stays in the list, so last() picks the read made after
        // sedentary was opened.
        assertTrue(take<VendorEvent.RemindersReceived>().last().reminders.single { it.kind == "sedentary" }.open)

        adapter.disconnect()
        settle()
        assertTrue(take<VendorEvent.Disconnected>().isNotEmpty())
        adapter.setDeviceOption("wear_hand", "right")
        settle()
        // Once disconnected, a device option is refused with exactly one Error whose op is
        // "deviceOption:wear_hand".
        assertEquals("deviceOption:wear_hand", take<VendorEvent.Error>().single().op)
    }
}
