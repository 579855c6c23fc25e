/*
 * Holds the measurement records section's faint caption, which says the device records on its own,
 * as one shared lambda.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal val measureRecordsCaption: @Composable () -> Unit = { Text(
    text = "设备自动记录 · 无需 App 触发",
    style = FsTheme.type.captionXs,
    color = FsTheme.colors.inkA(0.45f),
) }
