/*
 * Submits a herbal tea customization job from the app/herbal-tea screen. It then checks that the
 * screen lists the job as awaiting prescription review (待审方) rather than showing its empty-list
 * text. The open city is set to the Greater Bay Area before Commerce.open launches the screen.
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
import com.vellenex.app.data.city.OpenCity
import com.vellenex.app.data.city.OpenCityStore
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

/** herbalTeaJobSubmittedAndListed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class HerbalTeaJobTest {
    @Test
    fun herbalTeaJobSubmittedAndListed() {
        // The patient's open city decides whether the tea can be ordered; the Greater Bay Area offers it.
        OpenCityStore.select(RuntimeEnvironment.getApplication(), OpenCity.Gba)
        val a = Commerce.open("app/herbal-tea")
        StartScreen.click(a, "提交定制")
        val t = Commerce.await(a, "待审方")
        assertTrue(t, t.contains("待审方"))
        // The empty-list text must be gone as well, so a screen showing the status while still
        // reporting no jobs fails.
        assertFalse(t, t.contains("还没有工单"))
    }


    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
