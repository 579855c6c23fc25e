package com.vellenex.app.ui.health

import com.vellenex.app.StartScreen
import com.vellenex.app.domain.EcgArchive
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EcgRecordTest {
    @Test
    fun anEcgTakenWithTheRingIsArchivedAndListedInTheArchive() {
        StartScreen.login("13800000001")
        val activity = HealthRing.open("app/ecg")
        // The ring's history sync still runs: the ECG goes to the front of the adapter's queue, and its
        // events reach the screen through the domain behind the history samples already sent.
        HealthRing.bind(waitForSync = false)
        assertTrue("ecg: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, "快速测量", 20))
        StartScreen.click(activity, "快速测量")
        HealthRing.dialogClick("开始测量")
        assertTrue("the ECG did not finish: ${HealthRing.dialogTexts()}", StartScreen.waitFor(activity, "查看报告", 40))
        val reading = EcgArchive.latest()!!

        val archive = HealthRing.open("app/ecg/archive")
        val texts = StartScreen.waitFor(archive) { t -> t.any { it.contains("${reading.aveHeart}") } }
        assertFalse("archive: $texts", texts.any { it.contains("尚无采集记录") })
        assertTrue("archive: $texts", texts.any { it.contains("${reading.aveHeart}") })
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
