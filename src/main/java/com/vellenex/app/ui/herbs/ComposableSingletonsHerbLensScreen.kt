/*
 * Supplies a shared, once-built composable note shown while an image is being recognized, in small
 * body text at 65% ink opacity.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal object ComposableSingletonsHerbLensScreen {
    internal val recognizingNote: @Composable ColumnScope.() -> Unit = {
        Text(text = "正在请 Kimi 识别，通常需要数秒到十几秒…", style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.65f))
    }
}
