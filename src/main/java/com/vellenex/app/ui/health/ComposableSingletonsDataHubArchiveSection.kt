/*
 * Supplies two faint captions for the data hub archive section, both in extra-small caption type
 * with ink at 45% opacity.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

object ComposableSingletonsDataHubArchiveSection {
    val archiveCaption: @Composable () -> Unit = {
        val fsTypeAlpha = FsTheme.type.captionXs
        val fsInkAlpha = FsTheme.colors.inkA(0.45f)
        Text(
            text = "按类型进入 · 含导出",
            color = fsInkAlpha,
            style = fsTypeAlpha
        )
    }

    /**
     * Short label for an entry point, styled the same as archiveCaption so the two read as one
     * caption set.
     */
    val entryLabel: @Composable () -> Unit = {
        val fsTypeAlpha = FsTheme.type.captionXs
        val fsInkAlpha = FsTheme.colors.inkA(0.45f)
        Text(
            text = "入口",
            color = fsInkAlpha,
            style = fsTypeAlpha
        )
    }
}
