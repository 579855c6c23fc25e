package com.vellenex.app.ui.family

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/family creates a family invite on the server and shows its receipt. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FamilyInviteTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun familyCreatesAnInvite() {
        StartScreen.login("13800000032")
        val activity = StartScreen.launch("app/family").get()
        StartScreen.click(activity, "邀请家人")
        StartScreen.setText(activity, "对方手机号", "13900000002")
        StartScreen.click(activity, "代为购买")
        StartScreen.click(activity, "发送邀请给")
        seen(activity, "邀请已发送至 139****0002")
        seen(activity, "本次申请的授权范围：代为购买")
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
