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
            .also { s -> System.getProperty("vellenex.backend.catalog")?.let { s.state.catalog.loadFile(it) } }
            .baseUrl.also { System.setProperty(BackendServer.SETTING, it) }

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
            n.children.forEach { walk(it) }
        }
        walk(root(activity).semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /** Clicks the first clickable node whose merged texts contain [text] (the activity's window
     *  first, then other windows such as a bottom sheet's). */
    fun click(activity: Activity, text: String) {
        fun find(n: SemanticsNode): SemanticsNode? {
            val own = n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) }
            if (own && n.config.getOrNull(SemanticsActions.OnClick) != null) return n
            n.children.forEach { c -> find(c)?.let { return it } }
            return null
        }
        val node = (listOf(root(activity)) + otherRoots(activity)).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) }
            ?: error("nothing clickable shows \"$text\"; on screen: ${texts(activity).joinToString(" | ").take(600)}")
        node.config[SemanticsActions.OnClick].action?.invoke()
        settle()
    }

    /** Types [value] into the first text field whose merged texts (label, placeholder) contain [label]. */
    fun type(activity: Activity, label: String, value: String) {
        fun find(n: SemanticsNode): SemanticsNode? {
            val own = n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(label) }
            if (own && n.config.getOrNull(SemanticsActions.SetText) != null) return n
            n.children.forEach { c -> find(c)?.let { return it } }
            return null
        }
        val node = (listOf(root(activity)) + otherRoots(activity)).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) }
            ?: error("no text field shows \"$label\"")
        node.config[SemanticsActions.SetText].action?.invoke(androidx.compose.ui.text.AnnotatedString(value))
        settle(1)
    }

    /** Compose roots of the app's other windows (dialogs, bottom sheets, popups). */
    fun otherRoots(activity: Activity): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        fun find(v: View): ViewRootForTest? {
            if (v is ViewRootForTest) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return views.filterIsInstance<View>().filter { it !== activity.window.decorView }.mapNotNull { find(it) }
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
