/*
 * Provides a caption slot for sheets that shows a fixed Chinese label, written inline rather than
 * taken from a string resource, in the extra-small caption style with inkA(0.80f).
 */
package com.vellenex.app.ui.me

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

private val sheetCaption: @Composable () -> Unit = {
    Text(
        "来自套餐权益记录",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.80f)
    )
}
