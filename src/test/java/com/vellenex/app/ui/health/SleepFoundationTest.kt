/*
 * Checks that the chronic-care screen's sleep card counts the ring's synced nights. Before
 * binding, the card shows its not-enough-data text. After bind waits out the history sync, the
 * test counts distinct local dates of the stored sleep_summary samples and waits for the card to
 * show that count out of 7.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.StartScreen
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SleepFoundationTest {
    @Test
    fun theRingsSyncedNightsShowInTheSleepFoundationCard() {
        StartScreen.login("13800000025")
        val before = HealthRing.open("app/chronic")
        assertTrue("no ring: ${StartScreen.texts(before)}", StartScreen.waitFor(before, "资料还不够 · 先记录一晚睡眠"))
        val mac = HealthRing.bind()
        val store = HealthRing.locator().sampleStore
        // Distinct local dates of the ring's stored nights.
        fun nights() = runBlocking { store.history("sleep_summary", 0, Long.MAX_VALUE, mac) }
            .map { Instant.ofEpochMilli(it.observedAtMillis).atZone(ZoneId.systemDefault()).toLocalDate() }.distinct().size
        // The nights come behind the history samples; the card takes them in on the live store's next refresh.
        assertTrue(HealthRing.waitUntil { nights() >= 2 })
        val activity = HealthRing.open("app/chronic")
        // nights() is counted again on each poll, so a night stored during the wait still matches:
        // two local dates expect "已记录 2/7 晚".
        fun shown() = StartScreen.texts(activity).contains("观察中 · 已记录 ${nights()}/7 晚")
        HealthRing.waitUntil(120) { shown() }
        // waitUntil's result is ignored above, so this assertion reports the count and the texts
        // when the card never matched.
        assertTrue("chronic (${nights()} nights): ${StartScreen.texts(activity)}", shown())
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
