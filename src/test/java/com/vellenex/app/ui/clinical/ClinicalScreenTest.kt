/*
 * Submits a consult outside the UI the same way the consult page does, then opens the clinical
 * page. The test checks that the progress card names the doctor and shows the consult waiting to
 * be seen. It then sends a care reply from the care-messages tab and reads the care thread back
 * through ClinicalApi to find the reply stored under that encounter.
 */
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
        // The local entry comes first because its id is what the sync call is given.
        val localId = MedicalStore.submitConsult(doctorId = doctor.id, reason = reason, evidenceRefs = emptyList(), chiefComplaint = reason)
        ClinicalSync.submit(app, localId, doctor.id, doctor.name, doctor.org, reason, emptyList(), emptyList(), chiefComplaint = reason).getOrThrow()
    }

    @Test
    fun clinicalListsTheEncounterThenACareReplyIsSentAndKept() {
        StartScreen.login()
        val encounterId = submitConsult("失眠复诊：入睡困难两周")
        val activity = StartScreen.launchSteady("app/clinical").get()
        val clinical = StartScreen.waitFor(activity) { t -> t.any { it == "待接诊" } }
        // The submitted encounter is the focus of the progress card: waiting for the doctor it was sent to.
        val doctor = MockMedical.doctors.first()
        // Exact matches for the heading and the status, but only a prefix for the doctor line,
        // which may carry more after the name.
        assertTrue("clinical: $clinical", clinical.any { it == "本次就诊进度" } && clinical.any { it == "待接诊" } && clinical.any { it.startsWith(doctor.name) })

        StartScreen.click(activity, "照护消息")
        StartScreen.waitFor(activity) { t -> t.any { it == "回复" } }
        StartScreen.type(activity, "服药后入睡快了一些")
        StartScreen.click(activity, "发送回复")
        val care = StartScreen.waitFor(activity) { t -> t.any { it == "已发送给医师" } }   // the draft itself shows the text at once
        assertTrue("care: $care", care.any { it == "已发送给医师" } && care.any { it == "服药后入睡快了一些" })

        val app = RuntimeEnvironment.getApplication()
        // The thread is picked by the encounter id the submit returned, so replies under other
        // encounters are ignored.
        val thread = runBlocking { ClinicalApi.careThreads(app, SubjectSession.currentId.value).getOrThrow() }
            .single { it.encounterId == encounterId }
        // Exactly one message body is expected, the reply typed above, with nothing added or
        // repeated.
        assertEquals(listOf("服药后入睡快了一些"), thread.messages.map { it.body })
    }
}
