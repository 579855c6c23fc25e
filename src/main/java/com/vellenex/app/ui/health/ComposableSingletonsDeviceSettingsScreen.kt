/*
 * Holds an empty content slot and the device settings navigation chrome, each kept as one shared
 * lambda instance.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

internal object ComposableSingletonsDeviceSettingsScreen {
    val emptyContent: @Composable () -> Unit = { }

    val deviceSettingsNavChrome: @Composable () -> Unit = {
        FsNavChrome("app/device-settings", title = "设备设置")
    }
}
