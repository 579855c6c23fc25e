package com.vellenex.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.nav.parentOf
import com.vellenex.app.core.nav.tabForRoute
import com.vellenex.app.core.subject.PageKind
import com.vellenex.app.core.subject.SubjectGuarded

const val EXTRA_START_ROUTE = "start_route"
private const val KEY_THEME_DARK = "theme_dark"
private const val PREFS_APP = "vellenex_app"

/** 把 ServiceLocator 显式发布给该 Activity 及其 Composable 子树；未提供时报错。 */
val LocalLocator = compositionLocalOf<ServiceLocator> { error("ServiceLocator 未提供") }

/** 公开路由：开机页、登录，以及公开查询页。 */
private val PUBLIC_ROUTES = setOf(
    "app/splash", "app/login", "app/about?tab={tab}",
    "app/knowledge", "app/privacy", "app/not-found",
)

/** 旧路由 → 新路由的重定向表。 */
private val LEGACY_REDIRECTS = mapOf(
    "app/evaluation" to R.aiJudgementRoute("hardware"),
    "app/sleep/archive" to R.metricRoute("sleep", "archive"),
    "app/ai-analysis" to R.layersRoute("ai"),
    "app/phone-sport" to R.sportRoute("phone"),
    "app/recommendation" to R.packagesRoute("recommend"),
    "app/journey" to R.planRoute("basis"),
    "app/coordination" to R.planRoute("coordination"),
    "app/brand" to R.aboutRoute("brand"),
    "app/professional" to R.aboutRoute("professional"),
    "app/disclosure" to R.aboutRoute("disclosure"),
    "app/why" to R.aboutRoute("why"),
    "app/service" to "app/chronic",
)

/** 显式注册的路由模式集合（含 `?query` 可选项）。 */
val EXPLICIT_REGISTERED_ROUTES = setOf(
    "app/metric/{key}?tab={tab}",
    "app/ecg/archive",
    "app/sport?tab={tab}",
    "app/micro-check/report",
    "app/osas",
    "app/women",
    "app/device/manage",
    "app/report",
    "app/messages",
    "app/search",
    "app/discover",
    "app/ai",
    "app/cart",
    "app/checkout",
    "app/product/{id}",
    "app/mall/product/{id}",
    "app/mall/classic",
    "app/today",
    "app/account",
    "app/orders/{id}",
    "app/after-sales/{caseId}",
    "app/service",
)

/** 返回：先 `popBackStack(父, inclusive=false)`；不行则普通返回；仍不行再导航到父路由。 */
private fun NavHostController.fsBack(route: String) {
    val parent = parentOf(route)
    // Skips the pop when parentOf returns the route itself, since popping to the current page
    // would succeed and leave the user where they are.
    if (parent != null && parent != route) {
        if (popBackStack(parent, inclusive = false)) return
    }
    if (popBackStack()) return
    // Reached only when the back stack cannot pop at all, such as a page opened as the sole entry;
    // the parent is then pushed instead.
    if (parent != null) navigate(parent) { launchSingleTop = true }
}

/** 一级 Tab 跳转：已在本栈则 popBackStack 回到根；跨栈则保存商城栈状态后跳转。 */
private fun NavHostController.fsSelectTab(currentRoute: String, target: String) {
    if (tabForRoute(currentRoute) == target) {
        // Reselecting the current tab returns to its root; if the root is not on the stack, it is
        // pushed once.
        if (popBackStack(target, inclusive = false)) return
        navigate(target) { launchSingleTop = true }
        return
    }
    navigate(target) {
        // The mall stack is popped with saveState so its pages can be restored when the user
        // returns to that tab.
        popUpTo("app/mall") { saveState = true }
        launchSingleTop = true
    }
}

/** 打开设备中枢：复位到已在栈里的实例，或新建。 */
private fun NavHostController.fsOpenDeviceHub() {
    if (!popBackStack("app/device-hub", inclusive = false)) {
        navigate("app/device-hub") { launchSingleTop = true }
    }
}

/** 需鉴权页面的路由守卫：未登录跳 login。 */
@Composable
private fun LoginGuarded(controller: NavHostController, content: @Composable () -> Unit) {
    val token = ProductionApi.token(LocalContext.current)
    if (token != null) {
        content()
    } else {
        // Navigation runs in an effect keyed on Unit, so the redirect fires once per entry into
        // composition rather than on every recomposition.
        LaunchedEffect(Unit) {
            controller.navigate("app/login") {
                launchSingleTop = true
                // Keeps the start destination below login, so backing out of login lands there.
                popUpTo(controller.graph.startDestinationId) { inclusive = false }
            }
        }
        // Fills the screen while the redirect is pending.
        Spacer(Modifier.fillMaxSize())
    }
}

/** 标 H 页守卫：先登录 → 再过 SubjectGuarded（Health），可传入知情同意的 codes。 */
@Composable
private fun HealthGuarded(controller: NavHostController, consentCodes: List<String> = emptyList(), content: @Composable () -> Unit) {
    // Login is checked first, so SubjectGuarded is only composed when a token exists.
    LoginGuarded(controller) {
        SubjectGuarded(
            kind = PageKind.Health,
            consentCaptureCodes = consentCodes,
            onGoFamily = { controller.navigate("app/family") { launchSingleTop = true } },
            onToMe = { controller.navigate("app/me") { launchSingleTop = true } },
        ) { content() }
    }
}

/** 标 T 页守卫：先登录 → 再过 SubjectGuarded（Transaction）。 */
@Composable
private fun TransactionGuarded(controller: NavHostController, content: @Composable () -> Unit) {
    LoginGuarded(controller) {
        SubjectGuarded(
            kind = PageKind.Transaction,
            onGoFamily = { controller.navigate("app/family") { launchSingleTop = true } },
            onToMe = { controller.navigate("app/me") { launchSingleTop = true } },
        ) { content() }
    }
}
