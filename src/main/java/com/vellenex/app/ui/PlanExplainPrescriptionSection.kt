package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

/**
 * Muted hint style at 45% ink alpha, shared by the sibling section labels.
 */
internal val prescriptionStopConditionLabel: @Composable () -> Unit = {
    Text(
        "停止条件 / 禁忌",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}
