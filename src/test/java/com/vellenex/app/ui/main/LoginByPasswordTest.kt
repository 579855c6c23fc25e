package com.vellenex.app.ui.main

import com.vellenex.app.StartScreen
import com.vellenex.app.api.ProductionApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/login: a registered account logs in with its password. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LoginByPasswordTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun passwordLogsInARegisteredAccount() {
        runBlocking {
            val code = ProductionApi.sendSmsCode(app, "13800000022", "register").getOrThrow().devCode!!
            ProductionApi.register(app, "13800000022", code, "secret22", "小周").getOrThrow()
        }
        // With the token cleared, a token found at the end can only have been saved by the
        // password login.
        ProductionApi.clearToken(app)
        val activity = StartScreen.launch("app/login").get()
        StartScreen.click(activity, "密码登录")
        StartScreen.setText(activity, "请输入手机号", "13800000022")
        StartScreen.setText(activity, "请输入密码", "secret22")
        // This text was clicked once already as the mode switch, and this second click passes last
        // = true.
        StartScreen.click(activity, "密码登录", last = true)
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "身份与隐私目的确认"))
        assertNotNull(ProductionApi.token(app))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
