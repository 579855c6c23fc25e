/*
 * Renders one card of today's tasks, turning each task into a list row whose subtitle text,
 * trailing status icon and chip row come from the task and from the prescription item that the
 * caller's lookup returns for it. TaskStatusIcon and statusText map a task status to an icon with
 * a tint, or to a label. lifecycleLabelOf turns a prescription item that is not plainly in effect
 * into a gold chip label. The composables hold no state of their own: a click only sends the task
 * id back through onActivateTask, and only rows judged clickable get a click handler.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.habit.HabitAnchors
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.AcupunctureDose
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxItem
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxItemStatus
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxSource
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxStatus
import com.vellenex.app.ui.prescriptions.RxModalityChip

// ── 任务区 ──

// 状态图标：颜色 + 形状同时携带语义（不靠颜色单独表达）
@Composable
private fun TaskStatusIcon(status: TaskStatus) {
    val (tint, glyph) = when (status) {
        TaskStatus.Done -> FsTheme.colors.brand to Icons.Default.CheckCircle
        TaskStatus.Skipped -> FsTheme.colors.inkA(0.45f) to Icons.Default.Close
        TaskStatus.Waiting -> FsTheme.colors.goldDeep to Icons.Default.Info
        TaskStatus.Blocked, TaskStatus.Unknown -> FsTheme.colors.risk to Icons.Default.Warning
        TaskStatus.Todo -> FsTheme.colors.inkA(0.45f) to Icons.Default.Info
    }
    // The null content description means the icon itself gives no text to accessibility services.
    // Only some statuses also write their label into the subtitle.
    Icon(glyph, null, Modifier.size(20.dp), tint = tint)
}

// 任务状态的文字说明
private fun statusText(status: TaskStatus): String = when (status) {
    // Within this function, the subtitle calls this only for Skipped, Waiting and Unknown tasks.
    TaskStatus.Done -> "已完成"
    TaskStatus.Skipped -> "已跳过"
    TaskStatus.Waiting -> "等待"
    TaskStatus.Blocked -> "受阻"
    TaskStatus.Unknown -> "状态待确认"
    TaskStatus.Todo -> "未完成"
}

// 处方条目的生命周期标签；条目正常生效时为 null
private fun lifecycleLabelOf(item: RxItem?): String? {
    // A task with no prescription item gets no lifecycle chip.
    if (item == null) return null
    // The item's own status is checked before its signature status. For example, an item that is
    // Blocked with an Expired signature shows "受阻", not "已过期". Any combination not listed returns
    // null.
    return when {
        item.status == RxItemStatus.Paused -> "已暂停"
        item.status == RxItemStatus.Blocked -> "受阻"
        item.signatureStatus == RxStatus.Superseded -> "已被替换"
        item.signatureStatus == RxStatus.Paused -> "已暂停"
        item.signatureStatus == RxStatus.Expired -> "已过期"
        item.signatureStatus == RxStatus.Draft ||
            item.signatureStatus == RxStatus.PendingProfessional -> "待专业确认"
        else -> null
    }
}

/**
 * itemOf gives a task's prescription item, or null. methodFirstTaskId names one task per method,
 * and only that task's row carries the method's plain-language explanation.
 */
@Composable
fun TodayTasksWindowSection(
    title: String,
    hint: String,
    list: List<Task>,
    itemOf: (Task) -> RxItem?,
    methodFirstTaskId: Map<WuMethod, String>,
    onActivateTask: (String) -> Unit,
) {
    FsSectionCard(
        title,
        subtitle = { Text(hint, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        // Rows follow the order of the list. An empty list gives a card with no rows.
        list.forEach { tk ->
            val item = itemOf(tk)
            // Comparing with true makes a task without an item count as non-medical.
            val medical = item?.medical == true
            val shared = item?.id in SleepFoundationRegistry.sharedItemIds
            val life = lifecycleLabelOf(item)
            // 任务为 Unknown → 锁定，不可点。
            val locked = tk.status == TaskStatus.Unknown
            // 可点条件：未锁定，且有生命周期标签、仍待办或属医学任务。
            val colored = !locked &&
                (life != null || tk.status == TaskStatus.Todo || medical)
            FsListRow(
                title = tk.title,
                subtitle = buildString {
                    // Each later part starts with a line break, so the parts read top to bottom:
                    // basis, method explanation, context, prescription reference, then the status
                    // note.
                    append(tk.basis) // 依据
                    // A method missing from the map yields null, which never equals the task id,
                    // so no explanation is added.
                    if (methodFirstTaskId[tk.method] == tk.id) append("\n${SteadyCopy.methodPlain(tk.method)}")
                    // 上下文：剂量 · 频率 · 判断层 · 涉及资料 · 来源
                    if (item != null) {
                        append("\n剂量：${item.dose.summary()} · ${item.frequency}")
                        // Any source other than ClinicalSigned is shown as the approved library.
                        append(
                            "\n判断层：${SteadyCopy.layerPlain(item.layer).first} · " +
                                "涉及资料：${item.domains.joinToString("/") { SteadyCopy.domainShort(it) }}" +
                                " · 来源：${if (item.source == RxSource.ClinicalSigned) "医师签署" else "已批准库"}"
                        )
                        // 针灸疗程次数（用户端不可自行打卡）
                        (item.dose as? AcupunctureDose)?.let {
                            // This line is added only when the item's dose is an acupuncture dose.
                            append("\n疗程共 ${it.courseSessions} 次 · 由机构记录；用户端不可自行打卡，可提交不适")
                        }
                    } else {
                        // Without an item, the task's own layer, domain and data gap are shown,
                        // each falling back to a dash when null.
                        append(
                            "\n判断层：${tk.layer?.let { SteadyCopy.layerPlain(it).first } ?: "—"} · " +
                                "涉及资料：${tk.domain?.let { SteadyCopy.domainShort(it) } ?: "—"} · " +
                                "待补数据：${tk.gapKind?.displayName ?: "—"}",
                        )
                    }
                    // clinicalRef 是医嘱"指示"本身，与 evidenceNote 分开、标"处方引用"块
                    tk.clinicalRef?.let { c ->
                        append("\n处方引用：处方 ${c.rxId} · 签署：${c.signedBy}")
                        append("\n用法：${c.usage}")
                        append("\n药物任务只引用医师签署指示，不由五法生成；任何变更须经医师重新签署。")
                    }
                    // 证据/解释：done 显示证据、skipped 状态 + 原文、waiting 等待说明、
                    // unknown 展示原始值 + 只读原因、todo 可执行说明或操作提示
                    when (tk.status) {
                        // When there is no evidence note, a Done task adds no line here.
                        TaskStatus.Done -> tk.evidenceNote?.let { append("\n$it") }
                        // A Skipped task with no note also adds nothing, so its status then shows
                        // only through the icon.
                        TaskStatus.Skipped ->
                            tk.evidenceNote?.let { append("\n${statusText(tk.status)} · $it") }
                        // Waiting always adds a line, using the default explanation when the note
                        // is null.
                        TaskStatus.Waiting ->
                            append(
                                "\n${statusText(tk.status)}：${tk.evidenceNote ?: "包含项等待中，不计入你的不依从。"}",
                            )
                        // The "ready" text needs both a sub-order dependency and a note. Otherwise
                        // the generic hint is shown, even when a note exists.
                        TaskStatus.Todo ->
                            if (tk.dependsOnSubOrderId != null && tk.evidenceNote != null) {
                                append("\n已可执行：${tk.evidenceNote}")
                            } else {
                                append("\n点击查看剂量 / 完成证据 / 停止条件")
                            }
                        // A Blocked task falls to the else branch and adds no status line.
                        TaskStatus.Unknown -> {
                            // A blank raw value, such as "  ", drops the parenthesised part
                            // completely.
                            val raw = tk.statusRaw.takeIf { s -> s.isNotBlank() }
                                ?.let { s -> "（原始值：${s}）" } ?: ""
                            append("\n${statusText(tk.status)}${raw}：${tk.evidenceNote ?: "请同步后再操作，本任务只读"}")
                        }
                        else -> Unit
                    }
                },
                trailing = {
                    TaskStatusIcon(tk.status)
                },
                below = {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Chips run in a fixed order: modality, lifecycle, shared, method,
                        // required, time window, then the medical and drug tags. Every chip is
                        // coloured whether or not the row is clickable.
                        item?.let { RxModalityChip(it.modality, colored = true) } // 处方条目首显模态
                        life?.let { FsChip(it, FsTone.Gold, colored = true) }
                        if (shared) FsChip("基础任务", FsTone.Jade, colored = true) // 共享条目打标
                        // The item's method label wins over the task method's display name.
                        FsChip(item?.methodLabel ?: tk.method.displayName, FsTone.Jade, colored = true)
                        FsChip(
                            if (tk.required) "必做" else "可选",
                            if (tk.required) FsTone.Jade else FsTone.Neutral,
                            colored = true,
                        )
                        FsChip(HabitAnchors.short(tk.timeWindow), FsTone.Neutral, colored = true)
                        // 医学任务由机构记录，显式打标
                        if (medical) FsChip("由机构记录", FsTone.Gold, colored = true)
                        // 医师签署的药物任务（clinicalRef 非空）打"医师医嘱"标
                        if (tk.clinicalRef != null) FsChip("医师医嘱", FsTone.Gold, colored = true)
                        // The duration chip is left out for doctor-ordered drug tasks and for
                        // durations of zero or below.
                        if (tk.durationMin > 0 && tk.clinicalRef == null) {
                            FsChip("约 ${tk.durationMin} 分钟", FsTone.Neutral, colored = true)
                        }
                    }
                },
                onClick = if (colored) ({ onActivateTask(tk.id) }) else null,
                showChevron = true,
            )
        }
    }
}
