/*
 * Logs in and grants a consent on the server through the app's API. It then opens app/me and
 * app/transparency and waits for each expected text on them.
 */
package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import com.vellenex.app.VellenexApp
import com.vellenex.app.api.UpsertConsentRequest
import com.vellenex.app.core.subject.SubjectSession
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/me shows its health space and timeline beside the service sections; app/transparency its legends. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AccountSectionsTest {
    /**
     * Waits until every wanted fragment appears as a substring of some on-screen text. Each
     * fragment is then asserted on its own, so a failure names the missing one and lists the texts
     * that were read.
     */
    private fun shows(activity: android.app.Activity, vararg wanted: String) {
        val texts = StartScreen.waitFor(activity) { t -> wanted.all { w -> t.any { it.contains(w) } } }
        for (w in wanted) assertTrue("\"$w\" not in $texts", texts.any { it.contains(w) })
    }

    @Test
    fun meShowsHealthSpaceTimelineAndServiceSectionsAndTransparencyItsLegends() {
        StartScreen.login("13821100001")
        // The personalised-recommendation consent is granted on the server; the health space reads it back.
        val api = (RuntimeEnvironment.getApplication() as VellenexApp).locator.api
        // The grant is made before app/me is launched, so the screen's first load can show it as
        // "已授权 · 可随时撤回".
        val granted = StartScreen.call { api.upsertConsent(UpsertConsentRequest(subjectId = SubjectSession.SELF_ID, scope = "个性化推荐", granted = true)) }
        assertTrue(granted.toString(), granted.isSuccessful)
        val controller = StartScreen.launch("app/me")
        shows(
            controller.get(),
            "我的健康空间", "本人 · ", "已授权 · 可随时撤回", "未绑定设备",
            "消息中心", "收货地址", "总控 / 智能协同", "我的健康时间轴", "登录号 138****0001",
        )
        val transparency = StartScreen.open(controller, "app/transparency")
        shows(transparency, "数据归属 / AI 身份", "D · 无来源、不可追溯", "质量码", "INSUFFICIENT · 数据不足")
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
