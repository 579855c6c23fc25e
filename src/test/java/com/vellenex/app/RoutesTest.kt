package com.vellenex.app

import com.vellenex.app.core.nav.AppPages
import com.vellenex.app.core.nav.R
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** With a token (logged in through the backend stand-in) every registered route opens its own screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RoutesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StartScreen.backend()
        }

        private const val PLACEHOLDER = "页面建设中"
        private const val NOT_FOUND = "没有找到这个页面"
        private const val LOGIN = "返回启动页"

        /** Pages whose endless animation keeps Robolectric's paused looper from ever settling (not opened here). */
        private val NEVER_SETTLE = mapOf("app/measure" to "MeasureRing's infinite rotation")
    }

    /** Routes the generated route table still sends to the placeholder, with the reason it gives. */
    private fun placeholderRoutes(): Map<String, String> =
        File("src/main/java/com/vellenex/app/PageContent.kt").readLines()
            .mapNotNull { Regex("""^\s*"([^"]+)" -> Placeholder\(page, go\) // (.*)$""").find(it) }
            .associate { it.groupValues[1] to it.groupValues[2] }

    /** A route template filled in: path arguments get a sample value, optional query arguments are left out. */
    private fun concrete(route: String): String =
        route.substringBefore('?').replace(Regex("\\{(\\w+)}")) { if (it.groupValues[1] in setOf("key", "pathway")) "sleep" else "1" }

    private val main = Thread.currentThread()
    private val watchdog = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }

    /**
     * Runs [block] on the test's main thread, stopped after [seconds] of real time: a page whose endless
     * animation never lets Robolectric's paused looper settle would otherwise hold the walk forever.
     */
    private fun <T> withDeadline(seconds: Long, block: () -> T): T {
        @Suppress("DEPRECATION")
        val stop = watchdog.schedule({ main.stop() }, seconds, TimeUnit.SECONDS)
        try {
            return block()
        } finally {
            stop.cancel(false)
        }
    }

    /** A throwable that composition on the main looper handed to the uncaught handler instead of the caller. */
    @Volatile private var uncaught: Throwable? = null

    private fun open(activity: MainActivity, route: String): List<String> {
        uncaught = null
        activity.pendingRoute.value = route   // the path a notification takes into the NavHost
        StartScreen.settle()
        uncaught?.let { throw it }            // else the screen's texts would be the previous page's
        return StartScreen.texts(activity)
    }

    @Test
    fun everyRegisteredRouteOpensItsOwnScreen() {
        StartScreen.login()
        val record = Thread.UncaughtExceptionHandler { _, e -> uncaught = uncaught ?: e }
        Thread.setDefaultUncaughtExceptionHandler(record)
        main.uncaughtExceptionHandler = record
        val routes = (AppPages.all.map { it.route } + EXPLICIT_REGISTERED_ROUTES).distinct() - setOf(R.SPLASH, R.LOGIN) - NEVER_SETTLE.keys
        val pending = placeholderRoutes()
        var controller = StartScreen.launch(R.HOME)
        val failures = mutableListOf<String>()
        val stillPlaceholder = mutableListOf<String>()
        for (route in routes) {
            val texts = try {
                withDeadline(60) { open(controller.get(), concrete(route)) }
            } catch (e: Throwable) {
                @Suppress("DEPRECATION")
                if (e is ThreadDeath) {
                    // A stopped frame loop leaves Compose unusable in this JVM: the walk ends here.
                    failures += "$route never settles (endless animation?); routes after it not checked"
                    break
                }
                failures += "$route crashed: $e"
                controller = StartScreen.launch(R.HOME)
                continue
            }
            when {
                PLACEHOLDER in texts -> if (route in pending) stillPlaceholder += "$route (${pending[route]})"
                                        else failures += "$route shows the placeholder"
                NOT_FOUND in texts -> failures += "$route lands on not-found"
                texts.any { it.contains(LOGIN) } -> failures += "$route sends a logged-in user to login"
            }
        }
        println("routes still on the placeholder (${stillPlaceholder.size} of ${routes.size}):")
        stillPlaceholder.forEach { println("  $it") }
        println("not opened (never settle under Robolectric): $NEVER_SETTLE")
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
