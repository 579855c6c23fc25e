/*
 * Opens app/about on its brand tab and waits for its overview and hardware texts.
 */
package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BrandPageTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun brandPageShowsItsOverviewAndHardwareSteps() {
        StartScreen.login("13821000002")
        val activity = StartScreen.launchSteady("app/about?tab=brand").get()
        // List contains matches whole texts only, while the startsWith checks match line prefixes.
        // The wait uses one of each before the asserts check the remaining overview and hardware
        // texts.
        val texts = StartScreen.waitFor(activity) { it.any { t -> t.startsWith("本页回答") } && it.contains("终端觉察") }
        assertTrue("overview: $texts", texts.contains("产品全景") && texts.contains("品牌信息"))
        assertTrue("hardware: $texts", texts.contains("稳态重建") && texts.any { it.startsWith("当前主线：心电戒指 V80") })
    }
}
