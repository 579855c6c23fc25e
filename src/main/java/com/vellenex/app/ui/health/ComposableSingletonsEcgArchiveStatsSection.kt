/*
 * Provides the muted caption lambda that labels device-measured data in the ECG archive stats
 * section.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

internal object ComposableSingletonsEcgArchiveStatsSection {
    /**
     * It uses the same 0.45 ink alpha and captionXs style as the other section captions.
     */
    val deviceMeasuredDataLabel: @Composable () -> Unit = {
        Text(
            "设备实测数据",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
