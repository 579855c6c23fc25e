/*
 * Renders the phone workout start screen as up to two cards: a preparation card, shown only while
 * activity permission is missing or system location is off, and a card of workout-type buttons.
 * The function holds no state of its own. It reads the two flags and hands taps to the caller's
 * callbacks, so the caller must pass fresh values after the permission or location setting
 * changes. Each workout type in PHONE_WORKOUT_TYPES becomes a button, laid out two per row, and a
 * tap passes that type's key to onBegin.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard

/** 开始前准备（权限 / 定位）+ 选择运动类型。权限与定位均就绪时准备区整段隐藏。 */
@Composable
fun PhoneWorkoutStartSection(
    hasActivityPermission: Boolean,
    locationEnabled: Boolean,
    onRequestPermission: () -> Unit,
    onOpenLocationSettings: () -> Unit,
    onBegin: (typeKey: String) -> Unit,
) {
    // Either missing condition shows the card. For example, with permission granted but location
    // off, only the location block appears.
    val showPrep = !hasActivityPermission || !locationEnabled
    if (showPrep) {
        FsSectionCard(title = "开始前准备") {
            // 1. 定位权限
            if (!hasActivityPermission) {
                Text(
                    "APP 运动需要定位权限，用于记录运动轨迹与距离；数据仅保存在本机。",
                    style = FsTheme.type.bodySm,
                    color = FsTheme.colors.inkA(0.8f),
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost(
                    "授权定位",
                    onClick = onRequestPermission,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // 2. 系统定位总开关
            if (!locationEnabled) {
                // This spacer separates the block from the permission button when both are
                // missing. When only location is off, it becomes top padding.
                Spacer(Modifier.height(FsTheme.space.sm))
                Text(
                    "系统定位服务未开启，无法记录轨迹。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost(
                    "打开定位设置",
                    onClick = onOpenLocationSettings,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    FsSectionCard(title = "开始运动", trailing = {
        Text("数据保存到本机", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.75f))
    }) {
        Text(
            "由手机定位与系统计步器记录，不依赖戒指 / 手链连接；结束后保存到本机。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        Spacer(Modifier.height(FsTheme.space.md))
        // chunked(2) turns five types into rows of 2, 2 and 1.
        PHONE_WORKOUT_TYPES.chunked(2).forEach { rowTypes ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                rowTypes.forEach { t ->
                    Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        // The lambda captures t, so each button reports its own key.
                        FsButtonGhost(
                            t.label,
                            onClick = { onBegin(t.key) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
                // A lone last button shares its row with an equal-weight spacer, which keeps it
                // half-width like the others instead of stretching across.
                if (rowTypes.size == 1) Spacer(Modifier.weight(1f)) // 占位保持整齐
            }
            // Each row, the last included, gets this gap, so it also separates the grid from the
            // calorie note.
            Spacer(Modifier.height(FsTheme.space.sm))
        }
        Text(
            "卡路里按 MET × 体重 × 时长估算；体重取身体档案（默认 70kg）。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
