/*
 * Opens app/chronic, waits for the landing page's sleep summary, then follows the guide card's
 * link and checks the credits and preface screen.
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
class ChronicGuideTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun chronicLandingShowsTheSleepSummaryAndItsGuideTheBookAndPreface() {
        StartScreen.login("13821000003")
        val activity = StartScreen.launchSteady("app/chronic").get()
        // Waits on a line prefix; the landing assert that follows needs the exact text "睡眠稳态基础".
        var texts = StartScreen.waitFor(activity) { it.any { t -> t.startsWith("基础达标只表示") } }
        assertTrue("landing: $texts", texts.contains("睡眠稳态基础"))
        // The guide card's "查看" comes after the foundation card's "· 查看复盘".
        StartScreen.click(activity, "查看", last = true)
        texts = StartScreen.waitFor(activity) { it.contains("前言 · 全书路径") }
        // The credits line is matched as a substring, the preface line by its prefix.
        assertTrue("credits: $texts", texts.any { it.contains("ISBN 978-99996-965-0-0") })
        assertTrue("preface: $texts", texts.any { it.startsWith("上篇第 01–05 章") })
    }
}
