/*
 * Hosts the app's only activity: it resolves the theme from a stored choice or the system setting,
 * publishes the ServiceLocator to Compose and builds one NavHost from registered pages, explicit
 * routes and legacy redirects. AppRoot wraps that NavHost with side work: opening a requested
 * start route, returning to login after an auth invalidation, version prompts, the find-phone
 * alert, clinical polling while a token exists, reconnecting on resume and a download-complete
 * receiver. The helpers fsNavigate, fsBack and fsSelectTab keep tab stacks apart with popBackStack
 * and saveState/restoreState. Public routes open directly; every other page needs a token and, by
 * PageKind, passes SubjectGuarded.
 */
package com.vellenex.app

import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavGraph
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.demo.DemoState
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.FsThemeController
import com.vellenex.app.core.nav.AppPage
import com.vellenex.app.core.nav.AppPages
import com.vellenex.app.core.nav.AppShell
import com.vellenex.app.core.nav.LocalShellRoute
import com.vellenex.app.core.nav.LocalShellTabSelect
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.nav.parentOf
import com.vellenex.app.core.nav.tabForRoute
import com.vellenex.app.core.subject.PageKind
import com.vellenex.app.core.subject.SubjectGuarded
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsToastHost
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.core.ui.rememberFsToastHostState
import com.vellenex.app.core.update.UpdateInstaller
import com.vellenex.app.data.ops.OpsConfig
import com.vellenex.app.data.ops.OpsConfigStore
import com.vellenex.app.ui.placeholder.AppNotFoundScreen
import com.vellenex.app.ui.theme.VellenexTheme
import kotlinx.coroutines.launch

/**
 * Intent extra key whose string value is a route; it is read on a fresh start and on every new
 * intent, then parked in pendingRoute.
 */
const val EXTRA_START_ROUTE = "start_route"
/**
 * When this key is missing the theme follows the system; it is only written once the user toggles
 * the theme.
 */
private const val KEY_THEME_DARK = "theme_dark"
private const val PREFS_APP = "vellenex_app"

/** 把 ServiceLocator 显式发布给该 Activity 及其 Composable 子树；未提供时报错。 */
val LocalLocator = compositionLocalOf<ServiceLocator> { error("ServiceLocator 未提供") }

/** 公开路由：开机页、登录，以及公开查询页。 */
internal val PUBLIC_ROUTES = setOf(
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
    "app/member/center",
    "app/member/join",
    "app/member/contract/{id}",
)

/** 唯一的 Activity：发布 [LocalLocator]、套主题，并承载全部页面的 NavHost。 */
class MainActivity : ComponentActivity() {

    /** 外部请求打开的路由（start_route extra / 通知）；NavHost 导航一次后清空。 */
    val pendingRoute: MutableState<String?> = mutableStateOf(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh start reads the extra; a recreated activity keeps its own back stack.
        if (savedInstanceState == null) pendingRoute.value = intent?.getStringExtra(EXTRA_START_ROUTE)
        // The locator belongs to the Application, which outlives the activity, so a recreated
        // activity provides the same instance to its composition.
        val locator = (application as VellenexApp).locator
        val prefs = getSharedPreferences(PREFS_APP, MODE_PRIVATE)
        setContent {
            // An absent key follows the system setting.
            var dark by remember {
                // Holds three states: true or false once the user has chosen, null otherwise. It
                // uses remember rather than rememberSaveable, so a recreation reads the preference
                // again, and every toggle keeps that preference current.
                mutableStateOf(if (prefs.contains(KEY_THEME_DARK)) prefs.getBoolean(KEY_THEME_DARK, false) else null)
            }
            val systemDark = isSystemInDarkTheme()
            // SideEffect runs after each successful composition, so the controller sees the
            // current dark and systemDark values and onToggle is replaced with a lambda over them.
            SideEffect {
                // The settings switch reads and flips the theme through FsThemeController.
                FsThemeController.isDark = dark ?: systemDark
                // The toggle flips the value in effect, not the stored one: with no key and a dark
                // system, next is false, and light mode is fixed from then on.
                FsThemeController.onToggle = {
                    val next = !(dark ?: systemDark)
                    dark = next
                    prefs.edit().putBoolean(KEY_THEME_DARK, next).apply()
                }
            }
            CompositionLocalProvider(LocalLocator provides locator) {
                // VellenexTheme gets the raw nullable choice rather than the resolved value used
                // by FsThemeController.
                VellenexTheme(darkTheme = dark) {
                    AppRoot(this@MainActivity, locator)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this intent instead of the one that
        // launched the activity.
        setIntent(intent)
        // A notification tapped while the app runs (SINGLE_TOP) brings its route here.
        intent.getStringExtra(EXTRA_START_ROUTE)?.let { pendingRoute.value = it }
    }
}

/** NavHost 与其外围：版本检查、找手表、临床轮询、前台重连、下载完成、登录失效。 */
@Composable
private fun AppRoot(activity: MainActivity, locator: ServiceLocator) {
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // Until the back stack has an entry, the route counts as splash, which matches the NavHost
    // start destination.
    val route = entry?.destination?.route ?: "app/splash"
    val toastHost = rememberFsToastHostState()
    val scope = rememberCoroutineScope()

    // These composition locals give pages the shell route, tab switching and toasts without
    // passing parameters; the tab lambda captures the route of the current composition.
    CompositionLocalProvider(
        LocalShellRoute provides route,
        LocalShellTabSelect provides { target: String -> nav.fsSelectTab(route, target) },
        LocalFsToast provides { msg: String -> toastHost.show(msg) },
    ) {
        Box(Modifier.fillMaxSize()) {
            AppShell(route, onBack = { nav.fsBack(route) }, onTabChange = { nav.fsSelectTab(route, it) }) {
                AppNavHost(nav)
            }
            FsToastHost(toastHost)
        }
    }

    // start_route / 通知跳转：每个请求只导航一次。
    val requested = activity.pendingRoute
    // Keying on the value restarts the effect for each new request; the same route set twice with
    // no change in between does not restart it.
    LaunchedEffect(requested.value) { navigatePendingRoute(activity, requested, nav) }

    // 登录失效 → 回登录页（公开页除外）。
    val authInvalidation = AuthInvalidation.count.collectAsState()
    // The handled count is saveable, so after recreation an invalidation that was already handled
    // is not handled again; it starts at the count seen on first composition, so earlier
    // invalidations count as handled.
    val handledAuthInvalidation = rememberSaveable { mutableStateOf(AuthInvalidation.count.value) }
    LaunchedEffect(authInvalidation.value) {
        handleAuthInvalidation(route, activity, nav, authInvalidation, handledAuthInvalidation)
    }

    // 正式版线上版本检查（每个新版本只提示一次）。
    val promptedCode = rememberSaveable { mutableStateOf(0) }
    val productionUpdate = remember { mutableStateOf<ProductionApi.VersionInfo?>(null) }
    // The Unit key runs the check once per entry of AppRoot into composition; promptedCode
    // survives recreation, while productionUpdate does not.
    LaunchedEffect(Unit) { checkVersionPrompt(promptedCode, productionUpdate) }
    // The dialog shows while productionUpdate is non-null, and dismissing it clears the value.
    productionUpdate.value?.let { info -> ProductionUpdateDialog(info) { productionUpdate.value = null } }
    val opsConfig by OpsConfigStore.config.collectAsState()
    // The gate recomposes with each config the store emits.
    OpsUpdateGate(opsConfig)

    // 设备发起的“查找手机”。
    val phoneFind by locator.domain.phoneFindRequested.collectAsState()
    PhoneFindDialog(firing = phoneFind, onDismiss = { locator.domain.dismissPhoneFind() })

    // 已登录时每 30 秒拉取临床数据；登录状态按页面切换重新读取。
    val subjectId = SubjectSession.currentId.collectAsState()
    // The token is read again only when the route changes, so a login or logout is noticed at the
    // next navigation; a change of loggedIn cancels the running effect, which stops polling after
    // logout.
    val loggedIn = remember(route) { ProductionApi.token(activity) != null }
    LaunchedEffect(loggedIn) {
        if (loggedIn) pollClinicalData(activity, locator, subjectId)
    }

    // 回到前台：按需自动重连，并续上等待安装授权的更新下载。
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is removed on dispose, so a new lifecycle owner never leaves an old observer
    // attached.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Reconnecting runs in the composition scope and is cancelled if AppRoot leaves
                // composition; resumePendingDownload is called directly on the lifecycle callback.
                scope.launch { autoReconnectOnResume(locator) }
                UpdateInstaller.resumePendingDownload(activity)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // 更新包下载完成 → 调起安装。
    DisposableEffect(activity) {
        val receiver = DownloadCompleteReceiver()
        // The receiver stays registered on the activity for as long as AppRoot is composed.
        ContextCompat.registerReceiver(
            activity, receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED,
        )
        onDispose {
            // Download-complete receiver; unregistering may fail and is ignored.
            runCatching { activity.unregisterReceiver(receiver) }
        }
    }
}

/** 页面登记 + 显式路由 + 旧路由重定向；公开页直开，其余按 PageKind 守卫。 */
@Composable
private fun AppNavHost(nav: NavHostController) {
    // Explicit routes already in AppPages.byRoute are dropped, so each route is registered once;
    // the rest become pages built with the route string for all three constructor arguments.
    val pages = remember {
        AppPages.all + EXPLICIT_REGISTERED_ROUTES
            .filter { it !in AppPages.byRoute }
            .map { AppPage(it, it, it) }
    }
    // Set of all page routes, used to skip any redirect whose source is itself a page.
    val pageRoutes = remember(pages) { pages.map { it.route }.toSet() }
    NavHost(navController = nav, startDestination = R.SPLASH) {
        // A legacy route that is also a registered page (app/service) opens the page.
        LEGACY_REDIRECTS.filterKeys { it !in pageRoutes }.forEach { (from, target) ->
            composable(from) { RedirectTo(nav, from, target) }
        }
        // Each page gets a destination whose arguments come from the placeholders in its template.
        pages.forEach { page ->
            composable(page.route, arguments = navArgumentsOf(page.route)) { entry ->
                val args = entry.arguments
                val content: @Composable () -> Unit = { ScreenFor(page, nav, args = args) }
                when {
                    // Order matters here: a public route opens without guards even if its kind is
                    // Health or Transaction.
                    page.route in PUBLIC_ROUTES -> content()
                    page.kind == PageKind.Health ->
                        HealthGuarded(nav, consentCodes = consentPagesOf(page.route)) { content() }
                    page.kind == PageKind.Transaction -> TransactionGuarded(nav) { content() }
                    else -> LoginGuarded(nav) { content() }
                }
            }
        }
        // fsNavigate falls back to this destination on failure; its buttons switch to the home or
        // health tab, with not-found as the current route.
        composable(R.NOT_FOUND) {
            AppNotFoundScreen(
                onBack = { nav.fsSelectTab(R.NOT_FOUND, R.HOME) },
                onMonitor = { nav.fsSelectTab(R.NOT_FOUND, R.HEALTH) },
            )
        }
    }
}

/** 路由模板里的 `{name}`：路径段必填，`?x={name}` 查询项可缺省。 */
private fun navArgumentsOf(route: String): List<NamedNavArgument> {
    // Example: for app/metric/{key}?tab={tab}, path is app/metric/{key}, so key is required and
    // tab becomes nullable with a null default; app/metric/sleep then matches with no tab.
    val path = route.substringBefore('?')
    return Regex("\\{([^}]+)}").findAll(route).map { m ->
        val name = m.groupValues[1]
        val inPath = path.contains("{$name}")
        navArgument(name) {
            // Every argument is typed as a string.
            type = NavType.StringType
            if (!inPath) {
                nullable = true
                defaultValue = null
            }
        }
    }.toList()
}

/**
 * 页面内跳转：Tab 根走 [fsSelectTab]，设备中枢走 [fsOpenDeviceHub]，其余单顶压栈；
 * 未登记的路由落到 app/not-found。
 */
internal fun NavHostController.fsNavigate(route: String) {
    // This route is passed to fsSelectTab as the current route; with no entry it counts as splash.
    val current = currentBackStackEntry?.destination?.route ?: R.SPLASH
    // navigate throws when no destination matches the route; the failure branch then opens
    // not-found instead of letting the exception escape.
    runCatching {
        when {
            route == R.DEVICE_HUB -> fsOpenDeviceHub()
            // A route that is its own tab root switches tabs instead of pushing a copy onto the
            // current stack.
            tabForRoute(route) == route -> fsSelectTab(current, route)
            else -> navigate(route) { launchSingleTop = true }
        }
    }.onFailure { navigate(R.NOT_FOUND) { launchSingleTop = true } }
}

/** 返回：先 `popBackStack(父, inclusive=false)`；不行则普通返回；仍不行再导航到父路由。 */
internal fun NavHostController.fsBack(route: String) {
    val parent = parentOf(route)
    // A route that is its own parent skips this step, since popping to itself would leave the user
    // in place.
    if (parent != null && parent != route) {
        // A non-inclusive pop to a parent on the stack removes all entries above it in one step;
        // otherwise a plain pop follows, and only when nothing can be popped does it navigate to
        // the parent.
        if (popBackStack(parent, inclusive = false)) return
    }
    if (popBackStack()) return
    if (parent != null) navigate(parent) { launchSingleTop = true }
}

/** 一级 Tab 跳转：已在本栈则 popBackStack 回到根；跨栈则保存当前栈状态后跳转，并恢复目标栈。 */
private fun NavHostController.fsSelectTab(currentRoute: String, target: String) {
    // Within the same tab, a non-inclusive pop to the tab root clears the pages above it; if the
    // root is not on the stack it is opened fresh.
    if (tabForRoute(currentRoute) == target) {
        if (popBackStack(target, inclusive = false)) return
        navigate(target) { launchSingleTop = true }
        return
    }
    navigate(target) {
        // The current stack is popped to the bottom page with saveState so its pages can be
        // restored when the user returns to that tab. The start destination (splash) leaves the
        // stack once the user enters, so the bottom page is looked up (app/home after login).
        popUpTo(currentBackStack.value.firstOrNull { it.destination !is NavGraph }?.destination?.id ?: graph.startDestinationId) { saveState = true }
        launchSingleTop = true
        // restoreState brings back the target tab's stack if an earlier switch saved it.
        restoreState = true
    }
}

/** 打开设备中枢：复位到已在栈里的实例，或新建。 */
private fun NavHostController.fsOpenDeviceHub() {
    // Reusing an entry already on the stack drops the pages above it, so the stack never holds two
    // device hubs.
    if (!popBackStack("app/device-hub", inclusive = false)) {
        navigate("app/device-hub") { launchSingleTop = true }
    }
}

/** 需鉴权页面的路由守卫：未登录跳 login。 */
@Composable
private fun LoginGuarded(controller: NavHostController, content: @Composable () -> Unit) {
    // The token is read on every recomposition of the guard; with no token, an empty full-size
    // spacer is shown while the effect navigates to login.
    val token = ProductionApi.token(LocalContext.current)
    if (token != null) {
        content()
    } else {
        LaunchedEffect(Unit) {
            controller.navigate("app/login") {
                launchSingleTop = true
                // Everything above the start destination is popped but the start destination
                // itself is kept, so back from login does not reach the guarded page.
                popUpTo(controller.graph.startDestinationId) { inclusive = false }
            }
        }
        Spacer(Modifier.fillMaxSize())
    }
}

/** 标 H 页守卫：先登录 → 再过 SubjectGuarded（Health），可传入知情同意的 codes。 */
@Composable
private fun HealthGuarded(controller: NavHostController, consentCodes: List<String> = emptyList(), content: @Composable () -> Unit) {
    // The login check wraps the subject check, so SubjectGuarded runs only while a token exists.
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
        // No consent codes are passed here, unlike the Health guard.
        SubjectGuarded(
            kind = PageKind.Transaction,
            onGoFamily = { controller.navigate("app/family") { launchSingleTop = true } },
            onToMe = { controller.navigate("app/me") { launchSingleTop = true } },
        ) { content() }
    }
}

// Back action of the pages built by ScreenFor.
private fun backFromPage(controller: NavHostController, page: AppPage) {
    // fsBack gets the page's route template rather than the concrete path, so parentOf works on
    // the template.
    controller.fsBack(page.route)
}

// Opens the target route, reusing it when it is already on top of the back stack.
private fun openSingleTop(controller: NavHostController, target: String) {
    controller.navigate(target) {
        launchSingleTop = true
    }
}

// Closes the demo panel, then opens the target route as a single-top destination.
private fun openSingleTopClosingDemoPanel(controller: NavHostController, target: String) {
    // The panel is closed first, even if navigate then throws.
    DemoState.setPanelOpen(false)
    controller.navigate(target) {
        launchSingleTop = true
    }
}

// Shows an update dialog when this build is below the minimum supported version.
@Composable
private fun OpsUpdateGate(config: OpsConfig) {
    // BuildConfig.VERSION_CODE is the version code of this build.
    if (BuildConfig.VERSION_CODE >= config.minSupportedVersionCode) return
    val context = LocalContext.current
    // Dismissal is keyed on the minimum version, so raising the minimum shows the dialog again.
    val dismissed = remember(config.minSupportedVersionCode) { mutableStateOf(false) }
    // forceUpdate overrides dismissal, so a forced gate stays visible for as long as this build is
    // below the minimum.
    val visible = !dismissed.value || config.forceUpdate
    if (!visible) return
    val hasUrl = config.updateUrl.isNotBlank()
    // When the update is forced there is no dismiss button, and onDismissRequest also ignores back
    // presses and outside taps.
    val dismissButton: (@Composable () -> Unit)? = if (config.forceUpdate) {
        null
    } else {
        {
            TextButton(onClick = { dismissed.value = true }) {
                Text(text = "以后再说")
            }
        }
    }
    AlertDialog(
        onDismissRequest = {
            if (!config.forceUpdate) {
                dismissed.value = true
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (hasUrl) {
                        // runCatching keeps a missing handler or a bad URL from crashing the app;
                        // a forced dialog then simply stays open.
                        runCatching {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(config.updateUrl))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                    if (!config.forceUpdate) {
                        dismissed.value = true
                    }
                }
            ) {
                Text(
                    text = if (hasUrl) "去更新" else "我知道了"
                )
            }
        },
        dismissButton = dismissButton,
        title = { Text(text = if (config.forceUpdate) "需要更新后继续使用" else "发现新版本") },
        text = {
            val body = buildString {
                // Example: with minimum 120, blank notes and a blank URL, the body reads the
                // version line with (120), then a blank line and the ask-customer-service line.
                append("当前版本低于最低支持版本（").append(config.minSupportedVersionCode).append("）。")
                if (config.updateNotes.isNotBlank()) {
                    append("\n\n")
                    append(config.updateNotes)
                }
                if (!hasUrl) {
                    append("\n\n请联系客服获取安装包。")
                }
            }
            Text(text = body)
        }
    )
}

private fun opsUpdateGateValue(state: MutableState<Boolean>) = state.value

private fun setOpsUpdateGateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun opsUpdateGateConfirm(
    force: Boolean,
    context: android.content.Context,
    cfg: OpsConfig,
    gate: MutableState<Boolean>,
) {
    if (force) {
        // The minimum version code, as text, is passed as the version label of the download.
        launchAppUpdate(context, cfg.updateUrl, cfg.minSupportedVersionCode.toString())
    }
    // The gate is marked dismissed unless the config forces the update, whatever value force had.
    if (!cfg.forceUpdate) setOpsUpdateGateValue(gate, true)
}

/** 跳转到 target，并把 fromRoute 从返回栈中移除。 */
@Composable
private fun RedirectTo(navController: NavHostController, fromRoute: String, target: String) {
    LaunchedEffect(target) {
        navController.navigate(target) {
            // Popping fromRoute inclusively removes the legacy entry, so back does not land on the
            // redirect and run it again.
            popUpTo(fromRoute) { inclusive = true }
            launchSingleTop = true
        }
    }
}

// ===================== 生产 APK 更新 =====================
/** 启动更新包下载，并按结果提示用户。 */
private fun launchAppUpdate(context: android.content.Context, url: String, latest: String) {
    // Each LaunchResult handled here maps to its own long toast.
    when (UpdateInstaller.launch(context, url, latest)) {
        UpdateInstaller.LaunchResult.STARTED -> Toast.makeText(
            context,
            "更新包下载中，完成后会自动调起安装",
            Toast.LENGTH_LONG
        ).show()

        UpdateInstaller.LaunchResult.NEED_PERMISSION -> Toast.makeText(
            context,
            "请允许「安装未知应用」，返回后将自动开始下载",
            Toast.LENGTH_LONG
        ).show()

        UpdateInstaller.LaunchResult.FAILED -> Toast.makeText(
            context,
            "下载启动失败，请稍后重试",
            Toast.LENGTH_LONG
        ).show()
    }
}

@Composable
private fun ProductionUpdateDialog(info: ProductionApi.VersionInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = { if (!info.force) onDismiss() },
        title = { Text("发现新版本 v${info.latestName.ifBlank { info.latestCode.toString() }}") },
        text = {
            Text(
                buildString {
                    // Notes are trimmed and followed by a blank line only when they are non-blank.
                    if (info.notes.isNotBlank()) append(info.notes.trim()).append("\n\n")
                    append("是否立即下载更新？下载完成后会自动调起安装。")
                }
            )
        },
        confirmButton = {
            TextButton(onClick = {
                launchAppUpdate(context, info.url, info.latestName)
                if (!info.force) onDismiss()
            }) { Text("立即更新") }
        },
        dismissButton = if (info.force) null else ({
            TextButton(onClick = onDismiss) { Text("稍后") }
        })
    )
}

/** 模块停运时的占位页：仅挡新入口，订单/权益不受影响。 */
@Composable
internal fun ModulePausedScreen(name: String, onBack: () -> Unit) {
    val c = FsTheme.colors
    // Content is centred vertically with 28 dp side padding; the body text uses ink at 55 %
    // opacity and the button takes 60 % of the width.
    Column(Modifier.fillMaxSize().padding(horizontal = 28.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$name 暂停服务", style = FsTheme.type.heading, color = c.ink)
        Spacer(Modifier.height(10.dp))
        Text("运营已暂停该模块的新入口；历史订单、服务记录与已购权益不受影响。恢复后可继续使用，或联系客服了解进度。", style = FsTheme.type.captionXs, color = c.inkA(0.55f), textAlign = TextAlign.Center)
        Spacer(Modifier.height(18.dp))
        FsButtonGhost("返回", onBack, Modifier.fillMaxWidth(0.6f))
    }
}

/**
 * 找手表：响铃 + 循环强震动，直到用户关闭对话框。
 */
@Composable
fun PhoneFindDialog(firing: Boolean, onDismiss: () -> Unit) {
    // Returning before the effect means the effect leaves composition when firing turns false, and
    // its onDispose then stops the sound and the vibration.
    if (!firing) return
    val context = androidx.compose.ui.platform.LocalContext.current
    androidx.compose.runtime.DisposableEffect(Unit) {
        // Alarm ringtone; getOrNull leaves it null on failure, and each later use checks for null.
        val ringtone = runCatching {
            android.media.RingtoneManager
                .getRingtone(context, android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM))
        }.getOrNull()
        runCatching {
            // Alarm usage puts playback on the alarm audio stream.
            ringtone?.audioAttributes = android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            ringtone?.play()
        }
        // VibratorManager exists from Android 12 (S) onward; earlier versions get the Vibrator
        // from VIBRATOR_SERVICE.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(android.content.Context.VIBRATOR_MANAGER_SERVICE) as? android.os.VibratorManager)?.defaultVibrator
        } else {
            context.getSystemService(android.content.Context.VIBRATOR_SERVICE) as? android.os.Vibrator
        }
        runCatching {
            // Timings alternate off and on in milliseconds: 0 off, 600 on, 400 off, 600 on, 400
            // off, 600 on, 1200 off; repeat index 0 loops the whole pattern until cancel.
            vibrator?.vibrate(
                android.os.VibrationEffect.createWaveform(longArrayOf(0L, 600L, 400L, 600L, 400L, 600L, 1200L), 0)
            )
        }
        // Each cleanup step is wrapped separately, so a failure to stop the ringtone does not skip
        // cancelling the vibration.
        onDispose {
            runCatching { ringtone?.stop() }
            runCatching { vibrator?.cancel() }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("找到了") } },
        title = { Text("正在响铁") },
        text = { Text("机主手机在找这只手表。铃声和震动会一直响，直到你点「找到了」。") },
    )
}
