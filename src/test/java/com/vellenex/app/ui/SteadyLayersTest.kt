package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SteadyLayersTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun steadyLayersShowsTheThreeLayerModelAndTheSubjectsState() {
        StartScreen.login("13800000015")
        val activity = StartScreen.open(StartScreen.launch("app/home"), "app/steady/layers")
        val texts = StartScreen.waitFor(activity) { it.contains("神分三层模型") && it.contains("记录 0 天") }
        assertTrue("layers: $texts", texts.contains("科普 · 神论三层") && texts.contains("神分三层模型"))
        // No ring data and no records yet: the state is "待补证", never a guessed 0-day "正常".
        assertTrue("state: $texts", texts.contains("待补证") && texts.contains("记录 0 天"))
        // Beside 证据从哪来, the A/B/C evidence grades.
        assertTrue("grades: $texts", texts.contains("A/B/C 证据级") && texts.any { it.startsWith("厂商算法推算") })
    }
}
