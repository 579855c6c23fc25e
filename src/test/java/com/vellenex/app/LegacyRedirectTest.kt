package com.vellenex.app

import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A legacy route given as the start route lands on the page it redirects to. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LegacyRedirectTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StartScreen.backend()
        }
    }

    @Test
    fun legacyRouteLandsOnItsRedirect() {
        StartScreen.login()
        val activity = StartScreen.launch("app/evaluation").get()
        val texts = StartScreen.waitFor(activity) { "AI 判读链路" in it }
        // app/evaluation → app/ai-judgement?tab=hardware, titled "AI 判读链路" in the shell's top bar.
        assertTrue("evaluation: $texts", "AI 判读链路" in texts && "没有找到这个页面" !in texts)
    }
}
