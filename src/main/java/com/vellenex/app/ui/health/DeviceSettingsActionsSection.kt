/*
 * Builds two cards of tappable action rows for a device settings screen. Each row only forwards a
 * tap to a callback supplied by the caller, so the device actions themselves are handled outside
 * this code. Both public sections hand row layout to the private ActionRow. Each draws a 1 dp
 * hairline divider between consecutive rows, never after the last one.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard

@Composable
fun DeviceSettingsQuickActionsSection(onFindDevice: () -> Unit, onOpenCamera: () -> Unit) {
    // The header icon passes a null content description, so it is decorative and the title text
    // carries the meaning.
    FsSectionCard(title = "常用功能", { Icon(Icons.Default.Star, null) }) {
        ActionRow(Icons.Default.Search, FsTheme.colors.brand, "查找设备", FsTheme.colors.inkA(0.8f), onFindDevice)
        HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.hairline)
        ActionRow(Icons.Default.Phone, FsTheme.colors.brand, "拍照遥控", FsTheme.colors.inkA(0.8f), onOpenCamera)
    }
}

@Composable
fun DeviceSettingsOtherSection(onReset: () -> Unit, onPowerOff: () -> Unit, onFactoryReset: () -> Unit) {
    FsSectionCard(title = "其他", { Icon(Icons.Default.Settings, null) }) {
        // Reset and power-off tint their icons with inkA(0.65f) rather than the brand colour used
        // by the quick-action rows.
        ActionRow(Icons.Default.Refresh, FsTheme.colors.inkA(0.65f), "复位", FsTheme.colors.inkA(0.8f), onReset)
        HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.hairline)
        ActionRow(Icons.Default.Close, FsTheme.colors.inkA(0.65f), "关机", FsTheme.colors.inkA(0.8f), onPowerOff)
        HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.hairline)
        // Only the factory-reset row switches to the risk colour, at 0.7 alpha for the icon and
        // 0.9 for the label, which sets this destructive action apart from its neighbours.
        ActionRow(Icons.Default.Delete, FsTheme.colors.risk.copy(alpha = 0.7f), "恢复出厂设置", FsTheme.colors.risk.copy(alpha = 0.9f), onFactoryReset)
    }
}

@Composable
private fun ActionRow(icon: androidx.compose.ui.graphics.vector.ImageVector, iconTint: androidx.compose.ui.graphics.Color, label: String, labelColor: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the touch target, and
    // fillMaxWidth spans the whole card width.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = FsTheme.space.md), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
        // weight(1f) lets the label take the leftover width, which pushes the faint 16 dp chevron
        // to the trailing edge.
        Icon(icon, null, Modifier.size(16.dp), tint = iconTint); Text(label, Modifier.weight(1f), color = labelColor, style = FsTheme.type.caption); Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(16.dp), tint = FsTheme.colors.inkA(0.25f))
    }
}
