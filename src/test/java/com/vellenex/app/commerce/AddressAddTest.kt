/*
 * Opens the app/addresses route through Commerce and adds a new address. Each form field is filled
 * by its label, then the address is saved. The test waits until both the recipient name and the
 * street text appear. Commerce.backend runs once, before the class's test.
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

/** addressAddedAndListed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class AddressAddTest {
    @Test
    fun addressAddedAndListed() {
        val a = Commerce.open("app/addresses")
        StartScreen.click(a, "新增收货地址")
        StartScreen.setText(a, "收货人", "周南")
        StartScreen.setText(a, "手机号", "13900000002")
        StartScreen.setText(a, "所在地区", "杭州市 西湖区")
        StartScreen.setText(a, "详细地址", "文三路 90 号")
        StartScreen.click(a, "保存地址")
        // Waits for both texts at once, and uses the screen text it returns as the failure message
        // below.
        val t = Commerce.await(a, "周南", "文三路 90 号")
        assertTrue(t, t.contains("周南") && t.contains("文三路 90 号"))
    }


    companion object {
        /**
         * Runs once, before any test in this class.
         */
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
