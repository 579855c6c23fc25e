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
class AssistantScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun assistantAnswersAQuestion() {
        StartScreen.login()
        val activity = StartScreen.launchSteady("app/assistant").get()
        StartScreen.type(activity, "我最近睡眠怎么样？")
        StartScreen.clickDescribed(activity, "发送")
        // The reply waits a moment (a kotlinx delay on the real clock) before it is added.
        val texts = StartScreen.waitFor(activity) { t -> t.any { it.contains("不构成诊断") && it.contains("睡眠") } }
        assertTrue("assistant: $texts", texts.any { it == "我最近睡眠怎么样？" })
        assertTrue("assistant: $texts", texts.any { it.contains("睡眠记录") && it.contains("不构成诊断") })
    }
}
