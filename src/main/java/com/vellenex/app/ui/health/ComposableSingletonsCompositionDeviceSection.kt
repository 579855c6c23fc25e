/*
 * Supplies two pieces for the device composition section: a faint caption saying the content is
 * trimmed to the device's reported capabilities, and a chip for unsupported models.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

object ComposableSingletonsCompositionDeviceSection {
    val deviceCaption: @Composable () -> Unit = {
        val fsTypeAlpha = FsTheme.type.captionXs
        val fsInkAlpha = FsTheme.colors.inkA(0.45f)
        Text(
            text = "按设备返回的能力裁剪",
            color = fsInkAlpha,
            style = fsTypeAlpha
        )
    }

    /**
     * The neutral tone sets this chip apart from the gold estimate chips.
     */
    val unsupportedModelChip: @Composable () -> Unit = {
        FsStatusChip(text = "该型号不支持", tone = FsTone.Neutral)
    }
}
