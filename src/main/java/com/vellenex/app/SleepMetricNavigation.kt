/*
 * Navigates to the sleep metric route, first popping "app/metric" inclusively, and reuses the top
 * entry if it matches.
 */
package com.vellenex.app

import androidx.navigation.NavHostController
import com.vellenex.app.core.nav.R

private class SleepMetricNavigation(
    private val nav: NavHostController,
) {
    fun run() {
        nav.navigate(R.metricRoute("sleep")) { popUpTo("app/metric") { inclusive = true }; launchSingleTop = true }
    }
}
