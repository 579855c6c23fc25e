package com.vellenex.app.ui

import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/**
 * Neutral tone with fixed text; it takes no input and reads no state.
 */
internal val identityNotCountChip: @Composable () -> Unit = {
    FsStatusChip(text = "不是打卡数", tone = FsTone.Neutral)
}
