package com.vellenex.app.ui.health

import com.vellenex.app.StartScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SleepDetailTest {
    @Test
    fun theRingsLastNightShowsInSleepDetail() {
        StartScreen.login("13800000001")
        HealthRing.open("app/sleep-detail")
        val mac = HealthRing.bind()
        val store = HealthRing.locator().sampleStore
        // Binding ran the history sync, whose last pass reads the ring's sleep nights.
        assertTrue(HealthRing.waitUntil { runBlocking { store.history("sleep_summary", 0, Long.MAX_VALUE, mac) }.isNotEmpty() })
        val night = runBlocking { store.history("sleep_summary", 0, Long.MAX_VALUE, mac) }.maxBy { it.observedAtMillis }

        // The screen reads the live metric store, which takes in new samples on its next refresh.
        val activity = HealthRing.open("app/sleep-detail")
        HealthRing.waitUntil(120) { StartScreen.texts(activity).any { it.startsWith("最近一晚") } }
        val texts = StartScreen.texts(activity)
        assertTrue("sleep-detail: $texts", texts.any { it.startsWith("最近一晚") })
        assertTrue("sleep-detail: $texts", texts.contains("${night.value.toInt() / 60}") && texts.contains("${night.value.toInt() % 60}"))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
