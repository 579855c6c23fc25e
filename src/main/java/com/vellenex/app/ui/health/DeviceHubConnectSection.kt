/*
 * Builds the Compose pieces of a device section: an empty-state card with an add-device button, a
 * row of chips for choosing among devices, a head card with the current device's name, MAC, last
 * sync time and status, a list-row action, and a device health card with a precheck bottom sheet.
 * Devices are identified by their mac field, which the chips compare and pass to onSelect. Every
 * function except DeviceHealthCard is stateless and reports taps through the callbacks it is
 * given. DeviceHealthCard keeps only the sheet's open flag. It builds its list of checks once per
 * composition, and both the pending count and the sheet read that same list.
 */
package com.vellenex.app.ui.health

import android.app.ActivityManager
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Used when no device exists. The only interactive element is the button, which forwards to
 * onOpenDevices.
 */
@Composable
internal fun DeviceEmptyState(onOpenDevices: () -> Unit) {
    FsGroupLabel("我的设备")
    PlainCard {
        Column(
            modifier = Modifier.fillMaxWidth().padding(FsTheme.space.lg),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "还没有绑定 AI 戒指",
                style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "戒指是慢病稳态管理的 B 域证据端口。绑定后可同步体征；未绑定仍可自管，但相关依据会下降。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f)
            )
            Spacer(Modifier.height(FsTheme.space.md))
            // Modifier order matters here. Clipping before background rounds the fill, and putting
            // clickable before padding makes the whole padded chip the touch target.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.brand)
                    .clickable(onClick = onOpenDevices)
                    .padding(horizontal = 24.dp, vertical = 10.dp)
            ) {
                Text("添加设备", style = FsTheme.type.bodySm, color = Color.White)
            }
        }
    }
}

/**
 * Lays out one chip per record. An empty list leaves only the group label above an empty row.
 */
@Composable
internal fun DeviceSelectorRow(devices: List<DeviceRecord>, current: DeviceRecord, onSelect: (String) -> Unit) {
    FsGroupLabel("我的设备")
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
        verticalAlignment = Alignment.Top
    ) {
        // Each chip takes weight(1f), so all chips split the row width equally. With many devices
        // each chip narrows, and long names are cut to one ellipsized line.
        devices.forEach { def ->
            val active = def.mac == current.mac
            // A chip is highlighted when its mac equals current.mac, so records sharing a mac
            // would all highlight. Tapping reports the mac string, not the record.
            Box(
                modifier = Modifier.weight(1f)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(if (active) FsTheme.colors.brand else FsTheme.colors.card)
                    .border(1.dp, if (active) FsTheme.colors.brand else FsTheme.colors.hairline,
                        RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { onSelect(def.mac) }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(def.deviceDisplayName(),
                    style = FsTheme.type.captionXs.copy(
                        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal),
                    color = if (active) Color.White else FsTheme.colors.inkA(0.65f),
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * A tap on the card body calls onClick, and a tap on the round refresh button calls onRefresh.
 */
@Composable
internal fun DeviceHeadCard(device: DeviceRecord, lastSyncMillis: Long, onClick: () -> Unit, onRefresh: () -> Unit) {
    val bound = device.state == BindState.BOUND
    // The branches are checked in order, so BINDING wins first. A bound device with a battery
    // value of 80 shows "80%". A bound device without a battery value shows the connected text,
    // and every other state shows the not-connected text.
    val statusText = when {
        device.state == BindState.BINDING -> "正在连接"
        bound && device.batteryPercent != null -> "${device.batteryPercent}%"
        bound -> "已连接"
        else -> "未连接"
    }
    // A value of zero or below is treated as never synced and shows the placeholder. A positive
    // value is formatted as month-day hour:minute in the device's default time zone, with no year.
    // A new formatter is created on each recomposition, so none is shared between threads.
    val lastSync = lastSyncMillis.takeIf { it > 0 }
        ?.let { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it)) } ?: "尚未同步"
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick)
            .padding(FsTheme.space.md),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The heart icon is decorative, so its contentDescription is null.
        Box(
            modifier = Modifier.size(46.dp).clip(CircleShape).background(FsTheme.colors.brandSoft),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = FsTheme.colors.brand
            )
        }
        // The weighted column takes the leftover width, which keeps the status text and refresh
        // button pinned to the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(device.deviceDisplayName(), style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink)
            Text(device.mac, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            Text("上次同步 $lastSync", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        Text(statusText,
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
            color = if (bound) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f))
        // This is a clickable nested inside the row's clickable, and a tap here is consumed by
        // this inner target. Its icon carries a content description because it is the only label
        // for the action.
        Box(
            modifier = Modifier.size(28.dp).clip(CircleShape).clickable(onClick = onRefresh),
            contentAlignment = Alignment.Center
        ) {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = "重新连接",
                modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
        }
    }
}

/**
 * Wraps FsListRow with a small brand-tinted leading icon and always shows a divider.
 */
@Composable
internal fun DeviceActionRow(icon: ImageVector, title: String, onClick: () -> Unit) {
    FsListRow(
        title = title,
        leading = {
            Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
        },
        showDivider = true,
        onClick = onClick
    )
}

@Composable
internal fun DeviceHealthCard(device: DeviceRecord) {
    // remember keeps the sheet flag across recompositions. It is not saved across configuration
    // changes, because that would need rememberSaveable.
    var showPrecheck by remember { mutableStateOf(false) }
    val toast = LocalFsToast.current
    val context = LocalContext.current
    val bound = device.state == BindState.BOUND
    // Both system queries run on every recomposition and are not observed. A settings change shows
    // up only after something makes this card recompose.
    val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
    // ActivityManager.isBackgroundRestricted exists only from API 28 (P). Older versions count as
    // not restricted, so the background check passes there.
    val backgroundRestricted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        context.getSystemService(ActivityManager::class.java)?.isBackgroundRestricted == true
    } else false
    // Each Triple holds a label, a pass flag and a description. The background check passes when
    // the app is not restricted. The firmware check passes when the firmware string is non-blank.
    // A null firmware value is shown as a dash.
    val checks = listOf(
        Triple("蓝牙连接", bound, if (bound) "已连接 · 信号良好" else "已断连 · 请靠近设备后重连"),
        Triple("通知使用权", notificationsEnabled,
            if (notificationsEnabled) "已开启 · 断连提醒可达" else "未开启 · 断连提醒无法送达"),
        Triple("后台运行", !backgroundRestricted,
            if (backgroundRestricted) "系统限制后台 · 同步可能延迟" else "未限制后台同步"),
        Triple("固件", !device.firmware.isNullOrBlank(), "${device.firmware ?: "—"} · 可在「关于设备」检查更新")
    )
    // Counts the failed checks. For example, a disconnected device with notifications off gives 2,
    // and the UI renders that as "2 项".
    val pendingCount = checks.count { !it.second }

    FsSectionCard(
        title = "设备健康",
        trailing = {
            FsStatusChip(if (bound) "已连接" else "已断连",
                tone = if (bound) FsTone.Jade else FsTone.Risk)
        },
        body = {
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // The first two stats are fixed dashes, and the caption below explains why. Only
                // the pending count is computed.
                HealthStat("连接成功率", "—", Modifier.weight(1f))
                HealthStat("断连次数", "—", Modifier.weight(1f))
                HealthStat("待处理", "$pendingCount 项", Modifier.weight(1f))
            }
            Spacer(Modifier.height(FsTheme.space.sm))
            Text(
                if (bound) "连接成功率与断连次数需设备同步统计后展示，当前暂未开通，不展示推算值。断连期间不补造记录。"
                else "设备已断连：仅展示最后有效时间；连接质量统计暂未接入，恢复后仅同步实测记录。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)
            )
            Spacer(Modifier.height(FsTheme.space.sm))
            Box(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { showPrecheck = true }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text("一键设备体检", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.brand)
            }
        }
    )

    // The sheet is visible only while showPrecheck is true, and dismissing it resets the flag.
    FsBottomSheet(visible = showPrecheck, onDismiss = { showPrecheck = false }, title = "设备体检") {
        // Destructures each Triple in order into its name, pass flag and description, so the order
        // of fields in checks must stay name, flag, description.
        checks.forEach { (name, ok, desc) ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The 4.dp top padding lines the status dot up with the first text line, since the
                // row aligns its children to the top.
                Box(modifier = Modifier.padding(top = 4.dp).size(8.dp).clip(CircleShape)
                    .background(if (ok) FsTheme.colors.brand else FsTheme.colors.risk))
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                        color = FsTheme.colors.ink)
                    Text(desc, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
                // Uses the same pass flag as the dot, so the chip and the dot always agree.
                FsStatusChip(if (ok) "正常" else "待处理", tone = if (ok) FsTone.Jade else FsTone.Risk)
            }
        }
        Text("体检只检查采集流程，不评价健康状态；缺失项按真实原因处理，不补造数据。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Spacer(Modifier.height(FsTheme.space.md))
        // Brand-filled full-width action at the bottom of the sheet.
        Box(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.brand)
                .clickable {
                    // Closing the sheet first means the toast appears over the card rather than
                    // the sheet.
                    showPrecheck = false
                    // Reports the pendingCount from the current composition. A count of 0 shows
                    // the all-normal message, and a count of 2 shows "2 项待处理".
                    toast(if (pendingCount == 0) "体检完成：全部正常" else "体检完成：$pendingCount 项待处理")
                }
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Text("重新检查", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = Color.White)
        }
    }
}
