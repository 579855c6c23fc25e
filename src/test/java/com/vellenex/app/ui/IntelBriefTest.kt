/*
 * Opens the intel page from home for a user with no evidence. The test checks that the one-line
 * summary and the sleep-path brief carry the "判定 · 待补证" verdict at low confidence.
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
class IntelBriefTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun intelBriefSaysWhatEvidenceIsMissingBeforeAnyVerdict() {
        StartScreen.login("13800000015")
        val activity = StartScreen.open(StartScreen.launch("app/home"), "app/intel")
        // The wait keys on the summary and the confidence text together, so the asserts below see
        // both on the same screen.
        val texts = StartScreen.waitFor(activity) { it.contains("一句话战局") && it.contains("可信度 低") }
        assertTrue("intel: $texts", texts.contains("本期情报 · 睡眠路径") && texts.contains("一句话战局"))
        assertTrue("verdict: $texts", texts.contains("判定 · 待补证") && texts.contains("可信度 低"))
    }
}
