package com.vellenex.app.ui.conditions

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

/** The "\u65b9\u6848\u5f15\u64ce" eyebrow caption of the chain section. */
internal val chainSectionEyebrow: @Composable () -> Unit = {
    val captionXs = FsTheme.type.captionXs
    Text(
        text = "\u65b9\u6848\u5f15\u64ce",
        color = FsTheme.colors.inkA(0.4f),
        style = captionXs,
    )
}
