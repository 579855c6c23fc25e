/*
 * Supplies two muted caption texts for the device settings actions section.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

internal object ComposableSingletonsDeviceSettingsActionsSection {
    val deviceCapabilityLabel: @Composable () -> Unit = {
        Text(
            "设备能力",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }

    /**
     * This uses the same 0.45 ink alpha and captionXs style as the capability label, but as a
     * separate copy, so a style change must be made in both to keep them matched.
     */
    val vendorRecoveryHint: @Composable () -> Unit = {
        Text(
            "按厂商恢复策略执行",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
