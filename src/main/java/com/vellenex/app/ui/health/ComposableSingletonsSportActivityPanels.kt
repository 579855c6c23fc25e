/*
 * Provides one fixed muted caption saying the sport activity panels draw on the device's daily
 * activity.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal val `sportActivityPanelsCaptionLambda`: @Composable () -> Unit = {
    Text(
        text = "基于设备端日活动",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}
