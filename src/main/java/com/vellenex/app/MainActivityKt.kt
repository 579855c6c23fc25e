/*
 * Chooses what a navigation page renders. Ops config is collected as Compose state, so a module
 * toggle recomposes the screen. If the page's route maps to a module that is switched off, a
 * paused screen replaces the page, and its back action calls controller.fsBack with the route.
 * Otherwise the content is wrapped in SubjectGuarded with the route's consent codes and callbacks
 * to the family and me routes.
 */
package com.vellenex.app

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.vellenex.app.core.nav.AppPage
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
    args: Bundle? = null,
) {
    // 模块开关：模块关了整域下线——拦住并整屏提示。
    val opsConfig by com.vellenex.app.data.ops.OpsConfigStore.config.collectAsState()
    val module = com.vellenex.app.data.ops.OpsConfigStore.moduleOf(page.route)
    // Only an explicit false pauses the page; a route with no module, or a module absent from the
    // map, still shows the page.
    if (module != null && opsConfig.modules[module] == false) {
        val label = com.vellenex.app.data.ops.OpsConfigStore.moduleLabel(module)
        // The return stops composition here, so the guarded content is never composed for a paused
        // module.
        ModulePausedScreen(name = label) { controller.fsBack(page.route) }; return
    }
    // Consent codes depend only on the route string, so "app/health" yields one code and every
    // other route an empty list.
    val pages = consentPagesOf(page.route)
    // 按页面类型经 SubjectGuarded 守卫后渲染页面内容。
    SubjectGuarded(
        kind = page.kind, consentCaptureCodes = pages,
        onGoFamily = remember(controller) {
            { controller.navigate("app/family") { launchSingleTop = true } }
        },
        onToMe = remember(controller) {
            { controller.navigate("app/me") { launchSingleTop = true } }
        },
    ) {
        // 按路由选出本页的界面。
        screenContent(page, controller, args)
    }
}

/** 本页声明的授权领域：只有 "app/health" 声明「血压」，其余页面为空。 */
internal fun consentPagesOf(route: String): List<String> =
    if (route == "app/health")
        listOf("血压")
    else
        emptyList()
