/*
 * Covers two things: the exam-conclusion screen loading and applying its sample bundle, and
 * AnnualAnchorCompare pairing annual indicators with daily values.
 */
package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import com.vellenex.app.domain.exam.AnnualAnchorCompare
import com.vellenex.app.domain.exam.ExamIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExamConclusionTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun theSampleBundleLoadsAndIsApplied() {
        StartScreen.login("13818100002")
        val activity = StartScreen.launchSteady("app/exam-conclusion").get()
        StartScreen.click(activity, "载入示例包")
        assertTrue(StartScreen.waitFor(activity, "公卫体检演示"))
        StartScreen.click(activity, "应用：关注并启动自管")
        // Waits on the short prefix, then asserts the longer one. An applied outcome other than
        // 启动自管 is thus listed in the failure message.
        val texts = StartScreen.waitFor(activity) { t -> t.any { it.startsWith("已应用体检结论") } }
        assertTrue("exam: $texts", texts.any { it.startsWith("已应用体检结论：启动自管") })
    }

    @Test
    fun anAnnualIndicatorWithoutCodeTakesNoUnrelatedDailyValue() {
        // The annual indicator has no code, and the only daily value is keyed "hr". The row must
        // show "—" rather than taking that 72.0.
        val rows = AnnualAnchorCompare.build(
            listOf(ExamIndicator("", "尿酸", "480", "μmol/L", "annual")),
            mapOf("hr" to "72.0"),
        )
        assertEquals("—", rows.single().dailyValue)
    }
}
