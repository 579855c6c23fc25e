package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

/**
 * Static prompt styled like the other 45% alpha section labels.
 */
internal val nextStageChooseLabel: @Composable () -> Unit = {
    Text(
        "选择一个方向",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}
