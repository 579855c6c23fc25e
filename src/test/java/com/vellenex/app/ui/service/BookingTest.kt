/*
 * Logs in with its own number, picks the 09:00 slot on the booking screen, confirms it, and
 * expects the submitted and booked labels. It then taps 取消 and the 取消预约 confirmation and expects
 * the cancellation notice.
 */
package com.vellenex.app.ui.service

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/booking books a platform service slot and cancels it. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BookingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun bookingBooksASlotAndCancelsIt() {
        StartScreen.login("13800000036")
        val activity = StartScreen.launch("app/booking").get()
        StartScreen.click(activity, "09:00")
        seen(activity, "待确认时段")
        StartScreen.click(activity, "确认预约")
        seen(activity, "预约已提交")
        seen(activity, "已预约")
        StartScreen.click(activity, "取消")
        StartScreen.click(activity, "取消预约")
        // Only the text up to 「 is given, so the quoted name after it is not checked.
        seen(activity, "已取消「")
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
