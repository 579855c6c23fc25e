package com.vellenex.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.vellenex.app.api.ProductionApi
import com.vellenex.backend.BackendServer
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import org.junit.Assert.assertTrue
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.text.AnnotatedString
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.time.Duration

/** Starts the app as Android would (VellenexApp, then MainActivity through its launcher intent) and reads the screen. */
internal object StartScreen {
    /** Points the app at the backend stand-in (started once per test JVM) unless the setting is already given;
     *  the catalog bundle named by `vellenex.backend.catalog` (e.g. stubs/com/vellenex/backend/catalog.json) is published to it. */
    fun backend(): String = System.getProperty(BackendServer.SETTING)
        ?: BackendServer.start(0)
            .also { s -> server = s; System.getProperty("vellenex.backend.catalog")?.let { s.state.catalog.loadFile(it) } }
            .baseUrl.also { System.setProperty(BackendServer.SETTING, it) }

    /** The stand-in that [backend] started in this JVM; a test writes into its state what only the doctor's or
     *  pharmacist's side would. */
    lateinit var server: BackendServer
        private set

    /** Logs in as the app does on its login page: an SMS code from the stand-in, then sms-login (saves the token). */
    fun login(phone: String = "13800000001") = runBlocking {
        backend()
        val app = RuntimeEnvironment.getApplication()
        val code = ProductionApi.sendSmsCode(app, phone, "login").getOrThrow().devCode!!
        ProductionApi.loginBySms(app, phone, code).getOrThrow()
    }

    fun launch(route: String? = null): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        if (!route.isNullOrBlank()) intent.putExtra(EXTRA_START_ROUTE, route)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { settle() }
    }

    /**
     * [launch] on [route], then waits out the splash's auto-enter (a 700 ms real-time delay when logged in, which pops
     * back to home if it fires after the start route was opened) and asks for the route once more through
     * pendingRoute, as a notification would (single top, so no second copy).
     */
    fun launchSteady(route: String): ActivityController<MainActivity> {
        val controller = launch(route)
        Thread.sleep(900)
        settle(1)
        controller.get().pendingRoute.value = route
        settle()
        return controller
    }

    /** Opens [route] in the running app as a notification would (a new intent with the start_route extra). */
    fun open(controller: ActivityController<MainActivity>, route: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra(EXTRA_START_ROUTE, route))
        settle()
        return controller.get()
    }

    fun settle(seconds: Long = 2) {
        repeat(seconds.toInt() * 4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
    }

    fun root(activity: Activity): ViewRootForTest {
        fun find(v: View): ViewRootForTest? {
            if (v is ViewRootForTest) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(activity.window.decorView) ?: error("no Compose root under the decor view")
    }

    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            n.children.forEach { walk(it) }
        }
        roots(activity).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /** The activity's Compose root, then those of the windows open above it (sheets, dialogs), topmost last. */
    fun roots(activity: Activity): List<ViewRootForTest> {
        fun find(v: View): ViewRootForTest? {
            if (v is ViewRootForTest) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        fun ofActivity(v: View) = generateSequence(v.context) { (it as? android.content.ContextWrapper)?.baseContext }.any { it === activity }
        val others = views.filterIsInstance<View>()
            .filter { it !== activity.window.decorView && it.isAttachedToWindow && ofActivity(it) }
            .mapNotNull { find(it) }
        return listOf(root(activity)) + others
    }

    /** Texts of every window (see [roots]), e.g. with a bottom sheet open. */
    fun allTexts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach { walk(it) }
        }
        roots(activity).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /** Clicks the first clickable node (topmost window first) whose merged texts contain [text]; [last] takes the last one instead. */
    fun click(activity: Activity, text: String, last: Boolean = false) {
        fun collect(n: SemanticsNode, out: MutableList<SemanticsNode>) {
            val own = n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) }
            if (own && n.config.getOrNull(SemanticsActions.OnClick) != null) out += n
            n.children.forEach { c -> collect(c, out) }
        }
        val node = retry {
            roots(activity).asReversed().firstNotNullOfOrNull { r ->
                ArrayList<SemanticsNode>().also { collect(r.semanticsOwner.rootSemanticsNode, it) }
                    .let { if (last) it.lastOrNull() else it.firstOrNull() }
            }
        } ?: error("nothing clickable shows \"$text\" in ${texts(activity)}")
        node.config[SemanticsActions.OnClick].action?.invoke()
        settle()
    }

    /** Clicks the first clickable node whose content description (an icon button's label) contains [description]. */
    fun clickDescribed(activity: Activity, description: String) {
        fun find(n: SemanticsNode): SemanticsNode? {
            val own = n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it.contains(description) }
            if (own && n.config.getOrNull(SemanticsActions.OnClick) != null) return n
            n.children.forEach { c -> find(c)?.let { return it } }
            return null
        }
        val node = retry { find(root(activity).semanticsOwner.rootSemanticsNode) } ?: error("nothing clickable is described as \"$description\"")
        node.config[SemanticsActions.OnClick].action?.invoke()
        settle()
    }

    /** Lets real time pass as well (network calls, kotlinx delays) until the texts on screen satisfy [done]; returns them. */
    fun waitFor(activity: Activity, timeoutMs: Long = 20_000, done: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + timeoutMs
        var now = texts(activity)
        while (!done(now) && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            now = texts(activity)
        }
        return now
    }

    /** Lets the main looper and the app's threads run until [done] holds (at most [seconds] of real and app time). */
    fun until(seconds: Int = 60, done: () -> Boolean) {
        repeat(seconds * 5) { if (done()) return; ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); Thread.sleep(200) }
        assertTrue("condition not met in $seconds s", done())
    }

    /** Runs a suspend call of the app off the main thread while the main looper keeps turning. */
    fun <T> call(block: suspend () -> T): T {
        val d = CoroutineScope(Dispatchers.Default).async { block() }
        until(120) { d.isCompleted }
        return runBlocking { d.await() }
    }

    /** Types [text] into the [index]-th editable text field on screen (SetText, as the keyboard would). */
    fun type(activity: Activity, text: String, index: Int = 0) {
        fun fields(): List<SemanticsNode> {
            val out = ArrayList<SemanticsNode>()
            fun walk(n: SemanticsNode) {
                if (n.config.getOrNull(SemanticsActions.SetText) != null) out += n
                n.children.forEach { walk(it) }
            }
            walk(root(activity).semanticsOwner.rootSemanticsNode)
            return out
        }
        val node = retry { fields().getOrNull(index) } ?: error("no text field #$index (${fields().size} on screen): ${texts(activity)}")
        node.config[SemanticsActions.SetText].action?.invoke(androidx.compose.ui.text.AnnotatedString(text))
        settle()
    }

    /** Lets the looper run (and the app's background calls finish) until a text containing [text] shows; false after [seconds]. */
    fun waitFor(activity: Activity, text: String, seconds: Long = 20): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            if (texts(activity).any { it.contains(text) }) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        return texts(activity).any { it.contains(text) }
    }

    /** [find] again while the looper runs, for up to [seconds] of real time, until it gives a node. */
    private fun <T> retry(seconds: Long = 10, find: () -> T?): T? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            find()?.let { return it }
            if (System.currentTimeMillis() > end) return null
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /** Types [value] into the first text field (topmost window first) whose text or placeholder contains [hint]. */
    fun setText(activity: Activity, hint: String, value: String) {
        fun shows(n: SemanticsNode): Boolean =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(hint) } ||
                n.config.getOrNull(SemanticsProperties.EditableText)?.text?.contains(hint) == true ||
                n.children.any { shows(it) }
        fun find(n: SemanticsNode): SemanticsNode? {
            if (n.config.getOrNull(SemanticsActions.SetText) != null && shows(n)) return n
            n.children.forEach { c -> find(c)?.let { return it } }
            return null
        }
        val node = retry { roots(activity).asReversed().firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) } }
            ?: error("no text field shows \"$hint\" in ${texts(activity)}")
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        settle()
    }

    /** Clicks the first clickable node that follows, in screen order, the node showing [text] (e.g. a switch beside its label). */
    fun clickAfter(activity: Activity, text: String) {
        val flat = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { flat += n; n.children.forEach { walk(it) } }
        roots(activity).forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        val at = flat.indexOfFirst { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) } }
        require(at >= 0) { "nothing shows \"$text\"" }
        val node = flat.drop(at + 1).firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: error("nothing clickable after \"$text\"")
        node.config[SemanticsActions.OnClick].action?.invoke()
        settle()
    }

    fun png(activity: Activity, file: File) {
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * The start program: boots the app under Robolectric (VellenexApp, then MainActivity through its
 * launcher intent, with the route as its start_route extra), settles, prints the texts on screen and
 * writes target/screen.png:
 *   MAVEN_OPTS=-Xmx4g mvn -o -q test-compile exec:java -Dexec.classpathScope=test \
 *     -Dexec.mainClass=com.vellenex.app.StartMain -Dexec.args=app/login \
 *     -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local=$HOME/.m2/repository
 * (route optional; -Dstart.login=<phone> logs in through the backend stand-in first). As a test: mvn -o -q test -Dtest=StartMain -Dstart.route=app/login
 * (texts then in target/surefire-reports/com.vellenex.app.StartMain-output.txt).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class StartMain {
    @Test
    fun start() {
        if (System.getProperty("start.login") != null) StartScreen.login(System.getProperty("start.login"))
        val controller = StartScreen.launch(System.getProperty("start.route"))
        val activity = controller.get()
        val route = System.getProperty("start.route") ?: "app/splash"
        println("== $route")
        StartScreen.texts(activity).forEach { println(it) }
        val png = File(System.getProperty("start.png") ?: "target/screen.png")
        StartScreen.png(activity, png)
        println("== screen: ${png.absolutePath}")
    }

    companion object {
        /** The backend stand-in (stubs/com/vellenex/backend) on a free loopback port, unless the
         *  vellenex.backend setting already points elsewhere; set before the app starts and reads it. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StartScreen.backend()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            args.firstOrNull()?.let { System.setProperty("start.route", it) }
            val result = JUnitCore.runClasses(StartMain::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
