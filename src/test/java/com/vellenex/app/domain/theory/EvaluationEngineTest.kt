/*
 * Builds one active package with one required task and two done executions of it: one now, and one
 * marked retro ten days back. EvaluationEngine's Exec dimension must count only the recent
 * execution as a check-in and must show no retro entry. Both counts are therefore confined to the
 * last seven days.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.journey.TaskExecution
import com.vellenex.app.data.mock.EvalDimensionKey
import com.vellenex.app.data.model.Task
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EvaluationEngineTest {

    @Test
    fun checkInsOlderThanSevenDaysAreNotCountedAsRecent() {
        val now = System.currentTimeMillis()
        val state = JourneyState(
            instances = listOf(PackageInstance(id = "pi-1", subjectId = "s-1", pathwayId = "sleep", status = "active")),
            tasks = listOf(Task(id = "t-1", required = true, packageInstanceId = "pi-1")),
            executions = listOf(
                TaskExecution(id = "e-old", taskId = "t-1", subjectId = "s-1", done = true, retro = true, atMillis = now - 10 * 86_400_000L),
                TaskExecution(id = "e-new", taskId = "t-1", subjectId = "s-1", done = true, atMillis = now),
            ),
        )
        val exec = EvaluationEngine.build("s-1", "A", state, emptyMap(), emptyList())
            .dimensions.first { it.key == EvalDimensionKey.Exec }
        // Rows are looked up by their displayed label, so a renamed label reads as null and fails
        // the asserts.
        val rows = exec.rows.associate { it.label to it.value }
        assertEquals("1 次", rows["近 7 天打卡"])
        assertEquals("0 次", rows["补记"])
    }
}
