/*
 * Bottom-sheet composables for the "me" screen that hold no state of their own: every field value,
 * selection and saving flag comes in as a parameter, and every edit goes back out through a
 * callback. The caller must feed each change back in as the matching parameter, or nothing on
 * screen will update. Each sheet wraps FsBottomSheet with the same visible and onClose pair. Each
 * also offers a ghost button that calls onClose, so there are two ways to dismiss it but one
 * handler. Where a saving flag exists, it disables the primary button and changes its label.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsFieldLabel
import com.vellenex.app.core.ui.FsTone

/**
 * 弹层组：
 * - [MeProfileSheet] 个人资料编辑（昵称/性别/年龄）
 * - [MePasswordSheet] 修改密码（三字段实时校验）
 * - [MeRemindSheet] 提醒时间选择
 * - [MeSessionSheet] 登录设备管理（可移除非本机设备）
 */

@Composable
internal fun MeProfileSheet(
    visible: Boolean,
    name: String,
    gender: String,
    age: String,
    saving: Boolean,
    onNameChange: (String) -> Unit,
    onGenderChange: (String) -> Unit,
    onAgeChange: (String) -> Unit,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // visible and onClose go straight to FsBottomSheet, and the cancel button below reuses
    // onClose, so the caller handles dismissal in one place whichever route the user takes.
    FsBottomSheet(visible, onClose, "完善个人资料") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Text(
                "用于方案、设备档案与资料展示。手机号是登录账号，如需更换请联系客服。",
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
            FsFieldLabel("昵称")
            FsField(name, onNameChange, placeholder = "怎么称呼你")
            FsFieldLabel("性别")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // An option is highlighted only when gender equals its label exactly. Any other
                // value, including an empty string, leaves all three unhighlighted. weight(1f)
                // gives each of the three options an equal share of the row.
                listOf("女", "男", "不便透露").forEach { opt ->
                    val sel = gender == opt
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(FsTheme.shape.control))
                            .background(if (sel) FsTheme.colors.brand else FsTheme.colors.brandSoft)
                            .clickable { onGenderChange(opt) }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(opt, color = if (sel) Color.White else FsTheme.colors.brand, style = FsTheme.type.captionXs)
                    }
                }
            }
            FsFieldLabel("年龄")
            // Number keyboard is only an input hint: the placeholder shows a range, but this
            // composable checks nothing, and the text reaches onAgeChange exactly as typed.
            FsField(age, onAgeChange, placeholder = "1-120", keyboardType = KeyboardType.Number)
            // While saving is true the button is disabled and relabelled, so onSave cannot fire
            // again until the caller clears saving.
            FsButtonPrimary(
                if (saving) "保存中…" else "保存资料",
                onSave,
                enabled = !saving,
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.xs),
            )
            FsButtonGhost("取消", onClose, modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
internal fun MePasswordSheet(
    visible: Boolean,
    oldPwd: String,
    newPwd: String,
    confirmPwd: String,
    saving: Boolean,
    onOldChange: (String) -> Unit,
    onNewChange: (String) -> Unit,
    onConfirmChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onClose: () -> Unit,
) {
    FsBottomSheet(visible, onClose, "修改密码") {
        // 实时校验：旧密码必填、新密码 ≥8 位且≠旧密码、确认一致
        val newTooShort = newPwd.isNotEmpty() && newPwd.length < 8
        val sameAsOld = newPwd.isNotEmpty() && newPwd == oldPwd
        // mismatch waits until the confirm field has content, so the user is not warned before
        // they start typing the confirmation.
        val mismatch = confirmPwd.isNotEmpty() && newPwd != confirmPwd
        // Gating is checked separately from the hint flags. For example, newPwd "pass1234" with
        // confirmPwd "" raises no hint, yet canSubmit is false because the two differ. An empty
        // oldPwd likewise blocks submit without showing any hint.
        val canSubmit = oldPwd.isNotEmpty() && newPwd.length >= 8 && !sameAsOld && newPwd == confirmPwd
        // Only the first true case is shown, so the length hint outranks the others. With newPwd
        // "abc" and confirmPwd "abd", both newTooShort and mismatch hold, but only the too-short
        // hint appears.
        val hint = when {
            newTooShort -> "新密码至少 8 位"
            sameAsOld -> "新密码不能与当前密码相同"
            mismatch -> "两次输入的新密码不一致"
            else -> null
        }
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Text(
                "建议每 90 天更换。修改成功后请使用新密码登录；如怀疑账号泄露，请同时退出其他设备。",
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
            FsFieldLabel("当前密码")
            FsField(oldPwd, onOldChange, password = true, placeholder = "请输入当前密码")
            FsFieldLabel("新密码")
            FsField(newPwd, onNewChange, password = true, placeholder = "至少 8 位，建议含字母与数字")
            FsFieldLabel("确认新密码")
            FsField(confirmPwd, onConfirmChange, password = true, placeholder = "再次输入新密码")
            if (hint != null) {
                Text(hint, color = FsTheme.colors.risk, style = FsTheme.type.captionXs)
            }
            FsButtonPrimary(
                if (saving) "提交中…" else "确认修改",
                onSubmit,
                enabled = canSubmit && !saving,
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.xs),
            )
            FsButtonGhost("取消", onClose, modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
internal fun MeRemindSheet(
    visible: Boolean,
    remindTime: String,
    onSelect: (String) -> Unit,
    onClose: () -> Unit,
) {
    FsBottomSheet(visible, onClose, "提醒时间") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Text(
                "仅用于任务与服务提醒；静默期（22:00 – 次日 07:00）内不推送。",
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
            // Times are matched as literal strings. If remindTime holds a value that is not in
            // this list and is not the opt-out value, no row shows as selected.
            val times = listOf("20:30", "21:00", "21:30", "22:00")
            times.forEach { t ->
                val sel = remindTime == t
                SheetOptionRow("每晚 $t", sel) { onSelect(t) }
            }
            // Opting out goes through the same onSelect channel, using this literal string as the
            // stored remindTime value instead of a separate flag.
            SheetOptionRow("不提醒", remindTime == "不提醒") { onSelect("不提醒") }
        }
    }
}

@Composable
internal fun MeSessionSheet(
    visible: Boolean,
    sessions: List<LoginSession>,
    onRemove: (LoginSession) -> Unit,
    onClose: () -> Unit,
) {
    FsBottomSheet(visible, onClose, "登录设备管理") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            // One card per session, in the order the list is given. An empty list renders only the
            // note and the close button.
            sessions.forEach { s ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(FsTheme.colors.card)
                        .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                        .padding(FsTheme.space.md),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(s.name, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                            // The chip marks the entry whose current flag is true. Nothing here
                            // stops more than one entry from carrying it.
                            if (s.current) FsChip("本机", FsTone.Jade, selected = true)
                        }
                        // city and lastAt are shown exactly as supplied, with no formatting
                        // applied here.
                        Text("${s.city} · 最近登录 ${s.lastAt}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 2.dp))
                    }
                    // The remove action is left out for the current session, which matches the
                    // note below that directs users to log out instead. onRemove receives the
                    // whole LoginSession object.
                    if (!s.current) {
                        Text("移除", color = FsTheme.colors.risk, style = FsTheme.type.captionXs,
                            modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).clickable { onRemove(s) }.padding(horizontal = 12.dp, vertical = 8.dp))
                    }
                }
            }
            Text(
                "当前仅展示本机登录记录；其他设备的登录记录由系统登录记录返回后列出，接入前不展示。移除后该设备需重新登录；本机请使用「退出登录」。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
            FsButtonGhost("关闭", onClose, modifier = Modifier.fillMaxWidth())
        }
    }
}
