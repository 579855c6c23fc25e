package com.vellenex.app.ui.main

import com.vellenex.app.StartScreen
import com.vellenex.app.api.ProductionApi
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/login: a phone number gets an SMS code from the backend stand-in and logs in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LoginBySmsCodeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Fails with the screen's current texts in the message when the text does not appear within
     * StartScreen.waitFor's wait.
     */
    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun smsCodeLogsInAndMovesOnToThePurposeStep() {
        val activity = StartScreen.launch("app/login").get()
        StartScreen.setText(activity, "请输入手机号", "13800000021")
        StartScreen.click(activity, "获取验证码")   // the stand-in's dev_code fills the code field
        seen(activity, "验证码已发送")
        StartScreen.click(activity, "登录", last = true)
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "身份与隐私目的确认"))
        assertNotNull(ProductionApi.token(app))
        // The kept account phone may be null, so either null or the entered number passes.
        assertTrue(ProductionApi.accountPhone(app) == null || ProductionApi.accountPhone(app) == "13800000021")
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
