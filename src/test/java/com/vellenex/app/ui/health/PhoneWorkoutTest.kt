/*
 * Starts an outdoor run on the phone tab of the sport screen with no ring bound, then stops it
 * with the save button. It checks that the tracker's state is cleared and that exactly one record
 * of type run is kept.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.StartScreen
import com.vellenex.app.domain.PhoneWorkoutTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PhoneWorkoutTest {
    @Test
    fun aPhoneWorkoutStartedAndStoppedOnSportPhoneIsSaved() {
        StartScreen.login("13800000001")
        val activity = StartScreen.launch("app/sport?tab=phone").get()
        StartScreen.click(activity, "户外跑")
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "结束并保存"))

        StartScreen.click(activity, "结束并保存")
        assertEquals(null, PhoneWorkoutTracker.state.value)
        // single() fails when the records hold none or more than one entry, so only this one saved
        // workout may be listed.
        val saved = PhoneWorkoutTracker.records.value.single()
        assertEquals("run", saved.type)
        assertTrue(StartScreen.texts(activity).toString(), StartScreen.waitFor(activity, "关闭"))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
