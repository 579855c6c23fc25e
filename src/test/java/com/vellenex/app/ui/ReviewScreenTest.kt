/*
 * Starts a self plan and checks in the first required task as done. It then opens the review page
 * from home and checks that the window stats count that single check-in against all required
 * tasks.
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
class ReviewScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun reviewCountsTheWindowsRequiredTasksAndTheirCheckIns() {
        StartScreen.login("13800000014")
        val required = PlanFixture.startSelfPlan().filter { it.required }
        // Exactly one check-in, so the expected done figure is 1 whatever the number of required
        // tasks.
        JourneyStore.checkIn(required.first().id, done = true)

        val activity = StartScreen.open(StartScreen.launch("app/home"), "app/review")
        // With 3 required tasks the expected line reads "本窗口必做任务完成 1/3 项"; contains rather than
        // equality lets the line carry more text.
        val texts = StartScreen.waitFor(activity) { t -> t.contains("上次结论") && t.any { it.contains("本窗口必做任务完成 1/${required.size} 项") } }
        assertTrue("hero: $texts", texts.contains("复盘报告") && texts.contains("上次结论"))
        assertTrue("stats: $texts", texts.any { it.contains("本窗口必做任务完成 1/${required.size} 项") })
    }
}
