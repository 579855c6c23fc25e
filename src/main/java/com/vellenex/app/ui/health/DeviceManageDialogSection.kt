/*
 * Renders three device-management dialogs: a personal profile form, an emergency contact form and
 * an alarm repeat-day picker. Each dialog keeps no state of its own. It draws the draft values it
 * is given and reports every edit through a callback, so the caller must store those edits and
 * pass them back in for the change to show. Only the profile dialog checks its input, turning text
 * drafts into a clamped UserProfile before onSave. The alarm dialog works on a string with one
 * position per weekday.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.ble.UserProfile
import com.vellenex.app.core.design.FsTheme

/**
 * Confirm either shows a toast or calls onSave, never both. The dialog stays open either way; only
 * onDismiss is wired to closing.
 */
@Composable
internal fun DeviceManageProfileDialog(
    draftSex: Int, draftHeight: String, draftWeight: String, draftAge: String,
    onSexChange: (Int) -> Unit, onHeightChange: (String) -> Unit,
    onWeightChange: (String) -> Unit, onAgeChange: (String) -> Unit,
    toast: (String) -> Unit,
    onSave: (UserProfile) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val h = draftHeight.toIntOrNull(); val w = draftWeight.toIntOrNull(); val a = draftAge.toIntOrNull()
                when {
                    // Any value other than 0 or 1, such as an unselected -1, blocks saving. This
                    // check runs first, so its message wins when the numbers are also bad.
                    draftSex != 0 && draftSex != 1 -> toast("请选择性别")
                    // toIntOrNull gives null for a blank field, so an empty entry blocks saving.
                    // Numbers that parse are clamped, not rejected: height 90 is saved as 100 and
                    // age 150 as 120.
                    h == null || w == null || a == null -> toast("请填写有效的身高 / 体重 / 年龄")
                    else -> onSave(UserProfile(draftSex, h.coerceIn(100, 250), w.coerceIn(20, 300), a.coerceIn(5, 120)))
                }
            }) { Text("保存") }
        },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
        title = { Text("个人档案") },
        text = {
            Column {
                Text("性别", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Value 1 (男) is listed before 0 (女). A tap only reports the value; the
                    // highlight moves once the caller passes it back as draftSex.
                    listOf(1 to "男", 0 to "女").forEach { (v, label) ->
                        val sel = draftSex == v
                        Box(
                            Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                                .background(if (sel) FsTheme.colors.brandSoft else FsTheme.colors.controlBg)
                                .clickable { onSexChange(v) }.padding(vertical = 10.dp),
                            contentAlignment = Alignment.Center,
                        ) { Text(label, style = FsTheme.type.bodySm, color = if (sel) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.65f)) }
                    }
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                // The filter keeps only digits and take(3) caps the length, so typing "1a75cm0"
                // leaves "175". Three digits top out at 999, so parsing cannot overflow Int, and
                // range limits are left to the clamping on save.
                OutlinedTextField(
                    draftHeight,
                    { onHeightChange(it.filter(Char::isDigit).take(3)) },
                    label = { Text("身高 cm（100–250）") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                OutlinedTextField(
                    draftWeight,
                    { onWeightChange(it.filter(Char::isDigit).take(3)) },
                    label = { Text("体重 kg（20–300）") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                OutlinedTextField(
                    draftAge,
                    { onAgeChange(it.filter(Char::isDigit).take(3)) },
                    label = { Text("年龄（5–120）") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                Text(
                    "档案用于设备端热量与距离计算；保存后立即写入设备，重连后自动补发。",
                    style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        },
    )
}

/**
 * Name and phone pass through unfiltered and unchecked. onConfirm takes no arguments, so the
 * caller reads the values it already holds.
 */
@Composable
internal fun DeviceManageContactDialog(
    name: String, phone: String,
    onNameChange: (String) -> Unit, onPhoneChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onConfirm) { Text("确定") } },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
        title = { Text("紧急联系人") },
        text = {
            Column {
                OutlinedTextField(name, { onNameChange(it) }, label = { Text("姓名") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(FsTheme.space.sm))
                OutlinedTextField(phone, { onPhoneChange(it) }, label = { Text("手机号") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
        },
    )
}

/**
 * Position i of repeat corresponds to week[i], index 0 to 6.
 */
@Composable
internal fun DeviceManageAlarmRepeatDialog(
    alarmHour: Int, alarmMinute: Int, repeat: String,
    onRepeatChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // One char per weekday (Monday first); '1' marks an active day.
    val week = listOf("一", "二", "三", "四", "五", "六", "日")
    // Confirm is disabled while no position is '1', the same test that picks the hint text below.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm, enabled = repeat.contains('1')) { Text("写入设备") } },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
        title = { Text("%02d:%02d · 重复日".format(alarmHour, alarmMinute)) },
        text = {
            Column {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // getOrNull treats any index past the end of repeat as off instead of
                    // throwing.
                    week.forEachIndexed { i, label ->
                        val on = repeat.getOrNull(i) == '1'
                        Box(
                            Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                                .background(if (on) FsTheme.colors.brandSoft else FsTheme.colors.controlBg)
                                .clickable {
                                    // Only position i changes, and the change is made in a copy.
                                    // For example, repeat "1111100" with a tap on 六 (i = 5)
                                    // becomes "1111110".
                                    val arr = repeat.toCharArray(); arr[i] = if (on) '0' else '1'
                                    onRepeatChange(String(arr))
                                }
                                .padding(vertical = 10.dp),
                            contentAlignment = Alignment.Center,
                        ) { Text(label, style = FsTheme.type.bodySm, color = if (on) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.65f)) }
                    }
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A preset replaces the whole string rather than merging with the current
                    // days, so choosing 工作日 clears any weekend days.
                    listOf("每天" to "1111111", "工作日" to "1111100", "周末" to "0000011").forEach { (label, pattern) ->
                        Text(
                            label,
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.brandDark,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(FsTheme.colors.brandTint)
                                .clickable { onRepeatChange(pattern) }
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                        )
                    }
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                // The summary comes from repeatLabel and is shown only when at least one day is
                // on; otherwise the hint explains why writing is disabled.
                Text(
                    if (repeat.contains('1')) "已选：" + repeatLabel(repeat) else "至少选择一天后才能写入设备",
                    style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
        },
    )
}
