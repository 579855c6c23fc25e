package com.vellenex.app.domain

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import com.vellenex.app.StartScreen
import com.vellenex.app.StartScreen.call
import com.vellenex.app.StartScreen.until
import com.vellenex.app.VellenexApp
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.subject.SubjectSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The bracelet jobs as the app joins them: ServiceLocator's DeviceDomain, the registered RwfitAdapter,
 * the SDK engine and the bracelet stand-in; the device hub then shows the bracelet's own layout.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class BraceletJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as VellenexApp

    @Test
    fun braceletIsFoundBoundSyncedSetAndRefusedWhileDisconnected() {
        StartScreen.login("13800000031")
        val domain = app.locator.domain
        val events = mutableListOf<VendorEvent>()
        val watch = CoroutineScope(Dispatchers.Default).async { domain.eventStream.collect { synchronized(events) { events += it } } }
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setState(BluetoothAdapter.STATE_ON)

        domain.startScan()
        until { domain.scanResults.value.any { it.vendor == "rwfit" } }
        val found = domain.scanResults.value.first { it.vendor == "rwfit" }
        val bound = call { domain.bind(found, SubjectSession.currentId.value, found.mac.replace(":", ""), false) }.getOrThrow()
        assertEquals("rwfit", bound.vendor)
        assertEquals(BindState.BOUND, bound.state)

        // The health sync brings heart rate, SpO2, today's steps and sleep into vellenex.db (the bracelet
        // answers after the pass has asked, so the rows may land a little after it ends). Steps come only
        // from today's activity (none before the day's first step record): each hour it holds is a sample.
        call { app.locator.scheduler.syncNow(found.mac).join() }
        val store = app.locator.sampleStore
        for (m in listOf(Metric.HEART_RATE, Metric.SPO2, Metric.SLEEP_SUMMARY)) {
            until { runBlocking { store.history(m.code, 0, Long.MAX_VALUE, found.mac) }.isNotEmpty() }
        }
        until { domain.activity.value[found.mac] != null }
        val hours = domain.activity.value.getValue(found.mac).flatMap { it.slots }.filter { it.steps > 0 }.map { it.at.toEpochMilli() }
        until { runBlocking { store.history(Metric.STEPS.code, 0, Long.MAX_VALUE, found.mac) }.map { it.observedAtMillis }.containsAll(hours) }
        val hub = StartScreen.launch("app/device-hub").get()
        assertTrue(StartScreen.texts(hub).toString(), StartScreen.waitFor(hub) { "智能手链" in it }.contains("智能手链"))

        // An alarm set is read back from the bracelet.
        domain.addAlarm(found.mac, 7, 15, "1111111")
        synchronized(events) { events.clear() }
        domain.readAlarms(found.mac)
        until { synchronized(events) { events.any { it is VendorEvent.AlarmsReceived } } }
        val alarms = synchronized(events) { events.filterIsInstance<VendorEvent.AlarmsReceived>().last().alarms }
        assertTrue(alarms.any { it.hour == 7 && it.minute == 15 && it.repeat == "1111111" })

        // A command sent while it is disconnected reports its error.
        domain.disconnect(found.mac)
        until { domain.devices.value.single().state == BindState.DISCONNECTED }
        synchronized(events) { events.clear() }
        domain.setDeviceOption(found.mac, "wear_hand", "right")
        until(20) { synchronized(events) { events.any { it is VendorEvent.Error } } }
        watch.cancel()
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
