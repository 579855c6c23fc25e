package com.vellenex.app.ui.health

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import com.example.bracelet.BraceletRadio
import com.vellenex.app.StartScreen
import com.vellenex.app.StartScreen.call
import com.vellenex.app.StartScreen.until
import com.vellenex.app.VellenexApp
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.core.ble.BlePermissions
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.Metric
import java.util.Locale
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

/** The ring jobs, started as the app starts, through the device screens and DeviceDomain to the ring stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class RingJobsTest {
    private val app get() = RuntimeEnvironment.getApplication() as VellenexApp
    private val domain get() = app.locator.domain

    private fun radioOn() {
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setState(BluetoothAdapter.STATE_ON)
        shadowOf(app).grantPermissions(*BlePermissions.required().toTypedArray())
    }

    private fun texts(a: Activity) = StartScreen.texts(a)

    /**
     * One ring, one app: scanned and bound from app/devices (binding on the backend), a heart-rate
     * one-shot from app/measure shown and stored, a sleep sync storing nights, then unbound.
     */
    @Test
    fun ringJobsRunFromTheScreensThroughTheRing() {
        StartScreen.login("13800000021")
        BraceletRadio.nearby.clear() // only the ring lies beside the phone
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setState(BluetoothAdapter.STATE_ON)
        shadowOf(app).grantPermissions(*BlePermissions.required().toTypedArray())
        val bind = StartScreen.launch("app/devices").get()
        until(10) { texts(bind).contains("扫描附近设备") }
        StartScreen.click(bind, "扫描附近设备")
        until { texts(bind).contains("V80") }
        StartScreen.click(bind, "绑定")
        until { domain.devices.value.any { it.state == BindState.BOUND } }
        val ring = domain.devices.value.single()
        assertEquals("evmero", ring.vendor)
        // The binding the server answered is kept with the bond.
        assertEquals(ring.mac.replace(":", ""), call { app.locator.sampleStore.bond(ring.mac) }?.deviceId)

        // The device settings switch between the user's own bound devices (the ring), not sample ones.
        val settings = StartScreen.launch("app/device-settings").get()
        until(10) { texts(settings).contains("我的设备") }
        assertTrue(texts(settings).toString(), texts(settings).contains(ring.deviceDisplayName()) && !texts(settings).contains("心电戒指 · V80"))

        val measure = StartScreen.launch("app/measure").get()
        until(10) { texts(measure).contains("开始测量") }
        StartScreen.click(measure, "开始测量")
        until { texts(measure).any { it.endsWith("· 设备实测") } }
        val shown = texts(measure).let { t -> t[t.indexOfFirst { it.endsWith("· 设备实测") } - 2] }
        val hr = call { app.locator.sampleStore.history(Metric.HEART_RATE.code, 0, Long.MAX_VALUE, ring.mac) }
        assertTrue(hr.any { formatMetricValue(it.value) == shown })

        call { app.locator.scheduler.syncNow(ring.mac).join() }
        // The nights come after the pass ends (the ring answers later, behind the history samples).
        until { runBlocking { app.locator.sampleStore.history(Metric.SLEEP_SUMMARY.code, 0, Long.MAX_VALUE, ring.mac) }.size >= 2 }

        assertTrue(call { domain.unbind(ring.mac) }.isSuccess)
        assertEquals(0, domain.devices.value.size)
        assertEquals(null, call { app.locator.sampleStore.bond(ring.mac) })
    }

    /** An evmero ring that lists none of the auto-measure metrics is offered its vendor's default list, not Lorenz alone. */
    @Test
    @Config(application = Application::class)
    fun autoMeasureTypesFallBackToTheVendorList() {
        val ring = DeviceRecord(null, "AA:BB:CC:00:00:01", "V80", "evmero", null, null, "1", null, BindState.BOUND, null, null)
        assertTrue(supportedTypes(ring).containsAll(listOf(AutoMeasureType.HEART_RATE, AutoMeasureType.BLOOD_OXYGEN, AutoMeasureType.LORENZ)))
    }

    /** The metric archive's CSV value keeps a point as decimal separator under a locale that writes a comma. */
    @Test
    @Config(application = Application::class)
    fun archiveCsvValueKeepsItsPoint() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("36.5", fmtMetric(36.5f))
        } finally {
            Locale.setDefault(locale)
        }
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
