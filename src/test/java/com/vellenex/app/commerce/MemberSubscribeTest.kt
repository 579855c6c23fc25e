package com.vellenex.app.commerce

import com.vellenex.app.StartScreen
import com.vellenex.app.VellenexApp
import com.vellenex.app.api.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** On app/member/join the member signs a tier; the payment stand-in answers unpaid, so it ends awaiting payment. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class MemberSubscribeTest {
    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun memberSubscriptionEndsUnpaid() {
        val activity = Commerce.open("app/member/join")
        seen(activity, "已选")
        StartScreen.click(activity, "确认签约")
        seen(activity, "未扣款")
        // The join screen opens the new contract, which shows the subscription as awaiting payment.
        seen(activity, "会员合同")
        seen(activity, "待支付")
        val locator = (RuntimeEnvironment.getApplication() as VellenexApp).locator
        val subs = runBlocking { ApiClient.unwrap(locator.api.memberSubscriptions(Commerce.subject)) }.items
        assertEquals("awaiting_payment", subs.single().status)
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
