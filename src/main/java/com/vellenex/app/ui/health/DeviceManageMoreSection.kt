package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.ble.NotifyChannel
import com.vellenex.app.ble.ReminderItem
import com.vellenex.app.ble.UserProfile
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.BodyProfileStore
import com.vellenex.app.domain.DeviceRecord

/**
 * 「更多」Tab：身体档案（本机保存，连接时写入设备）、查找设备、久坐 / 喝水等提醒开关与消息通知渠道。
 * 身体档案不依赖连接；其余项需已连接，且只列设备报告支持的项。
 */
@Composable
internal fun MoreTab(
    connected: Boolean,
    dev: DeviceRecord?,
    profile: UserProfile,
    onProfile: () -> Unit,
    findLabel: String?,
    reminders: List<ReminderItem>,
    supportedReminders: List<String>,
    channels: List<NotifyChannel>,
    supportsChannels: Boolean,
    onSwitch: () -> Unit,
    onFind: () -> Unit,
    onToggleReminder: (String, Boolean) -> Unit,
    onToggleChannel: (String, Boolean) -> Unit,
) {
    FsSectionCard(title = "身体档案") {
        // Unset fields are stored as -1 / 0; an incomplete profile says so instead of showing zeros.
        if (BodyProfileStore.isComplete(profile)) {
            ManageInfoRow("性别", if (profile.sex == 1) "男" else "女")
            ManageInfoRow("身高", "${profile.heightCm} cm")
            ManageInfoRow("体重", "${profile.weightKg} kg")
            ManageInfoRow("年龄", "${profile.age} 岁")
        } else {
            InfoLine("身体档案未填写完整：体成分、卡路里等推算需要性别、身高、体重与年龄。")
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost("编辑身体档案", onClick = onProfile, modifier = Modifier.fillMaxWidth())
    }
    Spacer(Modifier.height(FsTheme.space.md))
    FsSectionCard(title = "设备") {
        if (!connected || dev == null) {
            GateLine("未连接真机：请先在设备页连接戒指。", "去设备页连接", onSwitch)
            return@FsSectionCard
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("查找设备", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                Text(
                    when (findLabel) {
                        "finding" -> "正在查找…"
                        "found" -> "已找到（设备振动或亮屏）"
                        "not_found" -> "未找到，请靠近后重试"
                        "unsupported" -> "当前设备不支持查找"
                        else -> "让${dev.name}振动或亮屏"
                    },
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                )
            }
            FsButtonGhost("查找", onClick = onFind)
        }
    }
    // Reminders and channels are listed only when the device reports them.
    if (connected && supportedReminders.isNotEmpty()) {
        Spacer(Modifier.height(FsTheme.space.md))
        FsSectionCard(title = "提醒") {
            val shown = reminders.filter { it.kind in supportedReminders }
            if (shown.isEmpty()) InfoLine("正在从设备回读提醒设置…")
            shown.forEach { r ->
                SwitchLine(r.label, "${r.start}–${r.end} · 每 ${r.interval} 分钟", r.open) { on -> onToggleReminder(r.kind, on) }
            }
        }
    }
    if (connected && supportsChannels) {
        Spacer(Modifier.height(FsTheme.space.md))
        FsSectionCard(title = "消息通知") {
            val shown = channels.filter { it.supported }
            if (shown.isEmpty()) InfoLine("正在从设备回读通知渠道…")
            shown.forEach { c -> SwitchLine(c.label, null, c.open) { on -> onToggleChannel(c.code, on) } }
        }
    }
}

@Composable
private fun SwitchLine(title: String, hint: String?, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = FsTheme.type.bodySm, color = FsTheme.colors.ink)
            hint?.let { Text(it, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)) }
        }
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
