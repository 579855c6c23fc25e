package com.vellenex.app.ui

import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/**
 * Fixed neutral chip; it takes no input, so it never changes tone.
 */
internal val conclusionAdviceChip: @Composable () -> Unit = {
    FsStatusChip(text = "仅建议", tone = FsTone.Neutral)
}
