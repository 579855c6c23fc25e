/*
 * Logs in with its own test number, opens the account screen, and taps 申请注销账号 and then 确认申请. It
 * then expects both the acknowledgement and the pending status text. The seen helper fails with
 * every text on screen listed, so a missing label shows what was there instead.
 */
package com.vellenex.app.ui.me

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/me: the account deletion records a health-data erasure request, shown as pending. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MeErasureRequestTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun meRecordsAnErasureRequestWithTheAccountDeletion() {
        StartScreen.login("13800000034")
        val activity = StartScreen.launch("app/me").get()
        StartScreen.click(activity, "申请注销账号")
        StartScreen.click(activity, "确认申请")
        seen(activity, "健康数据删除申请已受理")
        seen(activity, "健康数据删除申请：待执行")
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
