/*
 * Walks the consult page from its first step to the doctor's eligibility check. Identity is
 * already verified on the clinical side before launch, so the page shows verification as done. The
 * test then reads back the request the clinical side holds: the complaint text, the doctor (the
 * first of MockMedical.doctors) and an id matching the one on screen.
 */
package com.vellenex.app.ui.clinical

import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.clinical.ClinicalApi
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
class ClinicalConsultScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun aConsultRequestIsSubmittedAndWaitsForTheDoctorsJudgement() {
        StartScreen.login()
        val app = RuntimeEnvironment.getApplication()
        val subject = SubjectSession.currentId.value
        // The subject verified its identity before (with the liveness check this page does not take):
        // the hospital side holds a verified identity, which the page reads as its identity gate.
        runBlocking {
            // The subject is bound before its identity is verified; getOrThrow turns a failed
            // Result into an exception, so a setup failure stops the test here.
            ClinicalApi.bindSubject(app, subject).getOrThrow()
            ClinicalApi.verifyIdentity(app, subject, "resident_id", "11010519491231002X", "张三", liveness = "passed").getOrThrow()
        }
        val activity = StartScreen.launchSteady("app/clinical/consult").get()
        assertTrue(StartScreen.waitFor(activity, "下一步：实名与授权"))
        StartScreen.click(activity, "下一步：实名与授权")

        // The identity step must show verification as done before the two confirmations below are
        // tapped.
        assertTrue(StartScreen.waitFor(activity, "已完成实名核身"))
        StartScreen.click(activity, "本人确认提交真实资料")
        StartScreen.click(activity, "已知悉：互联网诊疗仅适用于复诊场景")
        // Both confirmations are tapped before the next-step button on this step.
        StartScreen.click(activity, "下一步：提交病历资料")

        // The complaint field is found by its placeholder text, and the typed complaint is later
        // compared with the server copy.
        StartScreen.setText(activity, "例如：入睡困难 3 月余", "入睡困难两周，夜醒三次")
        StartScreen.click(activity, "提交复诊申请并进入适宜性判断")
        // The wait ends once an application number is on screen; the judging state is asserted
        // next.
        val judged = StartScreen.waitFor(activity) { t -> t.any { it.startsWith("申请编号 ") } }
        assertTrue("eligibility step: $judged", judged.any { it.startsWith("医师判断中") })

        // The hospital side holds the request as sent, for the doctor the page picked.
        val sent = runBlocking { ClinicalApi.encounters(app, subject).getOrThrow() }.single()
        assertEquals("入睡困难两周，夜醒三次", sent.chiefComplaint)
        assertEquals(MockMedical.doctors.first().id, sent.doctorId)
        // The on-screen line must carry the same id the clinical side holds, compared as the whole
        // line.
        assertTrue("eligibility step: $judged", judged.any { it == "申请编号 ${sent.id}" })
    }
}
