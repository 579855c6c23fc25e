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
    fun recordsShowTheSignedRecordUpdates() {
        StartScreen.login()
        val activity = StartScreen.launch("app/records").get()
        StartScreen.settle(3)
        val texts = StartScreen.texts(activity)
        assertTrue("records: $texts", texts.any { it == "医案" })
        assertTrue("records: $texts", texts.any { it.contains(" · 签署 ") || it.startsWith("· ") })
    }
}
