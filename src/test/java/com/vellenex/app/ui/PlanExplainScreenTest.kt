/*
 * Opens the plan page, then sets its inputs: a sleep goal and the focused condition. The test taps
 * the start button and checks through JourneyStore that exactly one active instance exists with a
 * SelfPlan source. It then matches the page header and today's count against that instance.
 */
package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PlanExplainScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun aFocusedDiseaseStartsASelfPlanWithTodaysTasks() {
        StartScreen.login("13800000012")
        val activity = StartScreen.open(StartScreen.launch("app/home"), "app/plan")
        PlanFixture.selectSleepGoal()
        // toggle flips focus, so it is called only when the condition is not yet focused; an
        // unguarded call would unfocus an already focused condition.
        if (!DiseaseFocusStore.isFocused(PlanFixture.DISEASE)) DiseaseFocusStore.toggle(PlanFixture.DISEASE)
        StartScreen.settle()

        StartScreen.click(activity, "启动自管方案")
        val sid = SubjectSession.currentId.value
        // single fails if the start tap made no instance or more than one.
        val instance = JourneyStore.activeInstances(sid).single()
        assertEquals("SelfPlan", instance.planSource)
        // The expected count comes from the store rather than a fixed number: with 4 required
        // tasks the page must show "0/4 项".
        val required = JourneyStore.todayTasks(sid).count { it.required }
        val texts = StartScreen.waitFor(activity) { it.contains(instance.packageName) && it.contains("0/$required 项") }
        assertTrue("header: $texts", texts.contains(instance.packageName))
        assertTrue("today: $texts", texts.contains("今日执行结构") && texts.contains("0/$required 项"))
    }
}
