package com.vellenex.app.commerce

import androidx.compose.runtime.mutableStateOf
import com.vellenex.app.StartScreen
import com.vellenex.app.VellenexApp
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.CreateAfterSaleRequest
import com.vellenex.app.api.CreateOrderLineRequest
import com.vellenex.app.api.CreateOrderRequest
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.address.Address
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.ui.member.memberJoinSubscribe
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Issue 11: packageTierConfirmedStaysUnpaid. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class PackageConfirmTest {
    @Test
    fun packageTierConfirmedStaysUnpaid() {
        Commerce.addAddress()
        JourneyStore.completeOnboarding(Commerce.subject, emptyList())
        val a = Commerce.open("app/confirm/pkg-sleep-basic")
        StartScreen.click(a, "提交订单")
        StartScreen.click(a, "确认下单")
        val t = Commerce.await(a, "订单已提交，待支付")
        assertTrue(t, t.contains("订单已提交，待支付"))
        val server = runBlocking { ApiClient.unwrap(ApiClient.api.serverOrders(Commerce.subject)) }.items
        val order = server.single { it.lines.any { l -> l.id == "svc-sleep-coach" } }
        assertEquals("awaiting_payment", order.status)
    }


    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
