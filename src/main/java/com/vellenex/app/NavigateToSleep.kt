/*
 * Opens sleep through the shared metric route, replacing any metric page already on the back
 * stack.
 */
package com.vellenex.app

import androidx.navigation.NavHostController

import com.vellenex.app.core.nav.R

/**
 * 跳转到睡眠指标页。
 *
 * 睡眠作为“指标”进入统一的指标路由，并替换已在栈中的指标页。
 */
internal fun navigateToSleep(nav: NavHostController) {
    nav.navigate(R.metricRoute("sleep")) {
        popUpTo("app/metric") { inclusive = true }
        launchSingleTop = true
    }
}
