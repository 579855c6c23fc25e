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
    }
}
