package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/privacy records a separate consent on the server and lists it (its erasure request is made on app/me: MeErasureRequestTest). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PrivacyConsentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun privacyRecordsAConsent() {
        StartScreen.login("13800000033")
        val activity = StartScreen.launch("app/privacy").get()
        seen(activity, "尚无授权记录")
        StartScreen.clickAfter(activity, "营销（单独同意）")
        seen(activity, "已授权「营销」")
        seen(activity, "授权于")
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
