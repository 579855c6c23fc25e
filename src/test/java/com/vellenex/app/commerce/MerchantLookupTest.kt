/*
 * Logs in, opens the merchant lookup screen, types a seller name into the field labelled 经营主体名称
 * and queries it. The result must name that seller as both the selling entity and the party
 * responsible for after-sales, with no not-found text.
 */
package com.vellenex.app.commerce

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The seller of a mall product is found on app/mall/merchant. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class MerchantLookupTest {
    @Test
    fun mallSellerResolves() {
        StartScreen.login("13818000002")
        val a = StartScreen.open(StartScreen.launch("app/mall/merchant"), "app/mall/merchant")
        StartScreen.setText(a, "经营主体名称", "合作供应商·海口家居")
        StartScreen.click(a, "查询")
        val t = Commerce.await(a, "销售主体：合作供应商·海口家居")
        assertTrue(t, t.contains("售后责任方：合作供应商·海口家居") && !t.contains("不存在"))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
