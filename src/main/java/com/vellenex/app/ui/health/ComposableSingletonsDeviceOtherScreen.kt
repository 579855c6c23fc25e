/*
 * Holds fixed composable lambdas for the device "other" screen: an empty slot, its navigation
 * chrome and the confirm and cancel button labels.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

/** Compose 稳定 lambda 共享。 */
internal object ComposableSingletonsDeviceOtherScreen {
    val emptyContent: @Composable () -> Unit = { }

    val navChromeOther: @Composable () -> Unit = {
        FsNavChrome("app/device/other", title = "其他")
    }

    /**
     * Both button labels use a RowScope receiver, so they fit button content slots directly.
     */
    val textButtonConfirm: @Composable RowScope.() -> Unit =
        { Text("确认") }

    val textButtonCancel: @Composable RowScope.() -> Unit =
        { Text("取消") }
}
