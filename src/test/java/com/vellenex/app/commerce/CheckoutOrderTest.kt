/*
 * Drives a checkout from start to finish. With an address saved and one product in an emptied
 * cart, it submits and confirms on the checkout screen, then reads the orders back from the server
 * API and checks that the new order is awaiting payment. It then checks that the order list shows
 * it as unpaid and that its detail page shows the product. The server is read before the list and
 * detail screens because their routes and checks need the order id it returns.
 */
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

/** checkoutCreatesUnpaidOrderListedWithDetail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class CheckoutOrderTest {
    @Test
    fun checkoutCreatesUnpaidOrderListedWithDetail() {
        FsStore.clearCart()
        // Stores a default address for the current subject before checkout opens.
        Commerce.addAddress()
        StartScreen.click(Commerce.open("app/product/p-03"), "加入购物袋")
        val checkout = Commerce.open("app/checkout")
        // Both taps go to the same checkout activity, submit first and confirm second.
        StartScreen.click(checkout, "提交订单")
        StartScreen.click(checkout, "确认下单")
        Commerce.await(checkout, "订单已保留")
        val server = runBlocking { ApiClient.unwrap(ApiClient.api.serverOrders(Commerce.subject)) }.items
        // single fails if none or more than one of this subject's server orders has a p-03 line,
        // so an order left over from elsewhere would break the test.
        val order = server.single { o -> o.lines.any { it.id == "p-03" } }
        assertEquals("awaiting_payment", order.status)
        // Waits until the server's order id shows in the list, then expects the unpaid label 待付款
        // on the same screen.
        val list = Commerce.await(Commerce.open("app/orders"), order.orderId)
        assertTrue(list, list.contains(order.orderId) && list.contains("待付款"))
        // 白噪音助眠音箱 is the product name the detail page must show for p-03.
        val detail = Commerce.await(Commerce.open("app/orders/${order.orderId}"), "白噪音助眠音箱")
        assertTrue(detail, detail.contains("白噪音助眠音箱"))
    }


    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
