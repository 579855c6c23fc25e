/*
 * Covers cross-border buying. One test picks a product on the cross-border screen, waits for its
 * tax quote and submits it. It then checks through the compliance API and the order screen that
 * the order is awaiting payment and has no declaration number yet. The other test checks a
 * product's tax-inclusive total in fen at a price large enough to overflow an Int product.
 */
package com.vellenex.app.commerce

import com.vellenex.app.StartScreen
import com.vellenex.app.data.compliance.ComplianceApi
import com.vellenex.app.ui.mall.CrossBorderProduct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A cross-border product gets its tax quote, is ordered and the order stays unpaid. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class CrossBorderOrderTest {
    @Test
    fun crossBorderOrderQuotedAndUnpaid() {
        // Logs in directly instead of through Commerce.open, then opens the route on the launched
        // controller.
        StartScreen.login("13818000003")
        val controller = StartScreen.launch("app/mall/cross-border")
        val a = StartScreen.open(controller, "app/mall/cross-border")
        Commerce.await(a, "商品来自跨境目录")
        StartScreen.click(a, "高纯度鱼油 95%")
        // 219.00 + 9.1% composite tax (19.92)
        val quoted = Commerce.await(a, "应付 ¥238.92")
        // The quote line shows whole yuan, 219 and 19, while the payable amount keeps the fen.
        assertTrue(quoted, quoted.contains("商品 219 元 · 税费 19 元"))
        StartScreen.click(a, "提交订单")
        Commerce.await(a, "已提交")
        // single requires exactly one cross-border order for this subject, and getOrThrow turns a
        // failed call into the test failure.
        val order = StartScreen.call { ComplianceApi.crossBorderOrders(RuntimeEnvironment.getApplication(), Commerce.subject) }.getOrThrow().single()
        assertEquals("awaiting_payment", order.status)
        val t = Commerce.await(StartScreen.open(controller, "app/mall/cross-border/order"), order.orderNo, "申报号：尚未申报")
        assertTrue(t, t.contains(order.orderNo) && t.contains("含税合计 ¥238.92"))
    }

    @Test
    fun crossBorderTotalAbove1968Yuan() {
        // 2000.00 + 9.1% = 2182.00; priceFen * 10910 passes Int.MAX_VALUE here
        val p = CrossBorderProduct("cb", "cb", "cb", "cb", direct = false, priceFen = 200000)
        // 218200 fen is 2182.00 yuan; 200000 × 10910 = 2,182,000,000, above the Int limit of
        // 2,147,483,647, so a total that wrapped around in Int arithmetic would not match.
        assertEquals(218200, p.totalFen)
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
