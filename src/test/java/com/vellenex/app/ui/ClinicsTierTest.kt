/*
 * Checks that the app/clinics/tier/community route lists exactly those TcmCatalog clinics whose
 * tier is community_station.
 */
package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import com.vellenex.app.data.tcm.TcmCatalog
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClinicsTierTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun clinicsTierRouteListsOnlyThatTier() {
        StartScreen.login("13817000002")
        val activity = StartScreen.launchSteady("app/clinics/tier/community").get()
        val community = TcmCatalog.clinics.filter { it.tier == "community_station" }
        // Waits for the count line "共 N 家", with N taken from the catalog filter.
        assertTrue("clinics: ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, "共 ${community.size} 家"))
        val texts = StartScreen.texts(activity)
        // For every catalog clinic, its name must be shown exactly when it belongs to the tier. A
        // missing clinic and an extra clinic both fail.
        assertTrue("clinics: $texts", TcmCatalog.clinics.all { c -> (c.name in texts) == (c in community) })
    }
}
