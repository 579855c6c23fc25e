package com.vellenex.app.ui.health

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.vellenex.app.EXTRA_START_ROUTE
import com.vellenex.app.MainActivity
import com.vellenex.app.ServiceLocator
import com.vellenex.app.StartScreen
import com.vellenex.app.VellenexApp
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.domain.DeviceRecord
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The ring stand-in bound the way the device page binds it: scan, then DeviceDomain.bind for the current subject. */
internal object HealthRing {
    fun locator(): ServiceLocator = (RuntimeEnvironment.getApplication() as VellenexApp).locator

    /** Lets the main looper and the app's background work run until [done] holds (or [seconds] of waiting pass). */
    fun waitUntil(seconds: Int = 60, done: () -> Boolean): Boolean {
        var n = 0
        while (!done() && n++ < seconds) { StartScreen.settle(1); Thread.sleep(400) }
        return done()
    }

    private var app: ActivityController<MainActivity>? = null

    /**
     * Opens [route] in the running app the way a tapped notification does (a new intent with the start
     * route). The app is started once, before the ring is bound.
     */
    fun open(route: String): MainActivity {
        val controller = app ?: StartScreen.launch().also { app = it; StartScreen.settle(2) }
        controller.newIntent(Intent(controller.get(), MainActivity::class.java).putExtra(EXTRA_START_ROUTE, route))
        StartScreen.settle(2)
        return controller.get()
    }

    /** [waitForSync] false returns once the ring is bound, while the history sync still runs. */
    fun bind(waitForSync: Boolean = true): String {
        val domain = locator().domain
        domain.startScan()
        check(waitUntil { domain.scanResults.value.any { it.vendor == "evmero" } }) { "the ring stand-in was not found" }
        val found = domain.scanResults.value.first { it.vendor == "evmero" }
        domain.stopScan()
        var result: Result<DeviceRecord>? = null
        val binding = Thread { result = runBlocking { domain.bind(found, SubjectSession.currentId.value, found.mac.replace(":", ""), false) } }
        binding.start()
        waitUntil { !binding.isAlive }
        result!!.getOrThrow()
        if (!waitForSync) return found.mac
        // Binding starts the history sync (every metric, then the sleep nights); let it finish so that
        // it does not cut into what the test asks of the ring next. The connect pass that may run
        // first, before the capabilities are kept, pulls heart rate and sleep only (total 2).
        val sync = domain.scheduler.syncState
        check(waitUntil(180) { sync.value.total > 2 && !sync.value.running }) { "the history sync did not finish: ${sync.value}" }
        return found.mac
    }

    /** Texts and clicks inside the dialog on top (Compose dialogs have their own window). */
    private fun dialogRoot(): SemanticsNode {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: error("no dialog open")
        fun find(v: View): ViewRootForTest? {
            if (v is ViewRootForTest) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(dialog.window!!.decorView)!!.semanticsOwner.rootSemanticsNode
    }

    fun dialogTexts(): List<String> {
        val out = ArrayList<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach { walk(it) }
        }
        walk(dialogRoot())
        return out
    }

    fun dialogClick(text: String) {
        fun find(n: SemanticsNode): SemanticsNode? {
            val own = n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) }
            if (own && n.config.getOrNull(SemanticsActions.OnClick) != null) return n
            n.children.forEach { c -> find(c)?.let { return it } }
            return null
        }
        val node = find(dialogRoot()) ?: error("nothing clickable in the dialog shows \"$text\"")
        node.config[SemanticsActions.OnClick].action?.invoke()
        StartScreen.settle()
    }
}
