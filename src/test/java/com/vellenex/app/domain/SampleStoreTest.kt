/*
 * Exercises SampleStore on the Robolectric application. It saves a bond, caches three samples,
 * reads back history and statistics, marks one sample uploaded and finally clears the bond.
 */
package com.vellenex.app.domain

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class SampleStoreTest {
    @Test
    fun cachesSamplesInVellenexDbAndReadsThemBack() = runBlocking {
        val store = SampleStore(RuntimeEnvironment.getApplication())
        fun sample(id: String, value: Double, at: Long) = SampleEntity(
            id, "AA:BB:CC:DD:EE:01", "evmero", "hr", value, at, at, "REALTIME", false, "OK", null, null,
        )
        store.saveBond(DeviceBondEntity("AA:BB:CC:DD:EE:01", null, "Ring", "evmero", null, null, "1", null, 1L, null, 80, null, "BOUND"))
        // cache returns one result per input, in order. The second s1 repeats an id, so it gets -1
        // and its 99.0 is never stored; the two new rows get 1 and 2.
        assertEquals(listOf(1L, 2L, -1L), store.cache(listOf(sample("s1", 60.0, 1_000), sample("s2", 70.0, 2_000), sample("s1", 99.0, 3_000))))

        assertEquals(listOf(60.0, 70.0), store.history("hr", 0, 5_000, null).map { it.value })
        // Only 60 and 70 are stored, so 65 is their mean (60+70)/2 and 2 is the row count. The
        // dropped 99 would have changed both.
        assertEquals(SampleStats(60.0, 70.0, 65.0, 2), store.historyStats("hr", 0, 5_000, "AA:BB:CC:DD:EE:01", null, false))
        store.markUploaded(listOf("s1"))
        // One of the two rows is uploaded, leaving one pending.
        assertEquals(1, store.pendingCount())

        // Clearing the bond also removes that device's samples: history over the same window is
        // empty afterwards.
        store.clearBond("AA:BB:CC:DD:EE:01")
        assertEquals(emptyList<DeviceBondEntity>(), store.bonds())
        assertEquals(0, store.history("hr", 0, 5_000, null).size)
    }
}
