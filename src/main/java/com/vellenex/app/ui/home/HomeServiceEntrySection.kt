package com.vellenex.app.ui.home

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/** 「独立选择」标签。 */
internal val independentChipSlot: @Composable (() -> Unit) = {
    FsChip(text = "独立选择", tone = FsTone.Neutral, selected = true)
}

/** 「非处方」标签。 */
internal val notAssignedChipSlot: @Composable (() -> Unit) = {
    FsChip(text = "非处方", tone = FsTone.Neutral, selected = true)
}
