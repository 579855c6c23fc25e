/*
 * Inline progress row: a 16 dp brand-coloured spinner with a 2 dp stroke, followed by a muted
 * caption, spaced 8 dp apart and vertically centred across the full width.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/** 进行中提示：小号转圈 + 一行说明。 */
@Composable
fun LoadingState(message: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No progress value is passed, so the indicator spins indefinitely until the caller stops
        // composing this row.
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = FsTheme.colors.brand, strokeWidth = 2.dp)
        Text(message, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
    }
}
