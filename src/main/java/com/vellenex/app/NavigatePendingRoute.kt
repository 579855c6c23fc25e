/*
 * Navigates once to a route queued from a notification, then clears the activity's pending route.
 */
package com.vellenex.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * 通知跳转：对请求的 route 导航一次后清空 pendingRoute。
 * 路由可能未注册，用 runCatching 安全导航。
 */
internal suspend fun navigatePendingRoute(
    activity: MainActivity,
    requested: MutableState<String?>,
    nav: NavHostController
) {
    val r = requested.value ?: return
    runCatching { nav.navigate(r) { launchSingleTop = true } }
    // Cleared even when navigation throws, so an unregistered route is not retried.
    activity.pendingRoute.value = null
}
