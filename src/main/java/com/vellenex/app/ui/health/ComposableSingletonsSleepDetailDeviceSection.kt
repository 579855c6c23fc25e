/*
 * Holds one prebuilt caption lambda for the sleep detail device section, shown as small captionXs
 * text at 0.45 ink alpha.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal object ComposableSingletonsSleepDetailDeviceSection {
    @JvmField
    val sleepDetailCaptionLambda: @Composable (() -> Unit) = {
        Text(
            "按设备能力裁剪",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
