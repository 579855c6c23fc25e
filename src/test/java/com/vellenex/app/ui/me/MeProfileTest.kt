/*
 * Logs in, opens the profile sheet on the account screen, enters the nickname 王小明, male and age
 * 45, and saves. It then checks the change twice: on the sheet reopened in the same activity and
 * in the account fetched from the server. Fields are found by the text they currently show, so the
 * test first works out what that text is.
 */
package com.vellenex.app.ui.me

import com.vellenex.app.StartScreen
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.subject.SubjectSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/me shows the logged-in account and saves a profile change, read back from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MeProfileTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun meShowsTheAccountAndSavesAProfileChange() {
        StartScreen.login("13800000031")
        val activity = StartScreen.launch("app/me").get()
        // Only the first three and the last four digits of the login number are shown.
        seen(activity, "登录号 138****0031")
        StartScreen.click(activity, "完善个人资料")
        val self = SubjectSession.profileOf(SubjectSession.SELF_ID)!!
        // setText locates the nickname field by its current text: the saved nickname, or the local
        // profile name when there is none.
        StartScreen.setText(activity, ProductionApi.accountNickname(app) ?: self.name, "王小明")
        StartScreen.click(activity, "男")
        // The age field is found by the server's age if it is positive, else by the local
        // profile's age, else by the empty field's hint 1-120.
        val age = (ProductionApi.accountAge(app).takeIf { it > 0 } ?: self.age.takeIf { it > 0 })?.toString() ?: "1-120"
        StartScreen.setText(activity, age, "45")
        StartScreen.click(activity, "保存资料")
        seen(activity, "个人资料已保存")
        // Read back: the profile sheet opens again on the saved account.
        StartScreen.click(activity, "完善个人资料")
        val reopened = StartScreen.waitFor(activity) { it.contains("王小明") && it.contains("45") }
        assertTrue(reopened.toString(), reopened.contains("王小明") && reopened.contains("45"))
        val me = runBlocking { ProductionApi.fetchMe(app).getOrThrow() }
        assertEquals("王小明", me.nickname)
        assertEquals(45, me.age)
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
