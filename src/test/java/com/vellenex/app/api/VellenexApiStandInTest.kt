/*
 * Drives VellenexApi through ApiClient against an in-process BackendServer, covering orders,
 * support tickets and appointment booking. One lazily started server serves every test in the
 * class. @Before starts it and clears ApiClient.tokenProvider, so each test begins
 * unauthenticated. signIn gets a token by posting raw JSON to the SMS endpoints with its own
 * OkHttpClient, outside ApiClient. The token is then installed as the provider. Server errors are
 * checked by catching the ApiError thrown by ApiClient.unwrap and reading its code.
 */
package com.vellenex.app.api

import android.app.Application
import com.google.gson.JsonParser
import com.vellenex.backend.BackendServer
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** VellenexApi through ApiClient against the backend stand-in: an order is placed, paid for and listed unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class VellenexApiStandInTest {
    companion object {
        // One server for the class: ApiClient reads the setting once, when it is first used.
        private val server: BackendServer by lazy {
            BackendServer.start(0).also { System.setProperty(BackendServer.SETTING, it.baseUrl) }
        }

        @JvmStatic
        @AfterClass
        fun stop() = server.stop()
    }

    @Before
    fun start() {
        // Touching baseUrl starts the server and sets the property before any test first reaches
        // ApiClient.api.
        server.baseUrl
        // Drops a token left by an earlier test, so a test that calls signIn later starts without
        // one.
        ApiClient.tokenProvider = null
    }

    /** Signs in over the account API as the app does (SMS code given back as dev_code). */
    private fun signIn(phone: String): String {
        val http = OkHttpClient()
        fun post(path: String, json: String) = http.newCall(
            Request.Builder().url(server.baseUrl + path).post(json.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        // The SMS-code response nests the code under data.dev_code, while the login response
        // carries token at its top level.
        val code = post("/api/auth/sms-code", """{"phone":"$phone","purpose":"login"}""").getAsJsonObject("data").get("dev_code").asString
        return post("/api/auth/sms-login", """{"phone":"$phone","code":"$code"}""").get("token").asString
    }

    @Test
    fun orderIsStoredListedAndStaysUnpaid() = runBlocking {
        val api = ApiClient.api
        // The as-cast fails the test unless an ApiError is thrown; with no token the listing must
        // be refused as UNAUTHENTICATED.
        val noToken = runCatching { ApiClient.unwrap(api.serverOrders("subj-1")) }.exceptionOrNull() as ApiError
        assertEquals("UNAUTHENTICATED", noToken.code)

        val token = signIn("13800138000")
        ApiClient.tokenProvider = { token }
        // Prices are in fen. The first line orders 2 units, and the second omits the quantity
        // argument.
        val lines = listOf(
            CreateOrderLineRequest("sku-tea", "安神茶", "product", "草本铺", 3990, 2),
            CreateOrderLineRequest("svc-consult", "睡眠咨询", "service", "睡眠门诊", 9900),
        )
        val placed = ApiClient.unwrap(api.createOrder(CreateOrderRequest("subj-1", "pkg-sleep", "睡眠调理", lines), "order-1")).order
        // 3990 × 2 + 9900 = 17880, so the second line counts once.
        assertEquals(17880, placed.totalFen)
        // Reposting with the same idempotency key "order-1" still yields two sub-orders. The
        // listing below holds only the first orderId, so no second order was stored.
        assertEquals(2, ApiClient.unwrap(api.createOrder(CreateOrderRequest("subj-1", "pkg-sleep", "睡眠调理", lines), "order-1")).subOrders.size)

        // payOrder answers, but the order stays unpaid with no paidAt, and the listing then
        // reports awaiting_payment.
        val paid = ApiClient.unwrap(api.payOrder(placed.orderId))
        assertEquals("unpaid", paid.order.paymentStatus)
        assertNull(paid.order.paidAt)

        val listed = ApiClient.unwrap(api.serverOrders("subj-1"))
        assertEquals(listOf(placed.orderId), listed.items.map { it.orderId })
        assertEquals("awaiting_payment", listed.items.single().status)
        // Orders are kept per subject: subj-2 sees none of subj-1's order.
        assertTrue(ApiClient.unwrap(api.serverOrders("subj-2")).items.isEmpty())

        // An unknown order id is refused with NOT_FOUND rather than an empty result.
        val unknown = runCatching { ApiClient.unwrap(api.payOrder("ord_missing")) }.exceptionOrNull() as ApiError
        assertEquals("NOT_FOUND", unknown.code)
    }

    @Test
    fun ticketIsAnsweredAndBookingIsCancelled() = runBlocking {
        val api = ApiClient.api
        val token = signIn("13800138001")
        ApiClient.tokenProvider = { token }

        // A ticket is created for subj-1 and must then be the only one listed for that subject.
        val ticket = ApiClient.unwrap(api.createTicket(CreateTicketRequest("subj-1", "设备", "P2", "戒指连不上", "蓝牙搜不到戒指")))
        assertEquals(listOf(ticket.ticketId), ApiClient.unwrap(api.tickets("subj-1")).items.map { it.ticketId })
        ApiClient.unwrap(api.replyTicket(ticket.ticketId, ReplyTicketRequest("subj-1", "已重启手机")))
        val detail = ApiClient.unwrap(api.ticket(ticket.ticketId, "subj-1"))
        // After one user reply the thread holds three messages in the order user, agent, user.
        assertEquals(listOf("user", "agent", "user"), detail.messages.map { it.authorRole })
        // The agent message in the middle contains the text passed as the request's fourth
        // argument.
        assertTrue(detail.messages[1].body.contains("戒指连不上"))

        // Uses the second day returned (index 1) and that day's first time slot.
        val day = ApiClient.unwrap(api.appointmentSlots("clinic-1")).days[1]
        val slot = day.times.first()
        val booking = CreateAppointmentRequest("subj-1", "clinic-1", "中医馆", "针灸", null, day.date, slot.time, true)
        val appt = ApiClient.unwrap(api.createAppointment(booking, "ap-1"))
        // Booking takes one place: the same slot's remaining count drops by exactly one.
        assertEquals(slot.remaining - 1, ApiClient.unwrap(api.appointmentSlots("clinic-1")).days[1].times.first().remaining)
        assertEquals("cancelled", ApiClient.unwrap(api.cancelAppointment(appt.appointmentId)).status)
        // A cancelled appointment stays in the subject's list with status cancelled.
        assertEquals(listOf("cancelled"), ApiClient.unwrap(api.appointments(subjectId = "subj-1")).items.map { it.status })
        // A second cancel of the same appointment is refused with INVALID_STATE.
        val again = runCatching { ApiClient.unwrap(api.cancelAppointment(appt.appointmentId)) }.exceptionOrNull() as ApiError
        assertEquals("INVALID_STATE", again.code)
    }
}
