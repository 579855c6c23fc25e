/*
 * Provides one muted caption lambda for the device settings function section.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

internal object ComposableSingletonsDeviceSettingsFunctionSection {
    /**
     * It is styled like the other section captions, with 0.45 ink alpha and captionXs.
     */
    val onDemandLabel: @Composable () -> Unit = {
        Text(
            "按需进入",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
