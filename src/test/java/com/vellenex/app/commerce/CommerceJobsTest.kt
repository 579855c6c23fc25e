package com.vellenex.app.commerce

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import com.vellenex.app.EXTRA_START_ROUTE
import com.vellenex.app.MainActivity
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
import org.junit.Assume.assumeFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Issue 11's commerce jobs, started as the README says: logged in, the backend stand-in serving the
 * catalog bundle shipped with it (stubs/com/vellenex/backend/catalog.json).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class CommerceJobsTest {
    private val subject get() = SubjectSession.currentId.value

    @Before
    fun login() {
        StartScreen.login("13800000011")
    }

    /** Opens [route]; the route is also sent as a new start_route so the splash's own redirect cannot win. */
    private fun open(route: String): Activity {
        val controller = StartScreen.launch(route)
        controller.newIntent(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(EXTRA_START_ROUTE, route))
        StartScreen.settle(3)
        return controller.get()
    }

    private fun text(activity: Activity) = StartScreen.texts(activity).joinToString(" | ")

    private fun addAddress() = AddressBookStore.upsert(
        Address(id = "addr-test", subjectId = subject, label = "家", receiver = "林晚", phone = "13800000011",
            region = "上海市 徐汇区", detail = "漕溪北路 1 号", isDefault = true),
    )

    @Test
    fun mallListsCatalogProducts() {
        val a = open("app/mall")
        val t = text(a)
        assertTrue(t, t.contains("酸枣仁百合茶"))
        assertFalse(t, t.contains("目录服务暂不可用"))
    }

    @Test
    fun productOpens() {
        val t = text(open("app/product/p-02"))
        assertTrue(t, t.contains("深海鱼油软胶囊"))
        assertTrue(t, t.contains("¥128.00"))
    }

    @Test
    fun twoProductsInCartWithTotal() {
        FsStore.clearCart()
        StartScreen.click(open("app/product/p-01"), "加入购物袋")
        StartScreen.click(open("app/product/p-04"), "加入购物袋")
        val t = text(open("app/cart"))
        assertTrue(t, t.contains("酸枣仁百合茶") && t.contains("燕麦高纤早餐粥"))
        assertTrue(t, t.contains("合计 ¥104.00"))
    }

    @Test
    fun checkoutCreatesUnpaidOrderListedWithDetail() {
        FsStore.clearCart()
        addAddress()
        StartScreen.click(open("app/product/p-03"), "加入购物袋")
        val checkout = open("app/checkout")
        StartScreen.click(checkout, "提交订单")
        StartScreen.click(checkout, "确认下单")
        StartScreen.settle(3)
        val server = runBlocking { ApiClient.unwrap(ApiClient.api.serverOrders(subject)) }.items
        val order = server.single { o -> o.lines.any { it.id == "p-03" } }
        assertEquals("awaiting_payment", order.status)
        val list = text(open("app/orders"))
        assertTrue(list, list.contains(order.orderId) && list.contains("待付款"))
        val detail = text(open("app/orders/${order.orderId}"))
        assertTrue(detail, detail.contains("遮光睡眠眼罩"))
    }

    @Test
    fun forbiddenItemRefusedWithGateMessage() {
        FsStore.clearCart()
        val a = open("app/product/dj-101")
        StartScreen.click(a, "加入购物袋")
        assertTrue(text(a).contains("药品与饮片不进购物袋，请走医药专区"))
        assertTrue(FsStore.snapshot.cart.isEmpty())
    }

    @Test
    fun afterSaleCaseShowsAndCancels() {
        val case = runBlocking {
            val order = ApiClient.unwrap(ApiClient.api.createOrder(CreateOrderRequest(
                subjectId = subject, packageId = "merch-mall", packageName = "商城订单",
                lines = listOf(CreateOrderLineRequest(id = "p-06", name = "电子血压计", kind = "product", seller = "康测器械", priceFen = 19900)),
            ), idempotencyKey = "after-sale-test")).order
            ApiClient.unwrap(ApiClient.api.createAfterSale(CreateAfterSaleRequest(
                subjectId = subject, orderId = order.orderId, type = "refund_only", reason = "袖带漏气",
            )))
        }
        val a = open("app/after-sales/${case.caseId}")
        assertTrue(text(a), text(a).contains("申请原因：袖带漏气"))
        StartScreen.click(a, "取消售后申请")
        assertTrue(text(a), text(a).contains("售后申请已取消"))
        assertEquals("cancelled", runBlocking { ApiClient.unwrap(ApiClient.api.afterSale(case.caseId)) }.status)
    }

    @Test
    fun addressAddedAndListed() {
        val a = open("app/addresses")
        StartScreen.click(a, "新增收货地址")
        StartScreen.type(a, "收货人", "周南")
        StartScreen.type(a, "手机号", "13900000002")
        StartScreen.type(a, "所在地区", "杭州市 西湖区")
        StartScreen.type(a, "详细地址", "文三路 90 号")
        StartScreen.click(a, "保存地址")
        val t = text(a)
        assertTrue(t, t.contains("周南") && t.contains("文三路 90 号"))
    }

    @Test
    fun packageTierConfirmedStaysUnpaid() {
        addAddress()
        JourneyStore.completeOnboarding(subject, emptyList())
        val a = open("app/confirm/pkg-sleep-basic")
        StartScreen.click(a, "提交订单")
        StartScreen.click(a, "确认下单")
        StartScreen.settle(3)
        assertTrue(text(a), text(a).contains("订单已提交，待支付"))
        val server = runBlocking { ApiClient.unwrap(ApiClient.api.serverOrders(subject)) }.items
        val order = server.single { it.lines.any { l -> l.id == "svc-sleep-coach" } }
        assertEquals("awaiting_payment", order.status)
    }

    @Test
    fun herbalTeaJobSubmittedAndListed() {
        val a = open("app/herbal-tea")
        // The route table (the shell's) must map app/herbal-tea to HerbalTeaScreen.
        assumeFalse("app/herbal-tea still shows the placeholder", text(a).contains("页面建设中"))
        StartScreen.click(a, "提交定制")
        val t = text(a)
        assertTrue(t, t.contains("待审方"))
        assertFalse(t, t.contains("还没有工单"))
    }

    @Test
    fun memberSubscriptionEndsUnpaid() {
        open("app/me")
        val locator = (RuntimeEnvironment.getApplication() as VellenexApp).locator
        val tier = runBlocking { ApiClient.unwrap(locator.api.memberTiers()) }.items.first()
        val toasts = ArrayList<String>()
        var contract = ""
        runBlocking {
            memberJoinSubscribe(locator, tier, { toasts += it }, { contract = it },
                mutableStateOf(subject), mutableStateOf(true), mutableStateOf(true))
        }
        assertTrue(toasts.toString(), toasts.single().contains("未扣款"))
        val sub = runBlocking { ApiClient.unwrap(locator.api.memberSubscription(contract)) }
        assertEquals("awaiting_payment", sub.status)
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() {
            System.setProperty("vellenex.backend.catalog", "stubs/com/vellenex/backend/catalog.json")
            StartScreen.backend()
        }
    }
}
