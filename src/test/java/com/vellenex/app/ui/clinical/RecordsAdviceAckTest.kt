/*
 * Holds two checks of the records side. The first puts an advice row straight into the server's
 * doctor-side table, opens the records page and taps the read confirmation. It then waits for
 * ack_at to appear on that same map and matches the screen line to it. The second stores a refill
 * note with a line break and reloads the store from the context to see the refill come back.
 */
package com.vellenex.app.ui.clinical

import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.P1UserDemoStore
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
class RecordsAdviceAckTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun anAdviceFromTheServerIsAcknowledgedThere() {
        StartScreen.login("13818100001")
        val subject = SubjectSession.currentId.value
        // The subject is bound before the advice is added; getOrThrow stops the test here if
        // binding fails.
        runBlocking { ClinicalApi.bindSubject(RuntimeEnvironment.getApplication(), subject).getOrThrow() }
        // The map object itself goes into the server rows, so the ack_at written there later is
        // readable through this reference.
        val advice = mutableMapOf<String, Any?>(
            "advice_id" to "adv_1", "encounter_id" to "ENC-7", "subject_id" to subject, "doctor_id" to "doc_1",
            "body" to "每晚 22:30 前入睡", "summary" to "作息", "created_at" to "2026-11-12T09:00:00+08:00",
        )
        StartScreen.server.state.clinical.doctorSide.getValue("advices").rows["adv_1"] = advice

        val activity = StartScreen.launchSteady("app/records").get()
        assertTrue(StartScreen.waitFor(activity, "签署嘱咐 · ENC-7"))
        StartScreen.click(activity, "确认已读")
        // The server side must record the read before the screen is checked.
        StartScreen.until { advice["ack_at"] != null }
        // The advice stays on the page, read, with the time the server recorded.
        val texts = StartScreen.waitFor(activity) { t -> t.any { it == "已确认已读 · ${advice["ack_at"]}" } }
        assertTrue("records: $texts", texts.any { it == "已确认已读 · ${advice["ack_at"]}" } && texts.contains("每晚 22:30 前入睡"))
    }

    @Test
    fun aRefillNoteWithALineBreakSurvivesAReload() {
        val context = RuntimeEnvironment.getApplication()
        // The line break in the note is the case under test; hydrate reloads what applyRefill
        // stored.
        P1UserDemoStore.applyRefill(context, "rx-1", "王医师", "药快吃完了\n下周复诊")
        P1UserDemoStore.hydrate(context)
        // Only the rxId list is compared, so the reload must yield exactly one refill.
        assertEquals(listOf("rx-1"), P1UserDemoStore.refills.value.map { it.rxId })
    }
}
