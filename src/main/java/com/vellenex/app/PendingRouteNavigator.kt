package com.vellenex.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

private class PendingRouteNavigator(
    private val activity: MainActivity,
    private val requested: MutableState<String?>,
    private val nav: NavHostController,
) {
    fun run() {
        // Null means nothing is pending; returns without touching state.
        val route = requested.value ?: return
        // Navigation failures are ignored; the pending route is consumed either way.
        runCatching {
            // launchSingleTop avoids a second copy when the route is already on top.
            nav.navigate(route) { launchSingleTop = true }
        }
        activity.pendingRoute.value = null
    }
}
