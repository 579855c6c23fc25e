/*
 * Renders one fixed unit caption in captionXs style with the inkA(0.45f) colour, like the other
 * captions.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

@Composable
internal fun TrendUnitNote() {
    Text(
        "单位：分钟",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
    )
}
