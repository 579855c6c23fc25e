/*
 * Holds the fixed composable pieces for the extra device settings screen: nav chrome for the
 * "app/device/extra" route, an empty placeholder, and button labels and texts for a password-reset
 * confirmation dialog.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

// NavChrome
internal val lambdaExtraNavChrome: @Composable () -> Unit = {
    FsNavChrome(
        route = "app/device/extra",
        title = "更多设备设置",
    )
}

// empty compose lambdas
internal val lambdaExtraEmpty: @Composable () -> Unit = {}

// Dialog button labels and texts
internal val lambdaExtraCancelButtonText: @Composable RowScope.() -> Unit = {
    Text("取消")
}

/**
 * The confirm label reads "confirm restore" and pairs with the separate cancel label below.
 */
internal val lambdaExtraConfirmResetButtonText: @Composable RowScope.() -> Unit = {
    Text("确认恢复")
}

internal val lambdaExtraCancelResetButtonText: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val lambdaExtraResetPasswordTitle: @Composable () -> Unit = {
    Text("恢复默认密码")
}

/**
 * Tells the user that only the device password returns to its default and that device data is not
 * cleared.
 */
internal val lambdaExtraResetPasswordDescription: @Composable () -> Unit = {
    Text("将设备密码恢复为默认 0000。该操作不会清除设备数据。")
}
