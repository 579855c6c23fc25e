/*
 * Lists the extra options of the current bracelet, grouped and filtered by what the device has
 * declared it supports, and sends each chosen value to the device. The device record and the
 * supported keys come from the domain flows on the locator. Tapping a row sets either
 * `pendingOption` or `showPasswordReset`, and that state decides which dialog is drawn after the
 * scaffold. A choice goes to `setDeviceOption`. Replies arrive later on the domain event flow,
 * where a `LaunchedEffect` turns result messages and option errors into toasts.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord

/**
 * Ordered table of group title to option specs, which also sets the order on screen. Each spec's
 * key is checked against the device's supported set and is sent as the option key. In each choice
 * pair, the first string is the value sent and the second is the label shown. `password_reset` has
 * no choices because it goes through its own confirm dialog.
 */
private val DEVICE_EXTRA_GROUPS: List<Pair<String, List<DeviceOptionSpec>>> = listOf(
    "显示与佩戴" to listOf(
        DeviceOptionSpec("raise_to_wake", "抬腕亮屏", "抬腕时自动点亮屏幕（8:00–20:00）", listOf(
            "on" to "开启", "off" to "关闭")),
        DeviceOptionSpec("screen_sleep", "屏幕休眠", "夜间自动熄屏（20:00–08:00）", listOf(
            "on" to "开启", "off" to "关闭")),
        DeviceOptionSpec("bright_duration", "亮屏时长", "单次点亮后保持时长", listOf(
            "10" to "10 秒", "15" to "15 秒", "20" to "20 秒", "30" to "30 秒")),
        DeviceOptionSpec("wear_hand", "佩戴方向", "左手 / 右手佩戴", listOf(
            "left" to "左手", "right" to "右手")),
        DeviceOptionSpec("time_format", "时间格式", "设备表盘时间显示", listOf(
            "24" to "24 小时", "12" to "12 小时")),
        DeviceOptionSpec("led_level", "屏幕亮度", "设备屏幕亮度档位", listOf(
            "off" to "关闭", "1" to "1 档", "2" to "2 档", "3" to "3 档")),
        DeviceOptionSpec("screen_control", "屏幕控制", "立即点亮 / 熄灭 / 查询状态", listOf(
            "on" to "立即点亮", "off" to "立即熄灭", "status" to "查询当前状态")),
        DeviceOptionSpec("video_control", "视频 HID", "设备作为手机视频/音乐控制器", listOf(
            "off" to "关闭", "video" to "视频模式", "book" to "通讯录", "music" to "音乐")),
    ),
    "提醒与安全" to listOf(
        DeviceOptionSpec("count_reminder", "倒计时提醒", "久坐/定时活动提醒间隔", listOf(
            "0" to "关闭", "30" to "30 分钟", "60" to "60 分钟",
            "90" to "90 分钟", "120" to "120 分钟")),
        DeviceOptionSpec("fall_detect", "跌倒提醒", "检测到跌倒时提醒", listOf(
            "on" to "开启", "off" to "关闭")),
        DeviceOptionSpec("hr_alert", "心率提醒", "静息心率过高时提醒（上限 160 bpm）", listOf(
            "off" to "关闭", "160" to "开启（上限 160 bpm）")),
        DeviceOptionSpec("bo_alert", "血氧提醒", "血氧低于阈值时提醒（94%）", listOf(
            "off" to "关闭", "94" to "开启（低于 94%）")),
        DeviceOptionSpec("password_reset", "设备密码", "恢复为默认密码 0000", emptyList()),
    ),
    "振动" to listOf(
        DeviceOptionSpec("vibration_strength", "振动强度", "设备马达振动强度", listOf(
            "off" to "关闭", "low" to "低", "medium" to "中", "high" to "高")),
        DeviceOptionSpec("vibration_control", "振动控制", "立即测试振动效果", listOf(
            "once" to "振动一次", "continuous" to "持续振动",
            "loop" to "循环振动", "stop" to "停止")),
        DeviceOptionSpec("alarm_vibration", "闹钟振动次数", "闹钟响铃时的振动次数", listOf(
            "0" to "0 次", "1" to "1 次", "2" to "2 次", "3" to "3 次",
            "4" to "4 次", "5" to "5 次", "6" to "6 次")),
        DeviceOptionSpec("vibration_interval", "振动间隔", "振动之间的间隔", listOf(
            "100" to "100 ms", "200" to "200 ms", "300" to "300 ms",
            "400" to "400 ms", "500" to "500 ms", "600" to "600 ms",
            "800" to "800 ms", "1000" to "1000 ms")),
    ),
)

/**
 * 设备更多设置页：显示、提醒与振动选项逐项直接下发到设备，仅列出设备已声明支持的项。
 */
@Composable
fun DeviceExtraSettingsScreen(
    onBack: () -> Unit,
    onBindDevice: () -> Unit = {},
    onNavigate: (String) -> Unit,
) {
    // The locator and the toast function come from composition locals, so this screen works only
    // under providers that set both.
    val locator: ServiceLocator = LocalLocator.current
    val toast = LocalFsToast.current
    val devices by locator.domain.devices.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    // Picks a device by a fallback order: the selected MAC, then the first bound device, then any
    // device. For example, if nothing matches `selectedMac` and the list is `[A UNBOUND, B
    // BOUND]`, B is chosen. The result is null only when the list is empty.
    val record: DeviceRecord? =
        devices.firstOrNull { it.mac == selectedMac }
            ?: devices.firstOrNull { it.state == BindState.BOUND }
            ?: devices.firstOrNull()
    // This is a plain call that is not remembered, so the supported set is read again on each
    // recomposition. It is empty when there is no record.
    val supported: Set<String> = record?.mac?.let { locator.domain.supportedDeviceOptions(it) } ?: emptySet()

    // A non-null `pendingOption` opens the choice dialog for that spec. `showPasswordReset` opens
    // the separate reset confirmation. Both live in plain `remember`, so they reset if the
    // composable leaves the composition.
    var pendingOption by remember { mutableStateOf<DeviceOptionSpec?>(null) }
    var showPasswordReset by remember { mutableStateOf(false) }
    // The effect below is keyed on the latest event, so it runs again only when the event changes.
    // It also runs on entry, but the event already held at that point is not shown.
    val lastEvent by locator.domain.events.collectAsState()
    // Captured once on first composition and used as the baseline that the effect ignores.
    val entryEvent = remember { lastEvent }
    // 设备应答或设置失败时提示
    LaunchedEffect(lastEvent) {
        val event = lastEvent
        // The check is by reference, so only a new event object shows a toast, even if it has the
        // same content as the entry event.
        if (event === entryEvent) return@LaunchedEffect
        // Operation results are shown only for the device on this page and only when they carry a
        // message. Errors are matched by the `deviceOption:` op prefix and are not filtered by
        // MAC.
        if (event is VendorEvent.DeviceOpResult && event.mac == record?.mac && event.message != null) {
            toast(event.message)
        }
        if (event is VendorEvent.Error && event.op.startsWith("deviceOption:")) {
            toast(event.message)
        }
    }

    // The 80 dp bottom spacer keeps the last notice from sitting flush at the bottom edge.
    FsScaffold(
        topBar = null,
        hero = { FsHealthHero("监测 · 设备更多设置", "更多设备设置", "显示、提醒与振动档位实时发送设备，结果以设备显示为准", onBack = onBack) },
        bottomBar = { Spacer(Modifier.height(80.dp)) },
    ) {
        // With no device at all, the page shows only a bind prompt and no options.
        if (record == null) {
            NoticeCard("还没有连接设备。请先在设备页绑定手链。")
            FsButtonGhost("去绑定设备", onBindDevice, modifier = Modifier.fillMaxWidth())
        } else {
            // `when` used as an expression must cover every case, so a new `BindState` value needs
            // a label here before this compiles.
            val bindLabel = when (record.state) {
                BindState.BOUND -> "已连接"
                BindState.BINDING -> "绑定中"
                BindState.DISCONNECTED -> "已断开"
                BindState.UNBINDING -> "解绑中"
                BindState.UNBOUND -> "未绑定"
            }
            // A blank name falls back to the MAC. A null or blank model shows a dash.
            Text(
                "当前设备：${record.name.ifBlank { record.mac }}（型号 ${(record.model ?: "").ifBlank { "—" }}） · $bindLabel",
                style = FsTheme.type.caption,
                color = FsTheme.colors.inkA(0.65f),
            )
            // The checks run in order. A vendor other than `rwfit` stops the page before support
            // is looked at, and an empty support set shows a notice instead of any switches.
            when {
                // 本页只适用于 RWFit 手链
                record.vendor != "rwfit" -> {
                    NoticeCard("本页对齐官方 RWFit 手链设置；当前设备为戒指，请使用「健康与监测 / 其他」。")
                }
                supported.isEmpty() -> {
                    NoticeCard("设备尚未同步这些设置的设备能力；完成握手后自动出现，不展示假开关。")
                    // The reconnect button appears only when the device is not currently bound.
                    if (record.state != BindState.BOUND) FsButtonGhost(
                        "去回连设备", onBindDevice, modifier = Modifier.fillMaxWidth(),
                    )
                }
                else -> {
                    // A group whose options are all unsupported is skipped, label included, so no
                    // empty card is drawn.
                    for ((groupTitle, options) in DEVICE_EXTRA_GROUPS) {
                        // 只列出设备已声明支持的选项
                        val visible = options.filter { it.key in supported }
                        if (visible.isEmpty()) continue
                        FsGroupLabel(groupTitle)
                        MonitorCard {
                            // Dividers go only between rows, never above the first row.
                            visible.forEachIndexed { index, spec ->
                                if (index > 0) DividerLine()
                                Row(
                                    modifier = Modifier.fillMaxWidth()
                                        .clickable {
                                            // The reset entry has an empty choice list, so the
                                            // generic dialog would show no rows. It opens the
                                            // confirmation instead.
                                            if (spec.key == "password_reset") {
                                                showPasswordReset = true
                                            } else {
                                                pendingOption = spec
                                            }
                                        }
                                        .padding(horizontal = FsTheme.space.lg, vertical = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(spec.label, style = FsTheme.type.body, color = FsTheme.colors.ink)
                                        Text(
                                            spec.desc,
                                            style = FsTheme.type.captionXs,
                                            color = FsTheme.colors.inkA(0.45f),
                                        )
                                    }
                                    Text(
                                        "设置",
                                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                        color = FsTheme.colors.brand,
                                    )
                                }
                            }
                        }
                    }
                    NoticeCard("以上开关、档位与提醒均直接发送到设备；结果以设备显示为准，不只在本机显示成功。")
                }
            }
        }
    }

    // Copied to a local `val` so the delegated `var` can be smart-cast to non-null inside the
    // dialog.
    val option = pendingOption
    if (option == null) {
        // not presenting
    } else {
        // The only button cancels. A value is applied by tapping one of the choice rows.
        AlertDialog(
            onDismissRequest = { pendingOption = null },
            confirmButton = {
                TextButton(onClick = { pendingOption = null }) { Text("取消") }
            },
            title = { Text(option.label) },
            text = {
                Column {
                    // Destructures each pair into the value sent and the label shown.
                    for ((choiceValue, choiceTitle) in option.choices) {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable {
                                    // Clears the state first so the dialog closes on tap. If the
                                    // record or its MAC is null, nothing is sent and no message is
                                    // shown. The result comes back only through the event flow.
                                    pendingOption = null
                                    record?.mac?.let { mac ->
                                        locator.domain.setDeviceOption(
                                            mac,
                                            option.key,
                                            choiceValue,
                                        )
                                    }
                                }
                                .padding(vertical = 10.dp),
                        ) {
                            Text(
                                text = choiceTitle,
                                style = FsTheme.type.body,
                                color = FsTheme.colors.ink,
                            )
                        }
                    }
                }
            },
        )
    }

    if (showPasswordReset) {
        // Confirming closes the dialog and sends the `password_reset` key with no choice value.
        // Dismissing or cancelling sends nothing.
        AlertDialog(
            onDismissRequest = { showPasswordReset = false },
            confirmButton = {
                TextButton(onClick = {
                    showPasswordReset = false
                    record?.mac?.let { locator.domain.setDeviceOption(it, "password_reset", "") }
                }) {
                    Text("确认")
                }
            },
            dismissButton = {
                TextButton(onClick = { showPasswordReset = false }) { Text("取消") }
            },
            title = { Text("恢复默认密码") },
            text = { Text("将恢复设备默认密码 0000，确认继续？") },
        )
    }
}
