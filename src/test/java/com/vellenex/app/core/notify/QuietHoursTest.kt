/*
 * Checks the quiet-hours rule for push delivery. With the feature on, a non-urgent push is held at
 * 23:30 but delivered at 07:00, and a P0 push goes out at 02:00. Once the switch is turned off in
 * shared preferences, the non-urgent push is delivered at 23:30 too.
 */
package com.vellenex.app.core.notify

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalTime

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QuietHoursTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun nonUrgentPushWaitsInTheNightUnlessTheSwitchIsOff() {
        // Expects the feature to be on when no preference has been written yet.
        val enabled = QuietHours.isFeatureEnabled(context)
        assertTrue(enabled)
        assertFalse(QuietHours.shouldDeliver(QuietHours.Priority.NonP0, LocalTime.of(23, 30), enabled))
        assertTrue(QuietHours.shouldDeliver(QuietHours.Priority.NonP0, LocalTime.of(7, 0), enabled))
        assertTrue(QuietHours.shouldDeliver(QuietHours.Priority.P0, LocalTime.of(2, 0), enabled))

        // commit writes synchronously, so the isFeatureEnabled call on the next line already reads
        // false.
        context.getSharedPreferences(QuietHours.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(QuietHours.PREFS_KEY, false).commit()
        assertTrue(QuietHours.shouldDeliver(QuietHours.Priority.NonP0, LocalTime.of(23, 30), QuietHours.isFeatureEnabled(context)))
    }
}
