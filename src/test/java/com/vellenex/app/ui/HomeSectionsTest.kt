/*
 * Prepares a user with a focused condition, a started plan and one open doctor's follow-up written
 * straight into the server's doctor-side table. The test checks that each home section title
 * appears. It then taps the follow-up and checks both the server row and the label beside "医师随访".
 */
package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HomeSectionsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun homeWithAFocusedConditionShowsItsSectionsAndMarksAFollowUpDone() {
        StartScreen.login("13816000001")
        PlanFixture.focusCondition()
        PlanFixture.startSelfPlan()
        // Written as the doctor's side would on signing; the stand-in has no author for it.
        val followUps = StartScreen.server.state.clinical.doctorSide.getValue("followups").rows
        // The row's subject_id is the current session's subject and its due date is a week ahead;
        // the wait below expects home to count it as "1 项待完成".
        followUps["fu-home-1"] = mutableMapOf(
            "task_id" to "fu-home-1", "subject_id" to SubjectSession.currentId.value, "title" to "复诊前记录一周入睡时间",
            "method" to "电话随访", "due_date" to LocalDate.now().plusDays(7).toString(), "done" to false,
        )
        val activity = StartScreen.launch("app/home").get()
        val before = StartScreen.waitFor(activity) { "1 项待完成" in it }
        listOf("整体状态", "去问诊", "医师随访", "现在卡在哪", "这次判断用了什么", "已关注 1 个方向。继续查看自管计划、每日行动与复评记录；平台不替代医生诊疗。",
            "慢病管理进度", "本地服务", "医 · 养服务", "五法 · 日常行动").forEach { assertTrue("$it: $before", it in before) }
        assertTrue("no condition prompt once one is focused: $before", "先选一个要管理的病" !in before)

        StartScreen.click(activity, "复诊前记录一周入睡时间")
        // The tap is confirmed on the shared server row first; only then is the screen read again
        // for the cleared count.
        StartScreen.until { followUps.getValue("fu-home-1")["done"] == true }
        val after = StartScreen.waitFor(activity) { "1 项待完成" !in it }
        // The status is taken as the text right after the "医师随访" heading, so it depends on the
        // order in which the screen emits texts.
        assertEquals("已完成", after[after.indexOf("医师随访") + 1])
    }
}
