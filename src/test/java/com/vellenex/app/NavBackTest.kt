package com.vellenex.app

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.vellenex.app.core.nav.R
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shell's back button on a detail page returns to the page's parent route. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NavBackTest {
    companion object {
        /**
         * The backend has to be set up before any test starts the app, because the app reads the
         * setting at start.
         */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StartScreen.backend()
        }
    }

    private fun open(activity: MainActivity, route: String, title: String): List<String> {
        activity.pendingRoute.value = route
        return StartScreen.waitFor(activity) { title in it }
    }

    @Test
    fun backReturnsToTheParentRoute() {
        StartScreen.login()
        val activity = StartScreen.launch(R.HOME).get()
        open(activity, "app/ecg", "心电图")
        val archive = open(activity, "app/ecg/archive", "心电档案")
        assertTrue("archive: $archive", "心电档案" in archive)

        clickDescribed(activity, "返回")
        // Waiting on both conditions keeps it from returning early while the archive page is still
        // on screen.
        val back = StartScreen.waitFor(activity) { "心电图" in it && "心电档案" !in it }
        // The shell's top bar names the page: the parent of app/ecg/archive is app/ecg.
        assertTrue("after back: $back", "心电图" in back && "心电档案" !in back)
    }

    /** Clicks the first clickable node whose merged content description is [desc]. */
    private fun clickDescribed(activity: Activity, desc: String) {
        fun find(n: SemanticsNode): SemanticsNode? {
            // Here contains is List.contains, so one content description must equal desc exactly.
            // A description that only includes "返回" as a substring does not match.
            val own = n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(desc)
            // A matching node that is not clickable is passed over, and the search goes on into
            // its children.
            if (own && n.config.getOrNull(SemanticsActions.OnClick) != null) return n
            // The search is a depth-first pre-order walk, and the first match wins.
            n.children.forEach { c -> find(c)?.let { return it } }
            return null
        }
        // Only the activity's own Compose root is searched on the merged tree, not sheet or dialog
        // windows.
        val node = find(StartScreen.root(activity).semanticsOwner.rootSemanticsNode) ?: error("nothing clickable described \"$desc\"")
        node.config[SemanticsActions.OnClick].action?.invoke()
        // The looper runs after the click so that navigation and recomposition finish before
        // waitFor reads the texts.
        StartScreen.settle()
    }
}
