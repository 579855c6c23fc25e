/*
 * Logs in with its own number and opens a new ticket on the support screen, filling title and
 * description through the fields' hint texts. It submits, expects the title in the list, then
 * opens the ticket and expects a reply starting 已收到您的 in its thread.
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

/** app/support submits a ticket, lists it and shows the desk's reply in its thread. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SupportTicketTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun supportSubmitsATicketAndShowsItWithItsReply() {
        StartScreen.login("13800000035")
        val activity = StartScreen.launch("app/support").get()
        StartScreen.click(activity, "新建工单")
        StartScreen.setText(activity, "问题标题", "戒指绑定后无数据")
        StartScreen.setText(activity, "请描述发生了什么", "绑定后一直不同步")
        StartScreen.click(activity, "提交工单")
        seen(activity, "戒指绑定后无数据")
        // The title is tapped as a list row here; the seen call before it only proved that the
        // title is on screen.
        StartScreen.click(activity, "戒指绑定后无数据")
        seen(activity, "已收到您的")
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
