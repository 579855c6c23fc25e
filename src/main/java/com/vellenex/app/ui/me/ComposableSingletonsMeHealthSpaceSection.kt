/*
 * Provides one shared composable lambda that draws a fixed, selected, info-toned chip.
 */
package com.vellenex.app.ui.me

import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/**
 * A top-level val, so every caller reuses the same lambda instance.
 */
val currentSubjectChip: @Composable () -> Unit = @Composable {
    FsChip(
        label = "当前主体",
        tone = FsTone.Info,
        selected = true,
    )
}
