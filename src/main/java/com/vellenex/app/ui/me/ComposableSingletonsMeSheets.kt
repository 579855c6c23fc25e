/*
 * Holds one reusable composable lambda that renders a fixed Chinese caption in captionXs type,
 * tinted with ink at 0.8 alpha.
 */
package com.vellenex.app.ui.me

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

object ComposableSingletonsMeSheets {
    internal val lambda1889417195: @Composable () -> Unit = {
        Text(
            text = "来自套餐权益记录",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
        )
    }
}
