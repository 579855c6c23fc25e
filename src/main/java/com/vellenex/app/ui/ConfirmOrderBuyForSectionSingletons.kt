/*
 * Keeps one reusable composable lambda that shows an extra-small caption, in the theme's ink
 * color, saying payer and user are separate.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

object `ComposableSingletons$ConfirmOrderBuyForSectionKt` {
    internal val `lambda$-81468787`: @Composable () -> Unit = {
        Text("付款人与使用人分离", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}
