/*
 * Supplies the navigation chrome for the device-binding screen as a stored lambda, passing a fixed
 * route and title to FsNavChrome.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

internal val deviceBindScreenChrome: @Composable () -> Unit = {
    FsNavChrome(
        route = "app/devices",
        title = "设备绑定",
    )
}
