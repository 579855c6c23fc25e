package com.vellenex.app.domain

import com.vellenex.app.core.subject.SubjectSession
import org.junit.Assert.assertEquals
import org.junit.Test

class LiveMetricStoreTest {
    private fun sample(id: String, subjectId: String) = SampleEntity(
        id, "AA:BB:CC:DD:EE:01", "evmero", "hr", 60.0, 1_000, 1_000, "REALTIME", false, "OK", null, null,
        subjectId = subjectId,
    )

    /** An old sample with no subject is the device user's own (本人): it is not listed under a family profile. */
    @Test
    fun anUntaggedSampleIsListedOnlyUnderTheDeviceUser() {
        val byMetric = mapOf("hr" to listOf(sample("old", ""), sample("dad", "sub-002")))
        assertEquals(listOf("old"), byMetric.forSubject(SubjectSession.SELF_ID, null)["hr"]!!.map { it.sourceSampleId })
        assertEquals(listOf("dad"), byMetric.forSubject("sub-002", null)["hr"]!!.map { it.sourceSampleId })
    }
}
