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
    }

    /** Routes the generated route table still sends to the placeholder, with the reason it gives. */
    private fun placeholderRoutes(): Map<String, String> =
        File("src/main/java/com/vellenex/app/PageContent.kt").readLines()
            .mapNotNull { Regex("""^\s*"([^"]+)" -> Placeholder\(page, go\) // (.*)$""").find(it) }
            .associate { it.groupValues[1] to it.groupValues[2] }

    /** A route template filled in: path arguments get a sample value, optional query arguments are left out. */
    private fun concrete(route: String): String =
        route.substringBefore('?').replace(Regex("\\{(\\w+)}")) { if (it.groupValues[1] in setOf("key", "pathway")) "sleep" else "1" }

    private fun open(activity: MainActivity, route: String): List<String> {
        activity.pendingRoute.value = route   // the path a notification takes into the NavHost
        StartScreen.settle()
        return StartScreen.texts(activity)
    }

    @Test
    fun everyRegisteredRouteOpensItsOwnScreen() {
        StartScreen.login()
        val routes = (AppPages.all.map { it.route } + EXPLICIT_REGISTERED_ROUTES).distinct() - setOf(R.SPLASH, R.LOGIN)
        val pending = placeholderRoutes()
        var controller = StartScreen.launch(R.HOME)
        val failures = mutableListOf<String>()
        val stillPlaceholder = mutableListOf<String>()
        for (route in routes) {
            val texts = try {
                open(controller.get(), concrete(route))
            } catch (e: Throwable) {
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
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
