/*
 * Checks that a not-done check-in with a discomfort reason becomes a referral prompt on home, and
 * that the referral leads through confirmation and submission to a receipt. The task comes from a
 * started self plan, so the condition is focused before the plan is started.
 */
package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import com.vellenex.app.data.journey.JourneyStore
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HomeReferralTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun anEscalationOnHomeOpensTheReferralWithItsCase() {
        StartScreen.login("13816000002")
        PlanFixture.focusCondition()
        // Only a required task is used, so the missed check-in counts against the plan.
        val task = PlanFixture.startSelfPlan().first { it.required }
        // Not done for "不舒服", as the task page records it: the snapshot raises a red flag.
        JourneyStore.checkIn(task.id, done = false, reason = "不舒服")
        val activity = StartScreen.launch("app/home").get()
        assertTrue(StartScreen.waitFor(activity, "先就医 · 专业评估"))
        StartScreen.click(activity, "三步转诊")
        val referral = StartScreen.texts(activity)
        // The referral carries the case from the check-in: its reminder line starts with the note
        // about discomfort during execution.
        assertTrue("referral: $referral", referral.any { it.startsWith("就医提醒 · 已记录执行中不适") })
        StartScreen.click(activity, "下一步 · 确认资料")
        StartScreen.click(activity, "提交转诊")
        val receipt = StartScreen.texts(activity)
        // Only the "FS-" prefix of the receipt number is fixed; the rest of the number is not
        // checked.
        assertTrue("receipt: $receipt", "转诊回执" in receipt && receipt.any { it.startsWith("回执编号 FS-") })
    }
}
