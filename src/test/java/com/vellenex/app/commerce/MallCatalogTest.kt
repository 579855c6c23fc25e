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

/** mallListsCatalogProducts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class MallCatalogTest {
    @Test
    fun mallListsCatalogProducts() {
        val a = Commerce.open("app/mall")
        // Waits up to 20 seconds for the product name, since the listing arrives from a call on
        // another thread.
        val t = Commerce.await(a, "酸枣仁百合饮")
        assertTrue(t, t.contains("酸枣仁百合饮"))
        // Fails a screen that shows the product and the unavailable notice at the same time.
        assertFalse(t, t.contains("目录服务暂不可用"))
    }


    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
