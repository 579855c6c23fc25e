/*
 * Opens the records page for the default login and checks its signed records. It looks for a
 * signed-advice line, a line with " · 签署 ", the update-summary heading with an entry under it, and
 * the signed-records heading.
 */
package com.vellenex.app.ui.clinical

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RecordsScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun recordsShowTheSignedAdviceAndRecordUpdates() {
        StartScreen.login()
        val activity = StartScreen.launchSteady("app/records").get()
        val texts = StartScreen.waitFor(activity) { t -> t.any { it == "已签署病历" } }
        // The doctor's signed advice and the record's update summary, each with its doctor and encounter.
        assertTrue("records: $texts", texts.any { it.startsWith("签署嘱咐 · ") } && texts.any { it.contains(" · 签署 ") })
        assertTrue("records: $texts", texts.any { it == "医案更新汇总" } && texts.any { it.startsWith("· 医案已更新到第") })
        assertTrue("records: $texts", texts.any { it == "已签署病历" })
    }
}
