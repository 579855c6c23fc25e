/*
 * Signs in with Commerce.login, then creates an order and a refund-only after-sale case directly
 * through ApiClient. It opens that case's screen and checks the reason shows. It cancels the case
 * in the UI, then confirms the cancellation both on screen and by reading the case back from the
 * server.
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

/** afterSaleCaseShowsAndCancels. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class AfterSaleCancelTest {
    @Test
    fun afterSaleCaseShowsAndCancels() {
        Commerce.login()
        // Setup goes through the API, so the screen opens on an existing case; runBlocking returns
        // the created case.
        val case = runBlocking {
            val order = ApiClient.unwrap(ApiClient.api.createOrder(CreateOrderRequest(
                subjectId = Commerce.subject, packageId = "merch-mall", packageName = "商城订单",
                lines = listOf(CreateOrderLineRequest(id = "p-06", name = "指夹式脉搏血氧仪", kind = "product", seller = "康测器械", priceFen = 29900)),
            ), idempotencyKey = "after-sale-test")).order
            ApiClient.unwrap(ApiClient.api.createAfterSale(CreateAfterSaleRequest(
                subjectId = Commerce.subject, orderId = order.orderId, type = "refund_only", reason = "读数不稳定",
            )))
        }
        // The screen route is built from the new case's caseId.
        val a = Commerce.open("app/after-sales/${case.caseId}")
        val shown = Commerce.await(a, "申请原因：读数不稳定")
        assertTrue(shown, shown.contains("申请原因：读数不稳定"))
        StartScreen.click(a, "取消售后申请")
        // Waits for the screen's cancelled notice before the server is queried.
        val after = Commerce.await(a, "售后申请已取消")
        assertTrue(after, after.contains("售后申请已取消"))
        // Reading the case back must give status cancelled, so the tap must have reached the
        // server and not only changed the screen.
        assertEquals("cancelled", runBlocking { ApiClient.unwrap(ApiClient.api.afterSale(case.caseId)) }.status)
    }


    companion object {
        /**
         * Prepares the backend once, before any test in the class.
         */
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
