/*
 * Drives the app/assistant screen. Each test logs in, types a question, presses the control
 * described as "发送" and waits for the reply. One test checks a sleep answer carrying its
 * non-diagnosis note. Another checks that 胸痛 produces the call-120 reply with no sleep answer, and
 * the last that two named herbs are both answered.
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
        // The question must appear verbatim as its own text.
        assertTrue("assistant: $texts", texts.any { it == "我最近睡眠怎么样？" })
        assertTrue("assistant: $texts", texts.any { it.contains("睡眠记录") && it.contains("不构成诊断") })
    }

    @Test
    fun anEmergencyWordOutranksTheSleepAnswer() {
        StartScreen.login()
        val activity = StartScreen.launchSteady("app/assistant").get()
        // This message holds both a sleep word and 胸痛. The asserts require the emergency reply and
        // no sleep-record answer.
        StartScreen.type(activity, "最近睡眠不好，今晚还胸痛")
        StartScreen.clickDescribed(activity, "发送")
        val texts = StartScreen.waitFor(activity) { t -> t.any { it.contains("120") } }
        assertTrue("assistant: $texts", texts.any { it.contains("请立即拨打 120") })
        assertTrue("assistant: $texts", texts.none { it.contains("睡眠记录") })
    }

    @Test
    fun assistantAnswersOnTwoHerbsFromTheArchive() {
        StartScreen.login("13817000001")
        val activity = StartScreen.launchSteady("app/assistant").get()
        StartScreen.type(activity, "黄芪和当归有什么作用")
        StartScreen.clickDescribed(activity, "发送")
        val texts = StartScreen.waitFor(activity) { t -> t.any { it.contains("不构成用药建议") } }
        // Each herb must get its own line beginning "· name（".
        assertTrue("assistant: $texts", texts.any { it.contains("· 黄芪（") && it.contains("· 当归（") })
    }
}
