/*
 * Compares home before and after a self plan is started in the same open activity. First it shows
 * the empty state saying there is no required task today. Then it shows the plan's required task
 * titles and a week line at zero.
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
class HomeScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun homeShowsTodaysVerdictAndTheRequiredTasksOfTheStartedPlan() {
        StartScreen.login("13800000011")
        val activity = StartScreen.launch("app/home").get()
        // The wait needs both the verdict heading and the empty-task line, so the asserts below
        // run on a filled screen and print every text if they fail.
        val before = StartScreen.waitFor(activity) { t -> t.contains("稳态判定") && t.any { it.startsWith("今天没有必做任务") } }
        assertTrue("home: $before", before.contains("今日") && before.contains("今日必做") && before.contains("稳态判定"))
        assertTrue("no plan yet: $before", before.any { it.startsWith("今天没有必做任务") })

        // The plan starts after home is already open, so the screen must update without a
        // relaunch.
        val required = PlanFixture.startSelfPlan().filter { it.required }
        // The week line is built from the required count: with 3 required tasks and none checked
        // in, it reads "0/3 项 · 0%".
        val after = StartScreen.waitFor(activity) { t -> required.any { it.title in t } && t.contains("0/${required.size} 项 · 0%") }
        assertTrue("tasks: $after", after.none { it.startsWith("今天没有必做任务") } && required.any { it.title in after })
        assertTrue("week: $after", after.contains("0/${required.size} 项 · 0%"))
    }
}
