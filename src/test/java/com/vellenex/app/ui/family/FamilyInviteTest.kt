/*
 * Sends a family invite from the family page and checks the receipt, which masks the middle of the
 * phone and repeats the chosen scope. It then opens one grant after a member's grant-detail line.
 * Finally it checks that the page and the server's grant list for the self subject agree on that
 * one grant.
 */
package com.vellenex.app.ui.family

import com.vellenex.app.StartScreen
import com.vellenex.app.VellenexApp
import com.vellenex.app.api.ApiClient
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

/** app/family creates a family invite on the server and shows its receipt, and lists the members' grants (one opened here). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FamilyInviteTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * seen fails with every text on the screen when the given text never shows.
     */
    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun familyCreatesAnInviteAndListsGrants() {
        StartScreen.login("13800000032")
        val activity = StartScreen.launch("app/family").get()
        StartScreen.click(activity, "邀请家人")
        StartScreen.setText(activity, "对方手机号", "13900000002")
        StartScreen.click(activity, "代为购买")
        StartScreen.click(activity, "发送邀请给")
        // Only the first three and last four digits of the invited phone are expected in the
        // receipt.
        seen(activity, "邀请已发送至 139****0002")
        seen(activity, "本次申请的授权范围：代为购买")
        // The family members are listed with their grants from the server; one grant is opened for 林建国.
        seen(activity, "林建国 · 授权明细")
        // clickAfter taps the control following the detail line, which opens one of the member's
        // grants.
        StartScreen.clickAfter(activity, "林建国 · 授权明细")
        seen(activity, "查看健康资料已开启")
        // One of five grants is now on, so the count reads 1/5.
        seen(activity, "部分已授权 1/5")
        val locator = (app as VellenexApp).locator
        // Grants are read for the self subject, under which the member's grants are stored.
        val grants = runBlocking { ApiClient.unwrap(locator.api.familyGrants(SubjectSession.SELF_ID)) }.items
        // Exactly one grant must come back: sub-002, health, allowed. Each grant is flattened into
        // one string, so a mismatch shows all three fields at once.
        assertEquals(listOf("sub-002 health true"), grants.map { "${it.memberId} ${it.permission} ${it.allowed}" })
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
