/*
 * Launches the app with no stored token and waits for the splash screen's sign-in entry. It then
 * taps that entry and waits for a text shown by the login screen.
 */
package com.vellenex.app

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StartTest {
    @Test
    fun withoutTokenTheAppOpensSplashThenLogin() {
        val activity = StartScreen.launch().get()
        val splash = StartScreen.waitFor(activity) { t -> t.any { it == "手机号登录 / 注册" } }
        // The failure message carries every text seen, so a failed run shows what the screen held
        // instead.
        assertTrue("splash: $splash", splash.any { it == "手机号登录 / 注册" })

        StartScreen.click(activity, "手机号登录 / 注册")
        val login = StartScreen.waitFor(activity) { t -> t.any { it.contains("返回启动页") } }
        assertTrue("login: $login", login.any { it.contains("返回启动页") })
    }
}
