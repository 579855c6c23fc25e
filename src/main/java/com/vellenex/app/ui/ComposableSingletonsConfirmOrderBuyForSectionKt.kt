/*
 * Holds one stored composable lambda that draws a fixed caption, using the small caption style and
 * the theme ink color at 45% alpha.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

object `ComposableSingletons$ConfirmOrderBuyForSectionKt` {
    /**
     * The lambda captures no state, so every call draws the same text.
     */
    internal val `lambda$_81468787`: @Composable () -> Unit = {
        Text(
            text = "付款人与使用人分离",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
