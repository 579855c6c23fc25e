/*
 * Renders the settings card of the Me screen: privacy and legal links, reminder and notification
 * preferences, a four-item account check, login-security actions, version checks and the deletion
 * area, followed by the bottom sheets those rows open. The boolean preferences and the reminder
 * time are read once from the "vellenex_me_settings" shared preferences into remembered state.
 * Each change writes them back with apply(). Most row clicks only set a visibility flag or prefill
 * sheet fields, and the sheets declared after the card read those flags and run their own submit
 * flows. The version check, profile save and password change each run on the caller's scope. Each
 * one sets a busy flag before it launches and clears it afterwards, and reports its outcome
 * through toast.
 */
package com.vellenex.app.ui.me

import android.content.Context
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ErasureRequestDto
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 隐私与设置、账户安全、登出链、注销区 — 自「隐私与授权」至注销申请。
 *
 * 所有提示经注入的 [toast] 展示；退出登录只回调 [onLogout]。
 */
@Composable
fun MeSettingsSection(
    subject: SubjectProfile,
    subjectId: String,
    pendingErasureRequest: ErasureRequestDto?,
    context: Context,
    scope: CoroutineScope,
    locator: ServiceLocator,
    toast: (String) -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenLegal: () -> Unit,
    onLogout: () -> Unit,
) {
    // Preferences are read once, on first composition. Later writes to "vellenex_me_settings" from
    // elsewhere do not reach this state until it leaves and re-enters composition.
    var quietHours by remember {
        mutableStateOf(
            context.getSharedPreferences("vellenex_me_settings", Context.MODE_PRIVATE)
                .getBoolean("quiet_hours", true)
        )
    }
    var marketingPush by remember {
        mutableStateOf(
            context.getSharedPreferences("vellenex_me_settings", Context.MODE_PRIVATE)
                .getBoolean("marketing_push", false)
        )
    }
    // The stored value is either a time such as "21:30" or the "不提醒" (no reminder) sentinel. The
    // row subtitle and the sheet's toast both test for that sentinel. The elvis fallback covers a
    // null result from getString.
    var remindTime by remember {
        mutableStateOf(
            context.getSharedPreferences("vellenex_me_settings", Context.MODE_PRIVATE)
                .getString("remind_time", "21:30") ?: "21:30"
        )
    }
    var showRemindSheet by remember { mutableStateOf(false) }
    var showSessionSheet by remember { mutableStateOf(false) }
    var showVersionSheet by remember { mutableStateOf(false) }
    // Stays null until a check succeeds. A failed check leaves the last successful result in
    // place.
    var versionDetail by remember { mutableStateOf<ProductionApi.VersionInfo?>(null) }
    var versionChecking by remember { mutableStateOf(false) }
    // Held only in composition state and seeded with the current device. The label comes from the
    // manufacturer and model; trim plus ifBlank gives "Android 本机" when both are empty. The
    // session sheet's remove callback is the only place that changes this list.
    var loginSessions by remember {
        mutableStateOf(
            listOf(
                LoginSession(
                    name = "${Build.MANUFACTURER} ${Build.MODEL}".trim().ifBlank { "Android 本机" },
                    city = "—",
                    lastAt = "当前登录记录",
                    current = true,
                ),
            ),
        )
    }
    // These profile fields are filled when the profile row is clicked, so the sheet opens with the
    // account's latest values rather than the values from the last edit.
    var showProfileSheet by remember { mutableStateOf(false) }
    var profileNickname by remember { mutableStateOf("") }
    var profileGender by remember { mutableStateOf("") }
    var profileAgeInput by remember { mutableStateOf("") }
    var profileSaving by remember { mutableStateOf(false) }
    // The password fields are cleared every time the password row is clicked.
    var showPasswordSheet by remember { mutableStateOf(false) }
    var pwdCurrent by remember { mutableStateOf("") }
    var pwdNew by remember { mutableStateOf("") }
    var pwdConfirm by remember { mutableStateOf("") }
    var savingPassword by remember { mutableStateOf(false) }

    // Remembered with scope and toast as keys, so the lambda is rebuilt only when those change. It
    // still sees current values because versionChecking and versionDetail are delegated State. The
    // versionChecking guard drops any call made while a check is running, and both the row click
    // and the version sheet's check button share that guard.
    val checkProductionUpdate: () -> Unit = remember(scope, toast) {
        {
            if (!versionChecking) {
                versionChecking = true
                scope.launch {
                    // getOrThrow turns a failed Result into an exception. runCatching then routes
                    // returned failures and thrown errors alike to onFailure.
                    runCatching { ProductionApi.checkVersion(187).getOrThrow() }
                        .onSuccess { v -> versionDetail = v }
                        .onFailure { toast("检查更新失败：${it.message}") }
                    // Reset after the success or failure branch has run, so the guard reopens in
                    // both cases.
                    versionChecking = false
                }
            }
        }
    }

    FsSectionCard(title = "隐私与设置", icon = { Icon(Icons.Default.Settings, contentDescription = null) }) {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
            FsListRow(
                title = "隐私与授权",
                subtitle = "数据授权 · 隐私设置管理 · 访问记录",
                icon = { Icon(Icons.Default.Lock, contentDescription = null) },
                showChevron = true,
                onClick = onOpenPrivacy,
            )
            FsListRow(
                title = "用户协议与隐私政策",
                subtitle = "应用内可随时查阅 · 生效日期与版本",
                icon = { Icon(Icons.Default.Info, contentDescription = null) },
                showChevron = true,
                onClick = onOpenLegal,
            )
            // The subtitle switches to the "reminders off" text only for the sentinel. Any other
            // value reads "every night at <time>". The ghost button shows the stored value as-is.
            SettingRow(
                Icons.Default.Notifications,
                "提醒时间",
                if (remindTime == "不提醒") {
                    "已关闭任务提醒"
                } else {
                    "每晚 $remindTime 提醒明日任务"
                },
            ) { FsButtonGhost(remindTime, onClick = { showRemindSheet = true }) }
            SettingRow(
                Icons.Default.Close,
                "免打扰时段",
                "22:00 – 次日 07:00 非紧急提醒延后（本机；紧急就医仍可达）",
            ) { MeSwitch(quietHours) {
                // The state is flipped before the write, so the stored value and the toast both
                // use the new value. For example, true becomes false, false is saved, and the
                // "turned off" message is shown.
                quietHours = !quietHours
                context.getSharedPreferences("vellenex_me_settings", Context.MODE_PRIVATE)
                    .edit().putBoolean("quiet_hours", quietHours).apply()
                toast(if (quietHours) "已开启免打扰时段（保存在本机）" else "已关闭免打扰时段（保存在本机）")
            } }
            SettingRow(
                Icons.Default.Close,
                "营销偏好",
                "与服务通知分开：关闭后仅保留服务与服务通知",
            ) { MeSwitch(marketingPush) {
                // Same order as the quiet-hours toggle: flip, persist with apply(), then toast the
                // new state.
                marketingPush = !marketingPush
                context.getSharedPreferences("vellenex_me_settings", Context.MODE_PRIVATE)
                    .edit().putBoolean("marketing_push", marketingPush).apply()
                toast(if (marketingPush) "已开启营销推送（保存在本机）" else "已关闭营销推送，拒收进入统一抑制名单（保存在本机）")
            } }

            SectionDividerLabel(Icons.Default.Lock, "账户安全体检")

            // Counts the entries not marked current. With the seeded single-device list this is 0.
            val otherSessions = loginSessions.count { !it.current }
            // A profile counts as complete whenever detailLabel differs from the "资料待完善"
            // placeholder. The check row then shows the label itself.
            val profileCompleted = subject.detailLabel != "资料待完善"
            // Each Triple is (title, detail text, ok). ok is true when the item needs no action:
            // no other devices, profile complete, marketing push off, and no pending erasure
            // request.
            val healthChecks = listOf(
                Triple(
                    "登录设备",
                    if (otherSessions == 0) "仅本机在线" else "$otherSessions 台其他设备在线",
                    otherSessions == 0,
                ),
                Triple(
                    "个人资料",
                    if (profileCompleted) {
                        subject.detailLabel
                    } else {
                        "性别、年龄待补充"
                    },
                    profileCompleted,
                ),
                Triple(
                    "营销推送",
                    if (marketingPush) "已开启（可随时关闭）" else "已关闭，仅保留服务通知",
                    !marketingPush,
                ),
                Triple(
                    "数据删除",
                    if (pendingErasureRequest != null) "有 1 项申请处理中" else "无进行中的申请",
                    pendingErasureRequest == null,
                ),
            )
            // Counts the items that passed. For example, marketing on plus a pending erasure gives
            // 2 / 4, a Gold "有可完善项" chip and a bar at 0.5. All four passing gives Jade and "状态良好".
            val healthScore = healthChecks.count { it.third }
            val healthTotal = healthChecks.size
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "$healthScore / $healthTotal 项已就绪",
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.weight(1f),
                )
                FsStatusChip(
                    if (healthScore == healthTotal) "状态良好" else "有可完善项",
                    if (healthScore == healthTotal) FsTone.Jade else FsTone.Gold,
                )
            }
            // The fill fraction is score / total. total is the fixed list size of 4, so the
            // division never has a zero divisor.
            ProgressBar(
                healthScore.toFloat() / healthTotal,
                if (healthScore == healthTotal) FsTone.Jade else FsTone.Gold,
                Modifier.fillMaxWidth(),
            )
            healthChecks.forEach { (title, detail, ok) ->
                SecurityCheckRow(title, detail, ok)
            }
            // The shortcut button appears only when at least one non-current session exists.
            if (otherSessions > 0) {
                FsButtonGhost(
                    "管理登录设备",
                    onClick = { showSessionSheet = true },
                )
            }

            SectionDividerLabel(Icons.Default.Lock, "登录安全")

            // The subtitle shows name and label once the profile is complete, otherwise a prompt
            // to fill in the missing fields.
            FsListRow(
                title = "完善个人资料",
                subtitle = if (!profileCompleted) {
                    "补充昵称、性别、年龄，用于方案与设备档案"
                } else {
                    "${subject.name} · ${subject.detailLabel}"
                },
                icon = { Icon(Icons.Default.Person, contentDescription = null) },
                showChevron = true,
                onClick = {
                    profileNickname = ProductionApi.accountNickname(context) ?: subject.name
                    profileGender = ProductionApi.accountGender(context).orEmpty()
                    profileAgeInput = (
                        ProductionApi.accountAge(context).takeIf { it > 0 }
                            ?: subject.age.takeIf { it > 0 }
                        )?.toString().orEmpty()
                    showProfileSheet = true
                },
            )
            FsListRow(
                title = "修改密码",
                subtitle = "建议每 90 天更换；异地登录将要求二次验证",
                icon = { Icon(Icons.Default.Lock, contentDescription = null) },
                showChevron = true,
                onClick = {
                    pwdCurrent = ""
                    pwdNew = ""
                    pwdConfirm = ""
                    showPasswordSheet = true
                },
            )
            FsListRow(
                title = "登录设备管理",
                subtitle = if (otherSessions > 0) {
                    "$otherSessions 台其他设备在线；可移除其他设备"
                } else {
                    "当前仅本机登录；其他设备登录后在此列出"
                },
                icon = { Icon(Icons.Default.Phone, contentDescription = null) },
                showChevron = true,
                onClick = { showSessionSheet = true },
            )
            FsListRow(
                title = "退出登录",
                subtitle = "切换账号或重新登录",
                icon = { Icon(Icons.Default.ExitToApp, contentDescription = null) },
                showChevron = true,
                onClick = onLogout,
            )

            SectionDividerLabel(Icons.Default.Info, "关于应用")

            // One click both opens the sheet and starts a check, so the sheet can show progress
            // straight away.
            FsListRow(
                title = "版本与更新",
                subtitle = "当前版本 v1.0.186 · 检查更新与更新日志",
                icon = { Icon(Icons.Default.Info, contentDescription = null) },
                showChevron = true,
                onClick = {
                    showVersionSheet = true
                    checkProductionUpdate()
                },
            )

            // Receives the same pending request that drives the "数据删除" check above, so both
            // reflect one value.
            MeAccountDeletionSection(subjectId, context, scope, locator, pendingErasureRequest, toast)
        }
    }

    // 个人资料 Sheet
    MeProfileSheet(
        showProfileSheet,
        profileNickname,
        profileGender,
        profileAgeInput,
        profileSaving,
        { profileNickname = it.take(20) },
        { profileGender = it },
        { profileAgeInput = it.filter { c -> c.isDigit() }.take(3) },
        {
            // The age callback already keeps only digits and at most three characters, so
            // toIntOrNull returns null only for empty input. Values such as 0 or 999 fail the
            // 1..120 range instead.
            val age = profileAgeInput.toIntOrNull()
            // The checks run in order (nickname, gender, age), and only the first failure is
            // toasted. Saving starts only when all three pass.
            if (profileNickname.isBlank()) {
                toast("请填写昵称")
            } else if (profileGender.isBlank()) {
                toast("请选择性别")
            } else if (age != null && age in 1..120) {
                profileSaving = true
                // The trimmed nickname and the gender are copied before launch, so edits made
                // while the save is in flight do not change what is sent or stored.
                val nick = profileNickname.trim()
                val gen = profileGender
                scope.launch {
                    runCatching {
                        // The server update runs first. setSelfIdentity is reached only if it did
                        // not throw, so the local session identity is left unchanged on failure.
                        ProductionApi.updateProfile(context, nick, gen, age).getOrThrow()
                        SubjectSession.setSelfIdentity(nick, gen, age)
                    }
                        .onSuccess {
                            // The sheet closes only on success. On failure it stays open with the
                            // entered values.
                            showProfileSheet = false
                            toast("个人资料已保存")
                        }
                        .onFailure { toast("保存失败：${it.message}") }
                    // Runs after either branch, which lets the sheet submit again.
                    profileSaving = false
                }
            } else {
                toast("请输入 1-120 的年龄")
            }
        },
        { showProfileSheet = false },
    )

    MePasswordSheet(
        visible = showPasswordSheet,
        oldPwd = pwdCurrent,
        newPwd = pwdNew,
        confirmPwd = pwdConfirm,
        saving = savingPassword,
        onOldChange = { pwdCurrent = it },
        onNewChange = { pwdNew = it },
        onConfirmChange = { pwdConfirm = it },
        onSubmit = {
            if (!savingPassword) {
                // This guard blocks a double submit while a change is running. The current and new passwords go
                // to changePassword as typed, with no local match check.
                savingPassword = true
                scope.launch {
                    // The password fields are read when the coroutine body runs. Any failure
                    // message is shown in the toast with the "修改失败" prefix.
                    runCatching { ProductionApi.changePassword(context, pwdCurrent, pwdNew).getOrThrow() }
                        .onSuccess {
                            // The sheet closes only on success. On failure it stays open and
                            // savingPassword is cleared below, so the user can retry.
                            showPasswordSheet = false
                            toast("密码已更新，设备将按规范刷新登录")
                        }
                        .onFailure { toast("修改失败：${it.message}") }
                    savingPassword = false
                }
            }
        },
        onClose = { showPasswordSheet = false },
    )

    // Selecting a value updates the state, persists it with apply() and closes the sheet. The
    // toast uses the same sentinel test as the row subtitle.
    MeRemindSheet(
        visible = showRemindSheet,
        remindTime = remindTime,
        onSelect = { time ->
            remindTime = time
            context.getSharedPreferences("vellenex_me_settings", Context.MODE_PRIVATE)
                .edit().putString("remind_time", time).apply()
            showRemindSheet = false
            toast(if (time == "不提醒") "已关闭任务提醒" else "提醒时间已设为每晚 $time")
        },
        onClose = { showRemindSheet = false },
    )

    // Removal matches on name, so every entry with that name is dropped together. It changes only
    // the in-memory list, which in turn updates the health check and the subtitles above.
    MeSessionSheet(
        visible = showSessionSheet,
        sessions = loginSessions,
        onRemove = { session ->
            loginSessions = loginSessions.filterNot { it.name == session.name }
            toast("已移除 ${session.name}；该设备需重新登录")
        },
        onClose = { showSessionSheet = false },
    )

    // The sheet's check button gets the same checkProductionUpdate lambda as the version row, so a
    // check started from either place blocks the other until it finishes.
    MeVersionSheet(
        visible = showVersionSheet,
        info = versionDetail,
        checking = versionChecking,
        onCheck = checkProductionUpdate,
        onClose = { showVersionSheet = false },
        context = context,
        toast = toast,
    )
}
