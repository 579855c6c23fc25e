package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

/**
 * Uses 0.40f ink alpha, slightly lighter than the 0.45f sibling labels.
 */
internal val careChainCaptionLabel: @Composable () -> Unit = {
    Text(
        "病种 → 方案 → 服务 → 指标",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.40f)
    )
}
