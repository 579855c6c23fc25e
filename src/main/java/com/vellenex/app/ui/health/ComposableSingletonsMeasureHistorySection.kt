/*
 * Holds the measurement history section's faint caption as one shared composable lambda.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal val measureHistoryCaption: @Composable () -> Unit = { Text(
    text = "仅本机 · 不伪造",
    style = FsTheme.type.captionXs,
    color = FsTheme.colors.inkA(0.45f),
) }
