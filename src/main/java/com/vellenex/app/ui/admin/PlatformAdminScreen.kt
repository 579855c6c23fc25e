/*
 * Renders the organization-admin desk: a gate on the org-admin check, then a column of cards that
 * each read or write one slice of state. Local switches write through OpsFeatureFlags, while the
 * server-managed flags come from the same flow and are shown read-only. Every other action
 * persists to one private preferences file under the keys ban_speech_on, last_ticket_action,
 * last_staff_action and qc_open, and the audit card reads them back. Event replay runs
 * ClinicalSync.replaySubject in a coroutine, with the replaying flag blocking re-entry.
 */
package com.vellenex.app.ui.admin

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsDemoScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.admin.PlatformAdminGate
import com.vellenex.app.domain.care.OpsFeatureFlags
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Entry composable; onBack is passed straight to the scaffold, and every other input is pulled
 * from the composition locals and the singletons below.
 */
@Composable
fun PlatformAdminScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val toast = LocalFsToast.current
    // Read once for the screen's lifetime; a null phone becomes an empty string, so maskPhone
    // later always receives a non-null value.
    val accountPhone = remember { ProductionApi.accountPhone(context).orEmpty() }
    // Evaluated once and remembered, so a role change while the screen is open only takes effect
    // when the screen is composed again.
    val isOrgAdmin = remember { PlatformAdminGate.isOrgAdmin(context) }
    // Private per-app store shared by every card below; each action reads and writes its own key
    // here.
    val admin = remember { context.getSharedPreferences("vellenex_platform_admin_desk", Context.MODE_PRIVATE) }
    // Defaults to on when the key has never been written, so a fresh install shows the blocker as
    // enabled.
    var banSpeech by remember { mutableStateOf(admin.getBoolean("ban_speech_on", true)) }
    var confirmDisable by remember { mutableStateOf(false) }
    // Seeds the ticket line from the last saved claim; the default and orEmpty both yield "",
    // which hides the ticket text until a first claim.
    var lastTicketAction by remember { mutableStateOf(admin.getString("last_ticket_action", "").orEmpty()) }
    val opsFlags by OpsFeatureFlags.state.collectAsState()
    val scope = rememberCoroutineScope()
    val currentSubjectId by SubjectSession.currentId.collectAsState()
    // Guards the replay button; it is plain remembered state, not persisted, so it resets whenever
    // the screen is recreated.
    var replaying by remember { mutableStateOf(false) }

    FsDemoScaffold(
        title = "平台管理",
        onBack = onBack,
    ) {
        // Non-admins see only this notice card.
        if (!isOrgAdmin) {
            FsSectionCard("无权限") {
                Text(
                    "仅组织管理员可进入本页。平台合规开关由数据库 tenant_feature_flags（org_admin）与隐私月度计算强制，本地开关不能绕过。",
                    style = FsTheme.type.bodySm,
                )
            }
            // Returning from the scaffold's content lambda skips every card below for users who
            // are not org admins.
            return@FsDemoScaffold
        }

        // 本机合规工具开关：持久化在本机，仅影响当前设备。
        FsSectionCard("本机工具开关") {
            Text(
                "本机持久化，仅影响当前设备；合规三轨与隐私计算已迁移到服务端发布配置，见下方只读区。",
                color = FsTheme.colors.inkA(0.5f),
                style = FsTheme.type.captionXs,
            )
            Spacer(Modifier.height(6.dp))
            AdminFlagRow(
                "Kimi 单据识别",
                opsFlags.kimiLabVision,
            ) {
                // The update is wrapped so an exception from OpsFeatureFlags becomes a toast with
                // its message, or the no-permission text when the message is null. The success
                // toast is reached only if the update did not throw.
                runCatching {
                    OpsFeatureFlags.update(context) { it.copy(kimiLabVision = !it.kimiLabVision) }
                    toast("已更新 Kimi 开关（关=人工补录）")
                }.onFailure { toast(it.message ?: "无权限") }
            }
            AdminFlagRow(
                "底栏白话文案 A/B",
                opsFlags.tabLabelsPlain,
            ) {
                // Same pattern as the toggle above, but it flips tabLabelsPlain; the toast warns
                // that the next publish sync overrides the local value.
                runCatching {
                    OpsFeatureFlags.update(context) { it.copy(tabLabelsPlain = !it.tabLabelsPlain) }
                    toast("本机已拨动；下次 P37 发布同步会覆盖")
                }.onFailure { toast(it.message ?: "无权限") }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                "用户侧紧急文案：需要尽快就医（禁止对用户说「红旗」）",
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
        }

        FsSectionCard("平台合规模块（服务端）") {
            // Collects the same flow as opsFlags; these three values are only displayed, with no
            // toggle wired to them.
            val flags by OpsFeatureFlags.state.collectAsState()
            val l = subjectLabels()
            AdminReadonlyFlagRow(
                "${l.admin_anomaly_sidebar}模块",
                flags.anomalySidebar,
            )
            AdminReadonlyFlagRow(
                "${l.coverage_risk_tile}卡",
                flags.coverageRiskTile,
            )
            AdminReadonlyFlagRow(
                l.age_defaults_rule,
                flags.ageBasedDefaults,
            )
            // The schema name is interpolated from AppConfig, so the sample SQL in the caption
            // follows whatever schema the build is configured with.
            Text(
                "这三项由数据库 ${com.vellenex.app.config.AppConfig.SCHEMA_NAME}.tenant_feature_flags 托管、RLS 保护，" +
                    "改动写入 event_outbox + system_audit_log；只读。翻一条线写一条 SQL：" +
                    "update ${com.vellenex.app.config.AppConfig.SCHEMA_NAME}.tenant_feature_flags set enabled=true " +
                    "where org_id='default-org' and flag_key='collections.anomaly_sidebar'",
                color = FsTheme.colors.inkA(0.5f),
                style = FsTheme.type.captionXs,
            )
        }

        // 身份与角色徽章
        FsSectionCard("身份") {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "组织管理员 / 超级管理员",
                        fontWeight = FontWeight.Medium,
                        style = FsTheme.type.bodySm,
                    )
                    // Shows the masked form of the remembered login phone, which may be empty when
                    // no account phone is available.
                    Text(
                        "登录号 ${ProductionApi.maskPhone(accountPhone)}",
                        color = FsTheme.colors.inkA(0.55f),
                        style = FsTheme.type.captionXs,
                    )
                }
                // A fixed chip; it is reached only after the isOrgAdmin gate has passed.
                FsStatusChip("org_admin", FsTone.Gold)
            }
            Spacer(Modifier.height(6.dp))
            Text(
                "可做日清与发布闸拍板；不可改病历/处方、不可抹安全记录、不可代签代审方。重编辑请用 PC 后台。",
                color = FsTheme.colors.inkA(0.5f),
                style = FsTheme.type.captionXs,
            )
        }

        FsSectionCard("O1 · 今日看板") {
            // Both metric values are fixed dashes; nothing in this file feeds them.
            AdminMetricRow("待日清", "—")
            AdminMetricRow("待认领工单", "—")
        }

        // 停用账号需二次确认
        FsSectionCard("O2 · 人员权限") {
            Text(
                "停用临床账号后，医生端不得新签医案。本机仅记录操作意图并写安全记录说明。",
                color = FsTheme.colors.inkA(0.7f),
                style = FsTheme.type.bodySm,
            )
            Spacer(Modifier.height(8.dp))
            // Two-step confirm: the first tap only flips confirmDisable, and the write happens on
            // the second button. The flag is remembered, not persisted, so leaving the screen
            // drops a pending confirmation.
            if (!confirmDisable) {
                FsButtonGhost(
                    "停用示例医师账号（需二次确认）",
                    onClick = { confirmDisable = true },
                )
            } else {
                Text(
                    "确认停用？此为演示动作，不会物理删除历史签署。",
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(6.dp))
                Row(
                    Modifier,
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Records the intent as the action name plus the epoch millis, under
                    // last_staff_action. The same key is overwritten by a successful replay, so it
                    // only ever holds the latest of the two actions.
                    FsButtonPrimary(
                        "确认停用",
                        onClick = {
                            admin.edit().putString(
                                "last_staff_action",
                                "disable_demo_doctor@" + System.currentTimeMillis(),
                            ).apply()
                            confirmDisable = false
                            toast("已记录停用意图（演示）；生产须打人员 API + 安全记录")
                        },
                    )
                    FsButtonGhost("取消", onClick = { confirmDisable = false })
                }
            }
        }

        FsSectionCard("O3 · OPC 工单分流") {
            Text(
                "承接医生日清「转 OPC」：资料催收 / 执行障碍 / 失联回访。",
                color = FsTheme.colors.inkA(0.7f),
                style = FsTheme.type.bodySm,
            )
            Spacer(Modifier.height(8.dp))
            FsButtonGhost(
                "认领下一条演示工单",
                onClick = {
                    lastTicketAction = "已认领 · 资料催收 · " + (System.currentTimeMillis() % 10000)
                    admin.edit().putString("last_ticket_action", lastTicketAction).apply()
                    toast("工单已认领（演示）")
                },
            )
            // Blank means nothing has been claimed yet, either on this device or since the key was
            // last written.
            if (lastTicketAction.isNotBlank()) {
                Text(
                    lastTicketAction,
                    modifier = Modifier.padding(top = 6.dp),
                    color = FsTheme.colors.inkA(0.55f),
                    style = FsTheme.type.captionXs,
                )
            }
        }

        FsSectionCard("O7 · 内容禁语闸") {
            Text(
                "对照不可说清单：已验证诊断模型 / 自动开方 / 治愈 / 硬件已量产 / 健康总分。",
                color = FsTheme.colors.inkA(0.7f),
                style = FsTheme.type.bodySm,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(if (banSpeech) "拦截已开启" else "拦截已关闭", style = FsTheme.type.bodySm)
                // Flips the in-memory state first, then persists the new value. The label, the
                // toast and the audit line below all read the same banSpeech state.
                FsButtonGhost(
                    if (banSpeech) "关闭拦截" else "开启拦截",
                    onClick = {
                        banSpeech = !banSpeech
                        admin.edit().putBoolean("ban_speech_on", banSpeech).apply()
                        toast(if (banSpeech) "禁语拦截已开启" else "禁语拦截已关闭（演示）")
                    },
                )
            }
        }

        // 重放在协程中进行，进行中或未选主体时只提示
        FsSectionCard("O8 · 事件重放") {
            Text(
                "漏同步/死信出队后：清空本机事件游标并强制 ClinicalSync.refresh；不可代签医嘱。",
                color = FsTheme.colors.inkA(0.7f),
                style = FsTheme.type.bodySm,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "当前主体：" + (currentSubjectId.ifBlank { "未选择" }),
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
            Spacer(Modifier.height(8.dp))
            FsButtonPrimary(
                if (replaying) "重放中…" else "重放当前主体临床事件",
                onClick = {
                    if (replaying || currentSubjectId.isBlank()) {
                        toast(if (currentSubjectId.isBlank()) "请先选择健康主体" else "请稍候")
                    } else {
                        // Set before launching, so a second tap during the coroutine hits the
                        // guard above instead of starting a parallel replay.
                        replaying = true
                        // The coroutine runs in the composition's scope, so leaving the screen
                        // cancels it. That cancellation is rethrown rather than shown as a
                        // failure toast.
                        scope.launch {
                            runCatching {
                                // replaySubject returns a Result; getOrThrow unwraps it so a
                                // failed replay lands in onFailure just like a thrown exception.
                                com.vellenex.app.data.clinical.ClinicalSync.replaySubject(
                                    context,
                                    currentSubjectId,
                                ).getOrThrow()
                            }
                                .onSuccess {
                                    // The action is logged only after a successful replay.
                                    admin.edit().putString(
                                        "last_staff_action",
                                        "replay_events@" + System.currentTimeMillis(),
                                    ).apply()
                                    toast("已重放并刷新诊疗记录")
                                }
                                .onFailure {
                                    if (it is CancellationException) throw it
                                    toast(it.message ?: "重放失败")
                                }
                            // Reached after success or an ordinary failure, which re-enables the
                            // button. On cancellation the rethrow skips this line, but the scope
                            // that owns the state is already gone.
                            replaying = false
                        }
                    }
                },
            )
        }

        FsSectionCard("O9 · 安全记录只读") {
            Text(
                "可查询操作记录；不能删除签署记录。导出走 PC「导出申请 → 审批」。",
                color = FsTheme.colors.inkA(0.7f),
                style = FsTheme.type.bodySm,
            )
            Spacer(Modifier.height(8.dp))
            // Read straight from preferences during composition rather than held as state, so a
            // new value appears only when this card recomposes for another reason, such as a
            // change to confirmDisable, lastTicketAction or banSpeech.
            val lastStaff = admin.getString("last_staff_action", null) ?: "暂无"
            val lastTicket = lastTicketAction.ifBlank { "暂无" }
            Text(
                "本机管理动作：" + lastStaff + " · 工单：" + lastTicket + " · 禁语=" + if (banSpeech) "开" else "关",
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
        }

        // 质控抽查台账（本机计数）
        FsSectionCard("本周质控抽查（演示）") {
            Text(
                "抽已签医案 checklist：适宜性理由、安全核对、嘱咐完整性、版本纪律、AI 改定记录。",
                color = FsTheme.colors.inkA(0.7f),
                style = FsTheme.type.bodySm,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "禁止与开方量 / 药品销售额挂钩。超管只读抽查清单；不代签、不抹安全记录。",
                color = FsTheme.colors.risk,
                style = FsTheme.type.captionXs,
            )
            Spacer(Modifier.height(8.dp))
            // A fixed checklist rendered as bullet rows; nothing on the screen changes it.
            listOf(
                "REC-ENC-2040-v2 · 赵一鸣 · 适宜性✓ 安全✓ 嘱咐✓ 版本✓ AI记录✓",
                "REC-ENC-2038-v1 · 钱思远 · 适宜性✓ 安全○待补 嘱咐✓ 版本✓ AI记录✓",
                "REC-DEMO-QC · 演示样例 · 全项可走查",
            ).forEach { row ->
                Text(
                    "· $row",
                    modifier = Modifier.padding(vertical = 2.dp),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
            Spacer(Modifier.height(8.dp))
            // Read-increment-write on qc_open starting from 0, so the first tap reports 1. The
            // count is shown only in the toast and is not observed as state.
            FsButtonGhost(
                "记一次抽查打开（演示计数）",
                onClick = {
                    val n = admin.getInt("qc_open", 0) + 1
                    admin.edit().putInt("qc_open", n).apply()
                    toast("本机抽查打开 $n 次（非真实运营数）")
                },
            )
        }

        // A static list of forbidden actions, rendered one text row per entry.
        FsSectionCard("不做清单") {
            val bullets = listOf(
                "禁止：直接改病历正文 / 开处方（走签版动作）",
                "禁止：抹掉安全记录（只能查询）",
                "禁止：替原医生代签 / 代审方",
                "组织内写操作 org_admin 足矣；平台越权请用 PC 后台 platform_admin",
            )
            bullets.forEach {
                Text(it, color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.bodySm)
            }
        }
    }
}

/**
 * A label-value pair spread across the full width, with the value on the right in medium weight.
 */
@Composable
private fun AdminMetricRow(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.bodySm)
        Text(value, fontWeight = FontWeight.Medium, style = FsTheme.type.bodySm)
    }
}

/**
 * A display-only flag row: the chip shows Jade when the flag is on and Gold when it is off, and
 * there is no click handler.
 */
@Composable
private fun AdminReadonlyFlagRow(
    label: String,
    flag: Boolean,
) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.bodySm,
        )
        FsStatusChip(if (flag) "开启" else "关闭", if (flag) FsTone.Jade else FsTone.Gold)
    }
}

/**
 * The switch passes no value to onToggle; the caller flips its own stored flag. Because checked
 * comes from the caller's state, the switch only moves once that state updates, so a failed update
 * leaves it where it was.
 */
@Composable
private fun AdminFlagRow(
    label: String,
    checked: Boolean,
    onToggle: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.bodySm,
        )
        Switch(checked = checked, onCheckedChange = { onToggle() })
    }
}
