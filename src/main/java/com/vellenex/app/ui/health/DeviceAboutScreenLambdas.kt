/*
 * Holds the fixed composable pieces for the device about screen: nav chrome for the
 * "app/device/about" route, an empty placeholder, and the texts for the ignore and unbind
 * confirmation dialogs. Button labels take a RowScope receiver to fit Material3 button content
 * slots.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

// NavChrome
internal val lambdaAboutNavChrome: @Composable () -> Unit = {
    FsNavChrome(
        route = "app/device/about",
        title = "关于设备",
    )
}

// empty compose lambdas
internal val lambdaAboutEmpty: @Composable () -> Unit = {}

// Ignore-device confirmation dialog contents
internal val lambdaAboutIgnoreButtonText: @Composable RowScope.() -> Unit = {
    Text("忽略")
}

/**
 * This cancel label is for the ignore dialog only; the unbind dialog has its own val with the same
 * text.
 */
internal val lambdaAboutCancelButtonText: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val lambdaAboutIgnoreDeviceTitle: @Composable () -> Unit = {
    Text("忽略设备")
}

/**
 * Ignoring removes only the local pairing record and hides the device from the device page, while
 * the system binding stays.
 */
internal val lambdaAboutIgnoreDescription: @Composable () -> Unit = {
    Text("忽略后将移除本机配对记录，设备不再出现在设备页；系统绑定关系保留。")
}

// Unbind-device confirmation dialog contents
internal val lambdaAboutUnbindButtonText: @Composable RowScope.() -> Unit = {
    Text("解绑")
}

internal val lambdaAboutCancelUnbindButtonText: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val lambdaAboutUnbindDeviceTitle: @Composable () -> Unit = {
    Text("解绑设备")
}

/**
 * Unbinding differs from ignoring because it also releases the system binding; history is kept per
 * binding interval.
 */
internal val lambdaAboutUnbindDescription: @Composable () -> Unit = {
    Text("解绑后将清除本机配对、释放系统绑定归属；历史记录按绑定区间保留，不受影响。")
}
