/*
 * Renders one fixed caption using FsTheme's captionXs style; the composable takes no parameters,
 * so its text never varies.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * 观察层说明：设备与自述并列，各标来源。
 */
@Composable
internal fun ObservationNotice() {
    Text(
        "设备与自述并列 · 各标来源",
        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
    )
}
