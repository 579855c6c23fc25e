package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

/**
 * Same captionXs style and 45% ink alpha as the other section labels.
 */
internal val theorySubtitleLabel: @Composable () -> Unit = {
    Text(
        "神 / 食 / 境 / 体",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}
