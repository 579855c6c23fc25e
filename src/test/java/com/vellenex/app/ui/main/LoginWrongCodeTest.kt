/*
 * Runs the login screen under Robolectric against the backend that the class starts once. It asks
 * ProductionApi for an SMS code and takes the development code the server returns. It then types
 * the test number and a code one off from that code, and taps the last 登录. Finally it expects the
 * server's 验证码错误 message, the login form still on screen and no stored token.
 */
package com.vellenex.app.ui.main

import com.vellenex.app.StartScreen
import com.vellenex.app.api.ProductionApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/login: a wrong SMS code is refused with the server's error and no session is saved. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LoginWrongCodeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun aWrongCodeIsRefusedWithTheServersError() {
        val sent = runBlocking { ProductionApi.sendSmsCode(app, "13800000023", "login").getOrThrow().devCode!! }
        // Adding one modulo a million and padding to six digits always gives a different code of
        // the same form: 123456 becomes 123457, and 999999 becomes 000000.
        val wrong = "%06d".format((sent.toInt() + 1) % 1_000_000)
        val activity = StartScreen.launch("app/login").get()
        StartScreen.setText(activity, "请输入手机号", "13800000023")
        StartScreen.setText(activity, "6 位验证码", wrong)
        StartScreen.click(activity, "登录", last = true)
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "验证码错误"))
        assertTrue(StartScreen.texts(activity).any { it == "登录" })
        assertNull(ProductionApi.token(app))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
