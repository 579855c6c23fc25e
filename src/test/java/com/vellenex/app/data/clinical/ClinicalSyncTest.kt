package com.vellenex.app.data.clinical

import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.medical.MedicalStore
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** ClinicalApi and ClinicalSync against the stand-in, without starting the app. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClinicalSyncTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun rxOrdersLeavesTheCallingThreadFreeWhileItsRequestRuns() {
        StartScreen.login("13818200001")
        val app = RuntimeEnvironment.getApplication()
        val subject = SubjectSession.currentId.value
        // One thread, as the main thread is: the order call, then other work queued behind it.
        val caller = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val done = Collections.synchronizedList(ArrayList<String>())
        val gate = CountDownLatch(1)
        runBlocking {
            // The first coroutine holds the single thread until countDown, so the other two are
            // both queued before either starts.
            launch(caller) { gate.await() }
            // If rxOrders blocked the thread for its request, the other work could not run until
            // it returned, and done would list orders first.
            launch(caller) { ClinicalApi.rxOrders(app, subject); done += "orders" }
            launch(caller) { done += "other work" }
            gate.countDown()
        }
        caller.close()
        // The order is the check: the other work must finish while the orders request is still
        // running.
        assertEquals(listOf("other work", "orders"), done.toList())
    }

    @Test
    fun aPrescriptionDoseKeepsItsDecimalPointAndRange() {
        StartScreen.login("13818200002")
        val app = RuntimeEnvironment.getApplication()
        val subject = SubjectSession.currentId.value
        StartScreen.server.state.clinical.doctorSide.getValue("prescriptions").rows["rx_1"] = mutableMapOf(
            "prescription_id" to "rx_1", "encounter_id" to "ENC-9", "subject_id" to subject, "doctor_name" to "王医师",
            "review_status" to "approved", "doses" to 7, "usage_text" to "水煎服，每日一剂", "issued_at" to "2026-11-12T09:00:00+08:00",
            "items" to listOf(mapOf("name" to "砂仁", "dose" to "1.5", "unit" to "g"), mapOf("name" to "黄芪", "dose" to "10-15克", "unit" to "g")),
        )
        runBlocking { ClinicalSync.refresh(app, subject).getOrThrow() }
        val rx = MedicalStore.prescriptions.value.single { it.id == "rx_1" }
        // The expected values keep 1.5 unchanged and reduce 10-15克 to 10-15 by dropping the unit.
        assertEquals(listOf("1.5", "10-15"), rx.tcmItems.map { it.dosePerDose })
    }
}
