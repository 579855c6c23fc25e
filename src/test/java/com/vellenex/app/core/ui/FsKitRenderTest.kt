/*
 * Renders Fs kit components into a plain ComponentActivity under Robolectric and reads back every
 * text in the Compose semantics tree. One test fills a scaffold with a notice, a partial label, a
 * group label, a section card with chips and an empty state, then checks that each listed string
 * is present. The other checks that a confidence meter given 0.0001 shows 置信度 0.0. Both idle the
 * main looper before reading, so composition has already run.
 */
package com.vellenex.app.core.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.vellenex.app.ui.theme.VellenexTheme
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FsKitRenderTest {

    @Test
    fun pageShowsNoticeSectionCardAndChips() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            VellenexTheme(darkTheme = false) {
                FsScaffold(title = "商城", notice = "药品不进购物袋", partial = "价格待同步") {
                    FsGroupLabel("今日推荐", "按你的数据算")
                    FsSectionCard(title = "GPS 定位", trailing = { FsChip("已授权", FsTone.Jade) }) {
                        FsStatusChip(label = "只读", tone = FsTone.Neutral)
                        Text("…")
                    }
                    FsEmptyState("购物袋是空的", "加入购物袋后在这里结算")
                }
            }
        }
        // Advances the main looper by one second so composition runs before the semantics tree is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val texts = screenTexts(activity)

        // Only titles, notices and chip labels are checked; the group label's and empty state's
        // second lines and the card's Text are not.
        listOf("商城", "药品不进购物袋", "价格待同步", "今日推荐", "GPS 定位", "已授权", "只读", "购物袋是空的")
            .forEach { assertTrue("missing '$it' in $texts", it in texts) }
    }

    @Test
    fun aNearZeroConfidenceShowsZero() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { VellenexTheme(darkTheme = false) { FsConfidenceMeter(0.0001) } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val texts = screenTexts(activity)
        // 0.0001 must print with one decimal as 0.0, not as a small non-zero value or in
        // scientific notation.
        assertTrue("texts: $texts", "置信度 0.0" in texts)
    }

    /**
     * Walks the unmerged semantics tree depth first, parents before children, so text inside
     * merged nodes such as chips is still collected string by string.
     */
    private fun screenTexts(activity: ComponentActivity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            // A node's Text property holds a list, so one node can add several strings.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        // Throws a null-pointer error if no Compose root exists under the decor view.
        walk(composeRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        return texts
    }

    /**
     * Depth-first search of the view hierarchy for the first view that is a Compose root,
     * returning null when there is none.
     */
    private fun composeRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) composeRoot(view.getChildAt(i))?.let { return it }
        return null
    }
}
