/*
 * Runs the journey DAO against the sample database. Two sync pages are applied: the second adds
 * t3, deletes t1 and sets the revision to 7. An outbox entry is then marked sending, reset and
 * found active with one attempt. Deleting account a1 at the end removes its projections and its
 * sync state.
 */
package com.vellenex.app.data.journey

import android.app.Application
import com.vellenex.app.domain.SampleStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class JourneyDaoTest {
    @Test
    fun syncPagesAndOutboxLiveInVellenexDb() = runBlocking {
        val dao = SampleStore(RuntimeEnvironment.getApplication()).db.journeyDao()
        // The same key is shared by the sync state and every projection row, and the payload and
        // sync-state checks read by it.
        val key = "a1\ns1"
        fun row(id: String) = JourneyProjectionEntity(key, "tasks", id, "a1", "s1", "{\"taskId\":\"$id\"}")

        dao.applySyncPage(JourneySyncStateEntity(key, "a1", "s1", "c1", -1, 1), listOf(row("t1"), row("t2")), emptyMap())
        // The delete map names t1 under tasks, so after this page t2 and t3 remain.
        dao.applySyncPage(JourneySyncStateEntity(key, "a1", "s1", "c2", 7, 2), listOf(row("t3")), mapOf("tasks" to listOf("t1")))
        assertEquals(listOf("{\"taskId\":\"t2\"}", "{\"taskId\":\"t3\"}"), dao.projectionPayloads(key, "tasks").sorted())
        assertEquals(7L, dao.syncState(key)?.revision)

        dao.enqueueOutbox(JourneyOutboxEntity("op1", "a1", "s1", "t2", "{}", "pending", 0, null, 1, 1))
        // Marking returns the number of rows changed: 1 the first time, 0 once the entry is
        // already sending.
        assertEquals(1, dao.markOutboxSending("op1", 2))
        assertEquals(0, dao.markOutboxSending("op1", 3))
        dao.resetSendingOutbox(4)
        // After the reset, the entry is back in the active outbox with one attempt recorded.
        assertEquals(listOf(1), dao.activeOutbox("a1").map { it.attemptCount })

        dao.deleteAccountProjectionsAndSync("a1")
        assertEquals(emptyList<String>(), dao.projectionPayloads(key, "tasks"))
        assertEquals(null, dao.syncState(key))
    }
}
