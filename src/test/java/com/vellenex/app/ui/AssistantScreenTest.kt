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
        val activity = StartScreen.launch("app/assistant").get()
        StartScreen.type(activity, "我最近睡眠怎么样？")
        StartScreen.clickDescribed(activity, "发送")
        StartScreen.settle(3)
        val texts = StartScreen.texts(activity)
        assertTrue("assistant: $texts", texts.any { it == "我最近睡眠怎么样？" })
        assertTrue("assistant: $texts", texts.any { it.contains("睡眠记录") && it.contains("不构成诊断") })
    }
}
