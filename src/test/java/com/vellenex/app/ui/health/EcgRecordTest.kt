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
        HealthRing.bind()
        StartScreen.click(activity, "快速测量")
        HealthRing.dialogClick("开始测量")
        assertTrue("the ECG did not finish: ${HealthRing.dialogTexts()}", HealthRing.waitUntil(120) { HealthRing.dialogTexts().any { it.contains("查看报告") } })
        val reading = EcgArchive.records.value.single()

        val archive = HealthRing.open("app/ecg/archive")
        val texts = StartScreen.texts(archive)
        assertFalse("archive: $texts", texts.any { it.contains("尚无采集记录") })
        assertTrue("archive: $texts", texts.any { it.contains("${reading.aveHeart}") })
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
