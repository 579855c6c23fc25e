/*
 * Renders the device-functions page for one bound watch, with tabs for alarms, contacts with SOS,
 * health reminders, and a More tab for the body profile, find-device, reminders and notification
 * channels. It first works out the target device from the domain's device list and selected MAC.
 * Whenever the tab or the device changes, it asks the device for that tab's data. Replies come
 * back later as vendor events, which are filtered by MAC and copied into local state that the tab
 * composables display. Writes go straight to the domain with the MAC, while three dialogs
 * (profile, add contact, alarm repeat) hold drafts in local state until confirmed.
 */
package com.vellenex.app.ui.health

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.AlarmItem
import com.vellenex.app.ble.ContactItem
import com.vellenex.app.ble.HealthRemindItem
import com.vellenex.app.ble.NotifyChannel
import com.vellenex.app.ble.ReminderItem
import com.vellenex.app.ble.UserProfile
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.BodyProfileStore
import java.time.Instant

/**
 * 「设备功能」页。
 * 四个 Tab：闹钟 / 联系人+SOS / 健康提醒 / 更多。
 */

@Composable
fun DeviceManageScreen(onBack: () -> Unit, onSwitch: () -> Unit = {}, onNavigate: (String) -> Unit) {
    val locator = LocalLocator.current
    val devices by locator.domain.devices.collectAsState()
    val events by locator.domain.events.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    // The selected MAC wins only if that device is BOUND. Otherwise the BOUND device with the
    // latest lastSyncAt is taken, and a null lastSyncAt counts as EPOCH, so it loses to any synced
    // device. With no bound device, dev and mac are both null.
    val dev = devices.firstOrNull { it.mac == selectedMac && it.state == BindState.BOUND }
        ?: devices.filter { it.state == BindState.BOUND }
            .maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
    // Every read, write and event filter below keys off this value. A null mac turns the read
    // effect and all device actions into no-ops.
    val mac = dev?.mac
    val toast = LocalFsToast.current
    val ctx = LocalContext.current

    // 基础资料未补齐→默认落到「更多」。
    val needProfile = remember { !BodyProfileStore.isComplete(ctx) }
    // needProfile is remembered, so it is checked only on first composition. Filling in the
    // profile later does not move the user off More until the screen is recreated. tab holds the
    // ManageTab key, not the enum, because the tabs, the read effect and the tab switch all
    // compare keys.
    var tab by remember { mutableStateOf((if (needProfile) ManageTab.More else ManageTab.Alarm).key) }

    // These lists start empty and are filled only by the matching vendor events. A tab shows
    // nothing until the device answers its read.
    var alarms by remember { mutableStateOf(emptyList<AlarmItem>()) }
    var contacts by remember { mutableStateOf(emptyList<ContactItem>()) }
    var reminds by remember { mutableStateOf(emptyList<HealthRemindItem>()) }
    var reminders by remember { mutableStateOf(emptyList<ReminderItem>()) }
    var channels by remember { mutableStateOf(emptyList<NotifyChannel>()) }
    // sosCur is the device's current SOS call count, while sosDraft is the user's unsaved edit.
    // Every SosCallTimesReceived event resets both to the device value.
    var sosCur by remember { mutableStateOf<Int?>(null) }
    var sosRange by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    var sosDraft by remember { mutableStateOf<Int?>(null) }
    // findingFlag holds the raw find-device state string and is passed on unchanged as the More
    // tab's label.
    var findingFlag by remember { mutableStateOf<String?>(null) }
    var showAddContact by remember { mutableStateOf(false) }
    var pContactName by remember { mutableStateOf("") }
    var pContactPhone by remember { mutableStateOf("") }
    var pAlarm by remember { mutableStateOf<Pair<Int, Int>?>(null) } // 待设置的时分
    // This is the alarm repeat-days draft, one character per day; all '1' is the "every day"
    // default. Each time a new time is picked it is reset to all '1'.
    var pAlarmDays by remember { mutableStateOf("1111111") }
    // 身体档案（SP `user_profile`）。
    val profilePrefs = remember { ctx.getSharedPreferences("user_profile", Context.MODE_PRIVATE) }
    // The profile is read from SharedPreferences once per composition lifetime. A sex of -1 and
    // sizes of 0 mean "not set", and the profile editor shows those sizes as empty fields.
    var profile by remember {
        mutableStateOf(
            UserProfile(
                profilePrefs.getInt("sex", -1),
                profilePrefs.getInt("height", 0),
                profilePrefs.getInt("weight", 0),
                profilePrefs.getInt("age", 0),
            ),
        )
    }
    var showProfile by remember { mutableStateOf(false) }
    var pSex by remember { mutableStateOf(-1) }
    var pHeight by remember { mutableStateOf("") }
    var pWeight by remember { mutableStateOf("") }
    var pAge by remember { mutableStateOf("") }

    // The effect restarts each time the latest event changes and handles just that one event.
    // Events for other MACs are ignored, so a late reply from a device the user has switched away
    // from cannot overwrite the lists.
    LaunchedEffect(events) {
        val e = events ?: return@LaunchedEffect
        when (e) {
            is VendorEvent.AlarmsReceived -> if (e.mac == mac) alarms = e.alarms
            is VendorEvent.ContactsReceived -> if (e.mac == mac) contacts = e.contacts
            is VendorEvent.HealthRemindsReceived -> if (e.mac == mac) reminds = e.reminds
            is VendorEvent.RemindersReceived -> if (e.mac == mac) reminders = e.reminders
            is VendorEvent.NotifyChannelsReceived -> if (e.mac == mac) channels = e.channels
            is VendorEvent.SosCallTimesReceived -> if (e.mac == mac) {
                // The draft is reset together with the current value, so a fresh read throws away
                // any unsaved edit to the SOS count.
                sosCur = e.times; sosRange = e.minTimes to e.maxTimes; sosDraft = e.times
            }
            is VendorEvent.FindDeviceState -> if (e.mac == mac) findingFlag = e.state
            is VendorEvent.DeviceOpResult -> if (e.mac == mac) e.message?.let { toast(it) }
            is VendorEvent.Error -> if (e.op in setOf("alarm", "contact", "healthRemind", "notify")) toast(e.message)
            else -> {}
        }
    }
    // 进入/切换 Tab：读对应清单。
    LaunchedEffect(mac, tab) {
        // The effect is keyed on mac and tab, so it runs on entering the screen, on each tab
        // switch, and when the resolved device changes.
        val m = mac ?: return@LaunchedEffect
        when (tab) {
            ManageTab.Alarm.key -> locator.domain.readAlarms(m)
            ManageTab.Contact.key -> {
                locator.domain.readContacts(m)
                // The SOS count is read only when the device reports support, so the count stays
                // null and its control stays hidden otherwise.
                if (locator.domain.supportsSosCallTimes(m)) locator.domain.readSosCallTimes(m)
            }
            ManageTab.Remind.key -> locator.domain.readHealthReminds(m)
            ManageTab.More.key -> {
                // Reminders are read only if the device lists at least one supported reminder
                // type. Notify settings are read only if notification settings are supported.
                if (locator.domain.supportedReminders(m).isNotEmpty()) locator.domain.readReminders(m)
                if (locator.domain.supportsNotifySettings(m)) locator.domain.readNotifySettings(m)
            }
        }
    }

    FsScaffold(
        header = {
            FsHealthHero(
                "监测 · 设备功能", "设备功能",
                "闹钟 / 联系人 / 健康提醒 / 更多，全部读写设备端",
                onBack,
                trailing = {
                    FsStatusChip(if (dev != null) "已连接" else "未连接", if (dev != null) FsTone.Jade else FsTone.Gold)
                },
            )
        },
    ) {
        // 设备摘要 + 切换入口
        FsSectionCard {
            // The weighted Column takes the free width, which pushes the switch button to the
            // right edge. A blank device name falls back to the "no device" text.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        dev?.name?.ifBlank { null } ?: "未连接设备",
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                    )
                    Text(
                        if (dev != null) "已连接 · 设置直接写入设备" else "未连接 · 请先回连设备",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                }
                Spacer(Modifier.width(FsTheme.space.sm))
                FsButtonGhost("切换 / 连接", onSwitch)
            }
        }

        // Selecting a tab changes tab, which also restarts the read effect above for the new tab.
        FsSegmentedTabs(ManageTab.entries.map { it.key to it.label }, tab, { tab = it })
        Spacer(Modifier.height(FsTheme.space.md))

        // Any key other than Alarm, Contact or Remind falls through to MoreTab.
        when (tab) {
            ManageTab.Alarm.key -> AlarmTab(
                connected = dev != null,
                supported = locator.domain.supportsAlarm(mac.orEmpty()),
                alarms = alarms,
                onOpenDevices = onSwitch,
                onAdd = {
                    mac ?: return@AlarmTab
                    // 选时间后弹星期（每日=全选），再下发
                    android.app.TimePickerDialog(ctx, { _, h, min ->
                        pAlarmDays = "1111111"; pAlarm = h to min
                    }, 8, 0, true).show()
                },
                onDelete = { idx -> mac?.let { locator.domain.deleteAlarm(it, idx) } },
                onRefresh = { mac?.let { locator.domain.readAlarms(it) } },
            )

            // Deletes and SOS toggles send the contact's id, name, phone and SOS flag. A toggle
            // sends the flipped flag, for example sos=true is sent as false.
            ManageTab.Contact.key -> ContactTab(
                isConnected = dev != null,
                supportsContacts = locator.domain.supportsContacts(mac.orEmpty()),
                contacts = contacts,
                sosCount = sosCur,
                sosRange = sosRange,
                defaultSosCount = sosDraft,
                showSosCount = locator.domain.supportsSosCallTimes(mac.orEmpty()),
                onOpenDevices = onSwitch,
                onSosDraft = { sosDraft = it },
                onSaveSos = { n -> mac?.let { locator.domain.setSosCallTimes(it, n) } },
                onAdd = { showAddContact = true },
                onDelete = { c -> mac?.let { locator.domain.deleteContact(it, c.id, c.name, c.phone, c.sos) } },
                onToggleSos = { c -> mac?.let { locator.domain.setContactSos(it, c.id, c.name, c.phone, !c.sos) } },
                onRefresh = { mac?.let { locator.domain.readContacts(it) } },
            )

            ManageTab.Remind.key -> RemindTab(
                isConnected = dev != null,
                isSupported = locator.domain.supportsHealthRemind(mac.orEmpty()),
                reminds = reminds,
                onOpenDevices = onSwitch,
                onToggle = { r, on -> mac?.let { locator.domain.setHealthRemind(it, r.typeCode, on) } },
                onRefresh = { mac?.let { locator.domain.readHealthReminds(it) } },
            )

            else -> MoreTab(
                connected = dev != null,
                dev = dev,
                profile = profile,
                onProfile = {
                    pSex = profile.sex
                    pHeight = profile.heightCm.takeIf { it > 0 }?.toString().orEmpty()
                    pWeight = profile.weightKg.takeIf { it > 0 }?.toString().orEmpty()
                    pAge = profile.age.takeIf { it > 0 }?.toString().orEmpty()
                    showProfile = true
                },
                findLabel = findingFlag,
                reminders = reminders,
                supportedReminders = locator.domain.supportedReminders(mac.orEmpty()),
                channels = channels,
                supportsChannels = locator.domain.supportsNotifySettings(mac.orEmpty()),
                onSwitch = onSwitch,
                onFind = { mac?.let { locator.domain.findDevice(it) } },
                onToggleReminder = { m, on -> mac?.let { locator.domain.setReminderOpen(it, m, on) } },
                onToggleChannel = { c, on -> mac?.let { locator.domain.setNotifyChannel(it, c, on) } },
            )
        }
    }

    // ===== 身体档案 弹窗（性别/身高/体重/年龄）=====
    if (showProfile) {
        // Save updates the in-memory profile and queues an asynchronous prefs write with apply().
        // It sends to the device only when a MAC is present; otherwise the data stays local until
        // saved again while connected.
        DeviceManageProfileDialog(
            draftSex = pSex,
            draftHeight = pHeight,
            draftWeight = pWeight,
            draftAge = pAge,
            onSexChange = { pSex = it },
            onHeightChange = { pHeight = it },
            onWeightChange = { pWeight = it },
            onAgeChange = { pAge = it },
            toast = toast,
            onSave = { p ->
                profile = p
                profilePrefs.edit().putInt("sex", p.sex).putInt("height", p.heightCm)
                    .putInt("weight", p.weightKg).putInt("age", p.age).apply()
                if (mac != null) { locator.domain.setUserProfile(mac, p); toast("身体档案已写入设备") }
                else toast("已保存本机资料；连接设备后再次保存才会发送")
                showProfile = false
            },
            onDismiss = { showProfile = false },
        )
    }

    // ===== 联系人 新增弹窗（姓名+号码）=====
    if (showAddContact) {
        // Confirm always clears both fields and closes the dialog, even when nothing is sent
        // because of a missing MAC or a blank field. Dismiss closes without clearing, so the typed
        // text returns when the dialog reopens.
        DeviceManageContactDialog(
            name = pContactName,
            phone = pContactPhone,
            onNameChange = { pContactName = it },
            onPhoneChange = { pContactPhone = it },
            onConfirm = {
                if (mac != null && pContactName.isNotBlank() && pContactPhone.isNotBlank()) {
                    // Name and phone are trimmed before sending, so " Ann " is sent as "Ann".
                    // Whitespace-only input never reaches this call because of the isNotBlank
                    // checks.
                    locator.domain.addContact(mac, pContactName.trim(), pContactPhone.trim())
                }
                pContactName = ""; pContactPhone = ""; showAddContact = false
            },
            onDismiss = { showAddContact = false },
        )
    }

    // ===== 闹钟 重复星期弹窗（每日=全选）=====
    pAlarm?.let { (h, m) ->
        DeviceManageAlarmRepeatDialog(
            alarmHour = h,
            alarmMinute = m,
            repeat = pAlarmDays,
            onRepeatChange = { pAlarmDays = it },
            onConfirm = {
                if (mac != null) locator.domain.addAlarm(mac, h, m, pAlarmDays)
                pAlarm = null
            },
            onDismiss = { pAlarm = null },
        )
    }
}
