package com.vellenex.app.ui.clinical

import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.MockMedical
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClinicalScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    /** A consult submitted as the consult page does: a local entry, then ClinicalSync.submit to the stand-in. */
    private fun submitConsult(reason: String): String = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val doctor = MockMedical.doctors.first()
        val localId = MedicalStore.submitConsult(doctorId = doctor.id, reason = reason, evidenceRefs = emptyList(), chiefComplaint = reason)
        ClinicalSync.submit(app, localId, doctor.id, doctor.name, doctor.org, reason, emptyList(), emptyList(), chiefComplaint = reason).getOrThrow()
    }

    @Test
    fun clinicalListsTheEncounterThenACareReplyIsSentAndKept() {
        StartScreen.login()
        val encounterId = submitConsult("失眠复诊：入睡困难两周")
        val activity = StartScreen.launch("app/clinical").get()
        StartScreen.settle(3)
        val clinical = StartScreen.texts(activity)
        assertTrue("clinical: $clinical", clinical.any { it.contains("失眠复诊") })

        StartScreen.click(activity, "照护消息")
        StartScreen.settle(2)
        StartScreen.type(activity, "服药后入睡快了一些")
        StartScreen.click(activity, "发送回复")
        StartScreen.settle(2)
        val care = StartScreen.texts(activity)
        assertTrue("care: $care", care.any { it == "已发送给医师" } && care.any { it == "服药后入睡快了一些" })

        val app = RuntimeEnvironment.getApplication()
        val thread = runBlocking { ClinicalApi.careThreads(app, SubjectSession.currentId.value).getOrThrow() }
            .single { it.encounterId == encounterId }
        assertEquals(listOf("服药后入睡快了一些"), thread.messages.map { it.body })
    }
}
