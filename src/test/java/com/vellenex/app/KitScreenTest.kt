package com.vellenex.app

import com.vellenex.app.core.nav.AppTab
import com.vellenex.app.core.nav.R
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Screens built from the kit show its pieces: notice bar, section cards, chips, group labels, the shell's tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class KitScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StartScreen.backend()
        }
    }

    @Test
    fun kitBuiltScreensShowNoticesSectionCardsAndChips() {
        StartScreen.login()
        val activity = StartScreen.launch("app/clinical/care").get()
        val care = StartScreen.waitFor(activity) { t -> t.any { it.startsWith("照护消息用于复诊后的分项随访") } && "暂无照护消息" in t }
        // FsNoticeBar, then FsSectionCard with an FsEmptyState, under the shell's top bar (page title).
        assertTrue("care: $care", care.any { it.startsWith("照护消息用于复诊后的分项随访") })
        assertTrue("care: $care", "暂无照护消息" in care && "照护消息" in care)

        activity.pendingRoute.value = R.ME
        val me = StartScreen.waitFor(activity) { t -> "收货地址" in t && t.any { Regex("""\d+ 个""").matches(it) } }
        // FsGroupLabel, FsListRow in an FsSectionCard with an FsChip counting the addresses, and the bottom tabs.
        assertTrue("me: $me", "收货地址" in me && me.any { Regex("""\d+ 个""").matches(it) })
        assertTrue("me: $me", AppTab.entries.all { it.label in me })
    }
}
