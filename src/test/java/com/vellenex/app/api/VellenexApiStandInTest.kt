package com.vellenex.app.api

import android.app.Application
import com.google.gson.JsonParser
import com.vellenex.backend.BackendServer
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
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
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty(BackendServer.SETTING, server.baseUrl)
    }

    @After
    fun stop() {
        ApiClient.tokenProvider = null
        server.stop()
    }

    /** Signs in over the account API as the app does (SMS code given back as dev_code). */
    private fun signIn(phone: String): String {
        val http = OkHttpClient()
        fun post(path: String, json: String) = http.newCall(
            Request.Builder().url(server.baseUrl + path).post(json.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        val code = post("/api/auth/sms-code", """{"phone":"$phone","purpose":"login"}""").getAsJsonObject("data").get("dev_code").asString
        return post("/api/auth/sms-login", """{"phone":"$phone","code":"$code"}""").get("token").asString
    }

    @Test
    fun orderIsStoredListedAndStaysUnpaid() = runBlocking {
        val api = ApiClient.api
        val noToken = runCatching { ApiClient.unwrap(api.serverOrders("subj-1")) }.exceptionOrNull() as ApiError
        assertEquals("UNAUTHENTICATED", noToken.code)

        val token = signIn("13800138000")
        ApiClient.tokenProvider = { token }
        val lines = listOf(
            CreateOrderLineRequest("sku-tea", "安神茶", "product", "草本铺", 3990, 2),
            CreateOrderLineRequest("svc-consult", "睡眠咨询", "service", "睡眠门诊", 9900),
        )
        val placed = ApiClient.unwrap(api.createOrder(CreateOrderRequest("subj-1", "pkg-sleep", "睡眠调理", lines), "order-1")).order
        assertEquals(17880, placed.totalFen)
        assertEquals(2, ApiClient.unwrap(api.createOrder(CreateOrderRequest("subj-1", "pkg-sleep", "睡眠调理", lines), "order-1")).subOrders.size)

        val paid = ApiClient.unwrap(api.payOrder(placed.orderId))
        assertEquals("unpaid", paid.order.paymentStatus)
        assertNull(paid.order.paidAt)

        val listed = ApiClient.unwrap(api.serverOrders("subj-1"))
        assertEquals(listOf(placed.orderId), listed.items.map { it.orderId })
        assertEquals("awaiting_payment", listed.items.single().status)
        assertTrue(ApiClient.unwrap(api.serverOrders("subj-2")).items.isEmpty())

        val unknown = runCatching { ApiClient.unwrap(api.payOrder("ord_missing")) }.exceptionOrNull() as ApiError
        assertEquals("NOT_FOUND", unknown.code)
    }
}
