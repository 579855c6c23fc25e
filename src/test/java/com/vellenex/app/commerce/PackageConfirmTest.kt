/*
 * Holds two unrelated checks. The first confirms a service package tier on the confirmation
 * screen, then verifies on screen and through the server order list that the order with the
 * svc-sleep-coach line is awaiting payment. The second builds a journey in memory: one required
 * task done today and two scheduled on the following two days. It checks that the plan
 * recommendation counts only the task done today, giving a weekly total of 1 at full adherence.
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
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.care.PlanRecommendationEngine
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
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
import java.time.LocalDate

/** packageTierConfirmedStaysUnpaid. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class PackageConfirmTest {
    @Test
    fun packageTierConfirmedStaysUnpaid() {
        // An address and a completed onboarding, given an empty list, are stored before the
        // confirm screen opens.
        Commerce.addAddress()
        JourneyStore.completeOnboarding(Commerce.subject, emptyList())
        val a = Commerce.open("app/confirm/pkg-sleep-basic")
        StartScreen.click(a, "提交订单")
        StartScreen.click(a, "确认下单")
        val t = Commerce.await(a, "订单已提交，待支付")
        assertTrue(t, t.contains("订单已提交，待支付"))
        val server = runBlocking { ApiClient.unwrap(ApiClient.api.serverOrders(Commerce.subject)) }.items
        // Picks the order by its svc-sleep-coach line rather than by package id; single fails if
        // no order or more than one order has that line.
        val order = server.single { it.lines.any { l -> l.id == "svc-sleep-coach" } }
        assertEquals("awaiting_payment", order.status)
    }

    @Test
    fun tasksScheduledLaterThisWeekDoNotLowerTheWeeksCompletion() {
        // Gives the ISO date n days after today, so both later tasks fall after todayIso().
        val day = { n: Long -> LocalDate.now().plusDays(n).toString() }
        val journey = JourneyState(
            instances = listOf(PackageInstance(id = "pi-1", subjectId = "s-1", pathwayId = "sleep", status = "active")),
            tasks = listOf(
                Task(id = "t-0", required = true, status = TaskStatus.Done, scheduledDate = todayIso(), packageInstanceId = "pi-1"),
                Task(id = "t-1", required = true, scheduledDate = day(1), packageInstanceId = "pi-1"),
                Task(id = "t-2", required = true, scheduledDate = day(2), packageInstanceId = "pi-1"),
            ),
        )
        // Only the subject id, the journey and a green foundation status carry data; the other
        // inputs are empty lists.
        val rec = PlanRecommendationEngine.recommend("s-1", journey, emptyList(), FoundationStatus.Green, emptyList())
        // Of three required tasks, only the one done today counts; the two on later days are left
        // out of weekTotal, so 1 of 1 done gives 100 rather than 1 of 3, about 33.
        assertEquals(1, rec.weekTotal)
        assertEquals(100, rec.weekAdherencePct)
    }


    companion object {
        @BeforeClass @JvmStatic fun backend() = Commerce.backend()
    }
}
