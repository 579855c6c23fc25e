/*
 * Renders the detail body of a prescription-derived task inside a Compose sheet, branching on task
 * status, prescription lifecycle and the readOnly flag. An Unknown task status shows only a
 * notice. A non-null lifecycleNoticeOf result with readOnly false shows a read-only notice with
 * escape buttons and stops. Otherwise the dose table appears, followed by either a read-only
 * professional block or execution controls that write through JourneyStore.checkIn after
 * FsAnalytics.track. The caller holds the selected reason, actual value and timing and receives
 * changes through callbacks, and every navigating button calls onClose before opening the next
 * screen.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonGold
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.AcupunctureDose
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxItem
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxItemStatus
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxStatus
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.SteadyPrescription
import com.vellenex.app.ui.prescriptions.AcupuncturePointTable
import com.vellenex.app.ui.prescriptions.RxBulletPanel
import com.vellenex.app.ui.prescriptions.RxDoseTable
import com.vellenex.app.ui.prescriptions.RxItemTags
import com.vellenex.app.ui.prescriptions.RxReviewChip
import com.vellenex.app.ui.prescriptions.RxSafetyBlock
import com.vellenex.app.ui.prescriptions.RxSignatureBlock

// 条目或处方非激活 → 本任务只读（不打卡、不计不完成），返回对应提示；激活时为 null
private fun lifecycleNoticeOf(item: RxItem?): String? = when {
    // A null item yields no notice, so the task is treated as active.
    item == null -> null
    // Item-level Paused and Blocked are checked before the signature status, so a paused item on
    // an active prescription still gets the item message.
    item.status == RxItemStatus.Paused -> "处方条目已暂停：本任务只读，不打卡、不计不完成情况。"
    item.status == RxItemStatus.Blocked -> "处方条目受阻：等待专业处理，本任务只读、不计不完成情况。"
    else -> when (item.signatureStatus) {
        // From here the signature status decides; any status not listed below, such as Active,
        // falls to else and gives null.
        RxStatus.Superseded -> "处方已被替换：旧版本任务只读，不打卡、不计不完成情况。"
        RxStatus.Paused -> "处方已暂停：本任务只读，不打卡。"
        RxStatus.Expired -> "处方已过期：本任务只读；如需继续请重新复诊开方。"
        RxStatus.Draft, RxStatus.PendingProfessional -> "处方尚未签署生效：本任务只读，等待专业签署。"
        else -> null
    }
}

/**
 * 处方任务详情区：只读提示、剂量与时机、执行采集与未完成补记。
 */
@Composable
internal fun TodayTasksPrescriptionDetailSection(
    task: Task,
    item: RxItem,
    rx: SteadyPrescription,
    readOnly: Boolean,
    reason: String?,
    onReasonChange: (String?) -> Unit,
    actualValue: String?,
    onActualValueChange: (String) -> Unit,
    actualTiming: String?,
    onActualTimingChange: (String) -> Unit,
    onClose: () -> Unit,
    onOpenSafety: () -> Unit,
    onOpenPrescriptionCenter: () -> Unit = {},
) {
        // Read here in composable scope because CompositionLocal values cannot be read inside the
        // onClick lambdas that call fsToast later.
        val fsToast = LocalFsToast.current
        // The raw status is appended only when non-blank; evidenceNote falls back to a sync hint
        // when null.
        if (task.status == TaskStatus.Unknown) {
            // 状态无法识别：只提示，不提供打卡
            FsNoticeBar(
                "任务状态待确认" +
                    (task.statusRaw?.takeIf { it.isNotBlank() }?.let { "（原始值：$it）" }.orEmpty()) +
                    "：${task.evidenceNote ?: "请同步后再操作"}。本任务只读，不会记录打卡。",
                FsTone.Gold,
            )
            // Returning here also skips the cancel row at the bottom, so the sheet offers no
            // in-section close for this case.
            return
        }
        Spacer(Modifier.height(8.dp))
        // 条目标签 + 审阅批注
        RxItemTags(item, false)
        RxReviewChip(item.reviewNote)

        // Computed once and reused by the two blocks below, which split on readOnly.
        val lifecycleNotice = lifecycleNoticeOf(item)
        lifecycleNotice?.let {
            // A non-null notice with readOnly false shows the notice and exits early. With
            // readOnly true, control falls through to the next block and the read-only layout.
            if (!readOnly) {
                Spacer(Modifier.height(FsTheme.space.sm))
                FsNoticeBar(it, FsTone.Gold)
                Text(
                    "本任务只读：不提供打卡入口，也不计入不完成情况；如已执行请如实告知专业人员，不在此补记。",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp),
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                // 草稿/待专业签署 → 给出处方中心入口
                if (item.signatureStatus in listOf(RxStatus.Draft, RxStatus.PendingProfessional)) {
                    FsButtonGhost("前往处方中心查看签署状态", {
                        // The sheet is closed before navigating so the prescription center is not
                        // opened underneath it.
                        onClose(); onOpenPrescriptionCenter()
                    }, Modifier.fillMaxWidth())
                    Spacer(Modifier.height(FsTheme.space.sm))
                }
                FsButtonGold("提交不适（转医疗安全）", {
                    onClose(); onOpenSafety()
                }, Modifier.fillMaxWidth())
                // Skips the dose table, the execution controls and the cancel row.
                return
            }
        }
        // Reached with a non-null notice only when readOnly is true, because the non-readOnly case
        // returned above.
        lifecycleNotice?.let {
            FsNoticeBar(it, FsTone.Gold)
            if (item.signatureStatus in listOf(RxStatus.Draft, RxStatus.PendingProfessional)) {
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost("前往处方中心查看签署状态", {
                    onClose(); onOpenPrescriptionCenter()
                }, Modifier.fillMaxWidth())
            }
        }

        // When editable, the dose always shows, since any notice would have returned already. When
        // readOnly, it shows only for an Active signature, so a read-only Expired item shows no
        // dose table.
        if (!readOnly || item.signatureStatus == RxStatus.Active) {
        Spacer(Modifier.height(FsTheme.space.sm))
        Text("剂量与时机", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
        RxDoseTable(item.dose)
        }

        if (readOnly) {
            // 只读态：展示签署与专业信息，不给打卡/完成入口
            Spacer(Modifier.height(FsTheme.space.sm))
            RxSignatureBlock(rx)
            (item.dose as? AcupunctureDose)?.let { ad ->
                Text("疗程共 ${ad.courseSessions} 次 · 由机构记录（用户不可自行打卡）",
                    color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                // The point table is shown only for an Active signature; the status is passed so
                // other states can be rendered accordingly.
                AcupuncturePointTable(ad, visible = item.signatureStatus == RxStatus.Active, status = item.signatureStatus)
            }
            RxSafetyBlock(item)
            // 直达处方中心
            Spacer(Modifier.height(FsTheme.space.sm))
            FsButtonGhost("查看处方中心（签署与用法）", { onClose(); onOpenPrescriptionCenter() }, Modifier.fillMaxWidth())
            // 提交不适 → 转医疗安全
            Spacer(Modifier.height(FsTheme.space.sm))
            FsButtonGold("提交不适（转医疗安全）", { onClose(); onOpenSafety() }, Modifier.fillMaxWidth())
            Text("针灸执行由机构记录；用户端只读，可提交不适，不进入普通售后。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        } else {
        // 执行态：采集实际剂量与时间
        RxBulletPanel("完成证据（什么算充分）", item.completionEvidence, FsTone.Info, Icons.Default.CheckCircle)
        // The pair is destructured into value options (duration/portion) and timing marks, each
        // feeding its own chip row.
        val (dtVals, dtMarks) = actualOptionsFor(item)
        Text("实际执行（采集实际时长 / 份量 / 时间）",
            color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
        // The chip only forwards the tap; the selection is stored by the caller and comes back as
        // actualValue.
        OptionChips(dtVals, actualValue, { onActualValueChange(it) })
        OptionChips(dtMarks, actualTiming, { onActualTimingChange(it) })
        // Message and tone depend on actualValue alone, so a timing without a value still counts
        // as insufficient evidence.
        FsNoticeBar(
            if (actualValue == null) "只点「完成」将记录为「自报完成 · 证据不足」，不计为充分执行证据。"
            else "将记录实际剂量与时间，作为自报执行证据；设备观察另行标注，不互相替代。",
            if (actualValue == null) FsTone.Gold else FsTone.Jade,
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonPrimary(
            if (actualValue == null) "完成（仅自报 · 证据不足）" else "完成并记录实际剂量",
            {
                // Non-null parts are joined, e.g. "20 min" and "morning" give "20 min · morning";
                // both null give an empty string, which becomes null.
                val detail = listOfNotNull(actualValue, actualTiming).joinToString(" · ").ifBlank { null }
                // Evidence quality follows actualValue only: timing "morning" with no value
                // records detail "morning" but evidence "insufficient".
                val evidence = if (actualValue == null) "insufficient" else "sufficient"
                FsAnalytics.track("task_record", mapOf("task" to task.id, "done" to true, "evidence" to evidence))
                JourneyStore.checkIn(task.id, done = true,
                    actual = detail, evidenceQuality = evidence)
                // The toast is shown after closing, using the detail computed before the sheet is
                // dismissed.
                onClose()
                fsToast(detail?.let { "已记录完成：$it（自报）" } ?: "已记录完成：自报完成 · 证据不足")
            },
            modifier = Modifier.fillMaxWidth(),
        )
        RxSafetyBlock(item)
        Spacer(Modifier.height(FsTheme.space.sm))
        // 补记未完成的原因（可选）
        Text("未完成，原因是？", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
        Spacer(Modifier.height(8.dp))
        // 选「不舒服」→ 提交不适入口（转医疗安全）
        OptionChips(NOT_DONE_REASONS, selected = reason, onSelect = { onReasonChange(it) })
        if (reason == "不舒服") {
            Spacer(Modifier.height(8.dp))
            FsNoticeBar("你的不适将转入专业处理入口，由相应专业人员跟进；平台不提供诊断或用药建议。", FsTone.Gold)
            Spacer(Modifier.height(8.dp))
            FsButtonPrimary("提交不适 · 用药安全", {
                // The reason is cleared after closing so a reopened sheet does not start with
                // "不舒服" preselected.
                onClose(); onReasonChange(null); onOpenSafety()
            }, modifier = Modifier.fillMaxWidth())
        }
        // 设备/数据类原因 → 补采或转人工分流提示
        if (reason == "设备不可用" || reason == "数据缺失") {
            Spacer(Modifier.height(8.dp))
            FsNoticeBar("设备原因或数据缺失的空缺不记为你的问题，对应「补采或转人工」分流，先恢复采集；详见执行记录页分流说明。", FsTone.Info)
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        // The label shows the chosen reason or a prompt. The button is disabled while reason is
        // null, and the click also rechecks null before recording.
        FsButtonGhost("记录未完成" + (if (reason != null) "（$reason）" else "（请先选择原因）"), {
            if (reason != null) {
                FsAnalytics.track("task_record", mapOf("task" to task.id, "done" to false, "reason" to reason))
                // A not-done record carries the reason but no actual detail or evidence quality.
                JourneyStore.checkIn(task.id, done = false, reason = reason)
                // The reason is reset so the next task opened in this sheet starts without a
                // selection.
                onClose(); onReasonChange(null)
                // 按原因提示记录去向
                val msg = when (reason) {
                    "设备不可用", "数据缺失" -> "已记录。设备/数据原因的空缺不记为你的坚持问题，已对应「补采或转人工」分流。"
                    "不舒服" -> "已记录。你的不适将转入专业处理入口，由相应专业人员跟进。"
                    else -> "已记录未完成及原因，不会计入坚持问题。"
                }
                // The message is picked by the same reason literals as the notices above; any
                // other reason gets the generic message.
                fsToast(msg)
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = reason != null)
        }
        Spacer(Modifier.height(8.dp))
        // Cancel only closes the sheet and records nothing; it is not reached after either early
        // return.
        Box(Modifier.fillMaxWidth().clickable { onClose() }.padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
            Text("取消", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
}
