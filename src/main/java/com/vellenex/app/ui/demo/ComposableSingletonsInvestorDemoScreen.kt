/*
 * Holds the navigation chrome lambda for the demo tour route.
 */
package com.vellenex.app.ui.demo

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

internal val demoTourChromeContent: @Composable () -> Unit = {
    FsNavChrome(route = "app/demo-tour", title = "投资人演示动线")
}
