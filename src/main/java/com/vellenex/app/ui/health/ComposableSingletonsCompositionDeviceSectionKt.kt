/*
 * Provides the device section's caption and its unsupported-model chip as shared composable
 * values.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

// Hoisted composable lambdas for CompositionDeviceSection. No `remember { }` blocks.
internal object ComposableSingletonsCompositionDeviceSectionKt {
    /**
     * The 45% ink alpha sets this caption back from the main text around it.
     */
    internal val deviceCaption: @Composable () -> Unit = {
        Text("按设备返回的能力裁剪", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }

    /**
     * Uses the Neutral tone, while the blood and body section chips use Gold.
     */
    internal val deviceChip: @Composable () -> Unit = { FsStatusChip("该型号不支持", FsTone.Neutral) }
}
