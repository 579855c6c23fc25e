package com.vellenex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.vellenex.app.core.nav.AppPage
import com.vellenex.app.core.subject.PageKind
import com.vellenex.app.core.subject.SubjectGuarded

// Picks what a page shows: a paused-module screen when the page's module is switched off,
// otherwise the subject-guarded page content.
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun ScreenFor(
    page: AppPage,
    controller: NavHostController,
    subject: String? = null,
    from: String? = null,
    viewerId: String? = null,
) {
    val context = LocalContext.current
    // 模块开关：模块关了整域下线——拦住并整屏提示。
    val opsConfig by com.vellenex.app.data.ops.OpsConfigStore.config.collectAsState()
    val module = com.vellenex.app.data.ops.OpsConfigStore.moduleOf(page.route)
    // A module missing from the map counts as on, so only an explicit false pauses the page. The
    // config is collected as state, so switching a module off while the page is open swaps in this
    // screen on the next recomposition.
    if (module != null && opsConfig.modules[module] == false) {
        val label = com.vellenex.app.data.ops.OpsConfigStore.moduleLabel(module)
        // The early return means neither the subject guard nor the page content is composed while
        // the module is paused.
        ModulePausedScreen(label = label) { fsBack(controller, page.route) }; return
    }
    // Only the "app/health" route passes a page list to the guard; every other route passes an
    // empty one.
    val pages = if (page.route == "app/health")
        listOf("血压")
    else
        emptyList()
    // 按页面类型经 SubjectGuarded 守卫后渲染页面内容。
    SubjectGuarded(
        kind = page.kind, pages = pages,
        gotoFamily = remember(controller) {
            { controller.navigate("app/family") { launchSingleTop = true } }
        },
        gotoMe = remember(controller) {
            { controller.navigate("app/me") { launchSingleTop = true } }
        },
    ) {
        when (page.kind) {
            // Me and My render the same hub with identical callbacks. The remembered lambdas stay
            // stable while the controller stays the same.
            PageKind.Me -> MeHubBody(
                onOpenWallet = remember(controller) { { controller.navigate(AppRoutes.WALLET) { launchSingleTop = true } } },
                onOpenMine = remember(controller) { { controller.navigate(AppRoutes.MINE_HUB) { launchSingleTop = true } } },
                onOpenFamily = remember(controller) { { controller.navigate(AppRoutes.FAMILY) { launchSingleTop = true } } },
                onOpenEntry = remember(controller) { { p -> fsNavigateTo(controller, context, p) } },
            )
            PageKind.Health -> HealthOverviewPage(
                onBack = { fsBack(controller, page.route) },
                onClear = { kind ->
                    when (AppKind.valueOf(kind)) {
                        // valueOf throws if kind is not an AppKind constant name. The else branch
                        // only catches the remaining constants. These routes are pushed without
                        // launchSingleTop, so repeated taps stack copies.
                        AppKind.SKIN -> {
                            controller.navigate(AppRoutes.ASSESS_LEVEL)
                        }
                        AppKind.COG -> controller.navigate(AppRoutes.ASSESS_APTITUDE)
                        AppKind.SPORT -> controller.navigate(AppRoutes.SIK)
                        AppKind.COLOR -> controller.navigate(AppRoutes.ASSESS_COLOR)
                        AppKind.EMOTION -> controller.navigate(AppRoutes.EMOTION)
                        else -> controller.navigate(AppRoutes.ASSESS_HUB)
                    }
                },
                onRadar = remember(controller) { { controller.navigate(AppRoutes.HEALTH_RADAR) { launchSingleTop = true } } },
                onVitals = remember(controller) { { controller.navigate(AppRoutes.HEALTH_VITALS) { launchSingleTop = true } } },
                onMeds = remember(controller) { { controller.navigate(AppRoutes.HEALTH_MEDS) { launchSingleTop = true } } },
                onDoseDetail = { dose, item -> controller.navigate(AppRoutes.healthDoseDetail(dose, item)) { launchSingleTop = true } },
                onSleep = remember(controller) { { controller.navigate(AppRoutes.HEALTH_SLEEP) { launchSingleTop = true } } },
                onAlerts = remember(controller) { { controller.navigate(AppRoutes.alerts(AppRoutes.SUBJECT_SELF)) { launchSingleTop = true } } },
                onMeasure = remember(controller) { { controller.navigate(AppRoutes.HEALTH_VITALS) { launchSingleTop = true } } },
            )
            PageKind.My -> MeHubBody(
                onOpenWallet = remember(controller) { { controller.navigate(AppRoutes.WALLET) { launchSingleTop = true } } },
                onOpenMine = remember(controller) { { controller.navigate(AppRoutes.MINE_HUB) { launchSingleTop = true } } },
                onOpenFamily = remember(controller) { { controller.navigate(AppRoutes.FAMILY) { launchSingleTop = true } } },
                onOpenEntry = remember(controller) { { p -> fsNavigateTo(controller, context, p) } },
            )
            // Every family action only shows the same binding toast and never navigates.
            PageKind.Family -> FamilyPage(
                onCertify = { fsToast(context, "请向家人索取家庭码绑定") },
                onOpenHealth = { fsToast(context, "请向家人索取家庭码绑定") },
                onOpenMedFollow = { fsToast(context, "请向家人索取家庭码绑定") },
                onOpenLocation = { fsToast(context, "请向家人索取家庭码绑定") },
                onOpenGrowth = { fsToast(context, "请向家人索取家庭码绑定") },
            )
        }
    }
}
