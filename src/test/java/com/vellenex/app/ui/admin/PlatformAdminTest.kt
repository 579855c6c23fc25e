/*
 * Opens the platform-admin route twice in one test, first logged in as an ordinary phone and then
 * as the admin phone. Each launch must show only its own side: the no-permission notice for the
 * ordinary phone, the local tool switches for the admin.
 */
package com.vellenex.app.ui.admin

import com.vellenex.app.StartScreen
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/platform-admin opens for the seed admin phone only (PlatformAdminGate). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PlatformAdminTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Wraps waitFor's Boolean in an assert whose message lists every text on the screen, so a miss
     * shows what was there.
     */
    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun platformAdminOpensForTheAdminPhoneOnly() {
        StartScreen.login("13800000037")
        val user = StartScreen.launch("app/platform-admin").get()
        seen(user, "无权限")
        // The negative check follows the positive one, so the page has already shown its notice
        // when the switches are looked for.
        assertFalse(StartScreen.texts(user).contains("本机工具开关"))

        StartScreen.login("13000000000")
        // A fresh launch after the second login, so the admin check does not reuse the earlier
        // activity.
        val admin = StartScreen.launch("app/platform-admin").get()
        seen(admin, "本机工具开关")
        assertFalse(StartScreen.texts(admin).contains("无权限"))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
