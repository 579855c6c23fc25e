package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/privacy records a separate consent on the server and lists it; back on app/me an erasure request is recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PrivacyConsentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun privacyRecordsAConsentAndAnErasureRequest() {
        StartScreen.login("13800000033")
        val activity = StartScreen.launch("app/privacy").get()
        seen(activity, "尚无授权记录")
        StartScreen.clickAfter(activity, "营销（单独同意）")
        seen(activity, "已授权「营销」")
        seen(activity, "授权于")
        // app/privacy holds no erasure entry of its own: its back link leads to app/me, where the erasure request is made.
        StartScreen.clickDescribed(activity, "返回")
        seen(activity, "申请注销账号")
        StartScreen.click(activity, "申请注销账号")
        StartScreen.click(activity, "确认申请")
        seen(activity, "健康数据删除申请已受理")
        seen(activity, "健康数据删除申请：待执行")
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
