/*
 * Marks a required task done on the tasks page, then opens the execution page from the same
 * launched app. It checks the record count, the task title and the self-report tag. A retro
 * check-in for the same task through JourneyStore must then raise the record count to 2, while the
 * done count stays at 1.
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
class TasksExecutionTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun aTaskDoneInTasksAppearsInExecution() {
        StartScreen.login("13800000013")
        val task = PlanFixture.startSelfPlan().first { it.required }

        // One launched app serves every page here, so each open below reaches the same process
        // state.
        val app = StartScreen.launch("app/home")
        val tasks = StartScreen.open(app, "app/tasks")
        // The assert prints the screen's texts, so a missing task fails here rather than at the
        // click below.
        assertTrue("tasks: ${StartScreen.texts(tasks)}", StartScreen.waitFor(tasks) { it.contains(task.title) }.contains(task.title))
        StartScreen.click(tasks, task.title)
        // The self-report option is what the later "自报" check expects.
        StartScreen.click(tasks, "完成（仅自报 · 证据不足）")

        val execution = StartScreen.waitFor(StartScreen.open(app, "app/execution")) { it.contains("1 条记录") && it.contains(task.title) }
        assertTrue("execution: $execution", execution.contains("1 条记录") && execution.contains(task.title))
        assertTrue("self-reported: $execution", execution.any { it.contains("自报") })

        // A retro entry for the same task is a second record, but the task counts once as done.
        JourneyStore.checkIn(task.id, done = true, retro = true)
        val again = StartScreen.waitFor(StartScreen.open(app, "app/execution")) { it.contains("2 条记录") }
        // The done figure is matched only by its leading "1 / ", so the total after the slash is
        // not checked.
        assertTrue("done once: $again", again.contains("2 条记录") && again.any { it.startsWith("1 / ") })
    }
}
