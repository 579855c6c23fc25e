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

/** Issue 11: memberSubscriptionEndsUnpaid. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class MemberSubscribeTest {
    @Test
    fun memberSubscriptionEndsUnpaid() {
        Commerce.open("app/me")
        val locator = (RuntimeEnvironment.getApplication() as VellenexApp).locator
        val tier = runBlocking { ApiClient.unwrap(locator.api.memberTiers()) }.items.first()
        val toasts = ArrayList<String>()
        var contract = ""
        runBlocking {
            memberJoinSubscribe(locator, tier, { toasts += it }, { contract = it },
                mutableStateOf(Commerce.subject), mutableStateOf(true), mutableStateOf(true))
        }
        assertTrue(toasts.toString(), toasts.single().contains("未扣款"))
        val sub = runBlocking { ApiClient.unwrap(locator.api.memberSubscription(contract)) }
        assertEquals("awaiting_payment", sub.status)
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
