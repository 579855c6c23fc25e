package com.vellenex.app.ui.health

import com.vellenex.app.StartScreen
import com.vellenex.app.StartScreen.until
import com.vellenex.app.ble.VendorEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MultiLeadEcgTest {
    /** A multi-lead capture on app/ecg/archive shows the averages of the ring's frames, with every lead on. */
    @Test
    fun aMultiLeadCaptureShowsTheAveragesOfItsFrames() {
        StartScreen.login("13819000002")
        val archive = HealthRing.open("app/ecg/archive")
        HealthRing.bind(waitForSync = false)
        val leadII = ArrayList<Int>()
        // The collector runs on a Default dispatcher thread while the test thread later reads the
        // list, so both sides lock leadII.
        val watch = CoroutineScope(Dispatchers.Default).launch {
            HealthRing.locator().domain.eventStream.collect { e ->
                if (e is VendorEvent.MultiLeadEcgFrame && e.lead == 2) synchronized(leadII) { leadII += e.adc }
            }
        }
        StartScreen.click(archive, "多导联")
        StartScreen.click(archive, "开始多导联采集")
        var t = StartScreen.texts(archive)
        // The screen texts are read as label and value pairs, so the value is the text right after
        // the label in the latest t.
        fun shown(label: String) = t[t.indexOf(label) + 1]
        // Each poll refreshes t, and polling stops only when the capture is done and the average
        // heart rate no longer shows "—".
        until { t = StartScreen.texts(archive); t.contains("采集完成") && shown("平均心率") != "—" }
        watch.cancel()
        assertFalse("lead off: $t", t.any { it.contains("导联脱落") })
        // The heart rate of the frames: R peaks over the time between the first and the last (250 Hz).
        val peaks = synchronized(leadII) { (1 until leadII.size - 1).filter { leadII[it] > 600 && leadII[it] >= leadII[it - 1] && leadII[it] > leadII[it + 1] } }
        // Peaks are sample indices at 250 Hz, so there are 4 ms per sample: 11 peaks spanning 2000
        // samples give 60000 * 10 / 8000 = 75 bpm.
        val heart = Math.round(60_000.0 * (peaks.size - 1) / ((peaks.last() - peaks.first()) * 4)).toInt()
        assertEquals("$heart bpm", shown("平均心率"))
        assertFalse("$t", shown("平均 QT") in setOf("—", "0 ms") || shown("平均 HRV") in setOf("—", "0 ms"))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
