/*
 * Renders the body of a reset confirmation sheet, choosing one of two layouts from the given kind
 * and composing nothing when it is null. Each layout shows explanatory text, a large spacer, then
 * a row holding a cancel button wired to onClose and a confirm button wired to the matching
 * callback. The composable keeps no state, so the caller decides which kind is shown and what each
 * callback does.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary

/** Modal body for factory / reset actions. */
@Composable
fun DeviceSettingsResetSheetContent(
    kind: ResetKind?,
    onClose: () -> Unit,
    onConfirmReset: () -> Unit,
    onConfirmFactory: () -> Unit,
) {
    when (kind) {
        // The reset text says that only the device's Bluetooth service restarts, for recovering
        // from connection trouble, and that measurement data and bindings are kept.
        ResetKind.Reset -> {
            Text(
                "复位将重启设备蓝牙服务，用于连接异常时恢复；不删除测量数据与绑定关系。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
            )
            Spacer(Modifier.height(FsTheme.space.lg))
            Row(
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                FsButtonGhost(
                    text = "取消",
                    onClick = onClose,
                    modifier = Modifier.weight(1f),
                )
                // The weights 1f and 2f split the row's width left after spacing, so the confirm
                // button gets two thirds and cancel one third.
                FsButtonPrimary(
                    text = "确认复位",
                    onClick = onConfirmReset,
                    modifier = Modifier.weight(2f),
                )
            }
        }
        ResetKind.Factory -> {
            // Three bullet lines, 8dp apart, say that device-side data and settings are wiped,
            // that cloud-synced records stay, and that rebinding and calibration are needed
            // afterward.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    "· 清除设备端全部测量与设置；已同步到云端的记录不受影响。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                )
                Text(
                    "· 清除后需重新绑定与校准；历史记录仍按绑定区间保留归属。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                )
                Text(
                    "· 升级中断或异常时按厂商恢复策略回退，不影响已同步记录。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                )
            }
            Spacer(Modifier.height(FsTheme.space.lg))
            Row(
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                FsButtonGhost(
                    text = "取消",
                    onClick = onClose,
                    modifier = Modifier.weight(1f),
                )
                FsButtonPrimary(
                    text = "确认恢复出厂",
                    onClick = onConfirmFactory,
                    modifier = Modifier.weight(2f),
                )
            }
        }
        // A null kind composes nothing, which leaves the caller's sheet body empty.
        null -> Unit
    }
}
