package com.vellenex.app.ui.health

import android.app.TimePickerDialog
import android.content.DialogInterface
import com.vellenex.app.StartScreen
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RingAlarmErrorTest {
    @Test
    fun anAlarmAddedIsReadBackAndAMeasurementWhileDisconnectedIsRefused() {
        StartScreen.login("13800000001")
        HealthRing.open("app/device/manage")
        val mac = HealthRing.bind(waitForSync = false)

        // Device functions: the alarm tab, add 07:05 through the time picker and the repeat dialog.
        var activity = HealthRing.open("app/device/manage")
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "闹钟"))
        StartScreen.click(activity, "闹钟")
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "新增闹钟"))
        StartScreen.click(activity, "新增闹钟")
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(7, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartScreen.settle()
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "写入设备"))
        StartScreen.click(activity, "写入设备")
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "07:05"))

        // Read back: a fresh page reads the ring's alarm list when the tab opens.
        activity = HealthRing.open("app/home")
        activity = HealthRing.open("app/device/manage")
        StartScreen.waitFor(activity, "闹钟")
        StartScreen.click(activity, "闹钟")
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "07:05"))

        // The ring is disconnected: the measure page, which offered the heart-rate measurement while
        // the ring was linked, now refuses it and says why.
        activity = HealthRing.open("app/measure")
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "开始测量"))
        HealthRing.locator().domain.disconnect(mac)
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "设备已断开：重连后即可测量"))
        assertFalse(StartScreen.texts(activity).toString(), StartScreen.texts(activity).contains("开始测量"))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
