/*
 * Shows a section card of six tappable rows that each hand one fixed route string to the caller's
 * onNavigate callback. The section keeps no state and does no navigation itself, so the caller
 * decides what each route opens.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard

@Composable
fun DeviceSettingsFunctionSection(onNavigate: (String) -> Unit) {
    // The empty trailing lambda leaves the card header with no trailing content.
    FsSectionCard(
        title = "设备功能与系统设置",
        trailing = {},
    ) {
        // Each onClick lambda is remembered with onNavigate as its key, so the same instance is
        // reused across recompositions until the caller passes a different callback.
        FsListRow(
            title = "健康与监测",
            subtitle = "自动测量开关 · 时段 · 间隔",
            showChevron = true,
            onClick = remember(onNavigate) { { onNavigate("app/device/monitor") } },
        )
        FsListRow(
            title = "闹钟 / 联系人 / 健康提醒",
            subtitle = "设备端提醒与联系人",
            showChevron = true,
            onClick = remember(onNavigate) { { onNavigate("app/device/manage") } },
        )
        FsListRow(
            title = "屏幕与佩戴",
            subtitle = "抬腕亮屏 · 佩戴方式 · 振动 · 密码",
            showChevron = true,
            onClick = remember(onNavigate) { { onNavigate("app/device/extra") } },
        )
        FsListRow(
            title = "固件与设备信息",
            subtitle = "型号 · MAC · 固件 · 检查更新 · 断开 / 忽略",
            showChevron = true,
            onClick = remember(onNavigate) { { onNavigate("app/device/about") } },
        )
        FsListRow(
            title = "复位与关机",
            subtitle = "复位 · 关机 · 恢复出厂",
            showChevron = true,
            onClick = remember(onNavigate) { { onNavigate("app/device/other") } },
        )
        // As in the other rows, the route string is passed through unchanged.
        FsListRow(
            title = "远程相机",
            subtitle = "设备快门触发手机拍照",
            showChevron = true,
            onClick = remember(onNavigate) { { onNavigate("app/device/camera") } },
        )
    }
}
