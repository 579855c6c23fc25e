/*
 * Opens the channel-map page through launchSteady. The test checks one table row, the arrow
 * mapping text and the openings of two notes. It also checks that neither "EasyPropertyDev" nor
 * "按键" appears in any text on the screen.
 */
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
class SteadyChannelMapTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun channelMapShowsTheRingChannelTable() {
        StartScreen.login("13821000001")
        val activity = StartScreen.launchSteady("app/steady/channel-map").get()
        // The wait needs both the table heading and the wear-coverage text before any assert runs.
        val texts = StartScreen.waitFor(activity) { it.contains("戒指通道逐项对应") && it.contains("佩戴覆盖") }
        assertTrue("table: $texts", texts.contains("夜间 SpO₂ 负荷") && texts.contains("→ 藏神·偏离 → 开窍·安神"))
        assertTrue("notes: $texts", texts.any { it.startsWith("藏神（事实层）") } && texts.any { it.startsWith("✓ 每一个通道") })
        // none fails as soon as any single text contains either string.
        assertTrue("other text: $texts", texts.none { it.contains("EasyPropertyDev") || it.contains("按键") })
    }
}
