/*
 * Renders the body of the bottom sheet that opens for one of today's tasks and turns the user's
 * taps into check-in records. TodayTasksDetailSection shows the sheet whenever a task is given and
 * draws its label chips. It then hands off to the care section when itemOf finds no prescription
 * item, and to the prescription section otherwise. Reason, shared-family flag and actual value and
 * timing are held by the caller and passed in with their change callbacks, while the care section
 * keeps only its own duration text and feeling per task id. actualOptionsFor maps a prescription
 * item's modality to preset amount and timing choices, and OptionChips renders any such list as a
 * single-select chip row.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.habit.HabitSupport
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.ui.prescriptions.RxModalityChip

/** 未完成原因的固定枚举。 */
val NOT_DONE_REASONS = listOf("时间不够", "忘了", "不舒服", "物品未到", "设备不可用", "数据缺失")

/** 按处方条目的方式给出「实际做了多少」与「执行时机」两组可选项。 */
fun actualOptionsFor(item: SteadyPrescriptionRegistry.RxItem): Pair<List<String>, List<String>> =
    when (item.modality) {
        // Each branch pairs the amounts list (first) with the timing list (second); a modality
        // without a branch falls to the one-option fallback at the end, so callers always get two
        // non-empty lists.
        SteadyPrescriptionRegistry.RxModality.Exercise ->
            listOf("10 分钟", "15 分钟", "20 分钟", "30 分钟") to
                listOf("餐后 30 分钟内", "睡前 1 小时", "白天")
        SteadyPrescriptionRegistry.RxModality.Diet ->
            listOf("50g", "75g", "100g", "1 份") to
                listOf("随餐", "餐前", "加餐")
        SteadyPrescriptionRegistry.RxModality.Mind ->
            listOf("1 分钟", "5 分钟", "10 分钟", "20 分钟") to
                listOf("餐前", "睡前", "固定时段")
        SteadyPrescriptionRegistry.RxModality.Acupoint ->
            listOf("3 分钟/穴", "4 分钟/穴", "5 分钟/穴") to
                listOf("晨起", "睡前", "餐后")
        SteadyPrescriptionRegistry.RxModality.Monitoring ->
            listOf("已测量并记录", "部分完成") to
                listOf("空腹/晨起", "餐后 2 小时", "睡前")
        SteadyPrescriptionRegistry.RxModality.Environment ->
            listOf("已完成清单", "部分完成") to
                listOf("餐后", "睡前", "全天")
        else -> listOf("已完成") to listOf("按计划")
    }

/** 单选的选项标签组；选中项以品牌色高亮。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OptionChips(
    options: List<String>,
    selected: String?,
    onSelect: (String) -> Unit,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Highlighting compares each option to selected by string equality, so duplicate labels
        // would light up together and a selected value not in options lights none.
        for (option in options) {
            // The chip only reports the tapped option through onSelect; whether a second tap
            // clears the choice is up to the caller (the feeling row below toggles, the reason row
            // does not).
            Box(
                Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(if (selected == option) FsTheme.colors.brandSoft else FsTheme.colors.card)
                    .border(
                        1.dp,
                        if (selected == option) FsTheme.colors.brand else FsTheme.colors.inkA(0.1f),
                        RoundedCornerShape(FsTheme.shape.chip),
                    )
                    .clickable { onSelect(option) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text(
                    option,
                    color = if (selected == option) FsTheme.colors.brand else FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}

/**
 * 无处方条目的任务详情：鼻炎护理任务可记录完成 / 未完成；
 * 医师医嘱任务只展示签署内容与跳转；其余只读展示。
 */
@Composable
fun TodayTasksCareDetailSection(
    task: Task,
    instances: List<PackageInstance>,
    shared: Boolean,
    onSharedFamilyChange: (Boolean) -> Unit,
    reason: String?,
    onReasonChange: (String?) -> Unit,
    onClose: () -> Unit,
    onLastDoneTitle: (String) -> Unit,
    onOpenSafety: () -> Unit,
    subjectName: String,
    onOpenPrescriptionCenter: () -> Unit = {},
) {
    // The toast is captured here in composable scope because the button lambdas below run outside
    // composition and cannot read LocalFsToast themselves.
    val toast = LocalFsToast.current
    // 状态未知的任务只读，不进入完成 / 未完成的记录动作
    if (task.status == TaskStatus.Unknown) {
        // The raw status is appended only when non-blank, e.g. statusRaw x gives the tag （原始值：x）,
        // and a blank value gives an empty tag; a null evidenceNote falls back to a sync prompt.
        val tag = task.statusRaw.takeUnless { it.isBlank() }
            ?.let { "（原始值：$it）" } ?: ""
        FsNoticeBar(
            "任务状态待确认$tag：${task.evidenceNote ?: "请同步后再操作"}。本任务只读，不会记录打卡。",
            FsTone.Gold,
        )
        // Returning here means no record buttons are composed, so an Unknown task cannot be
        // checked in from this sheet.
        return
    }
    // 自由文本输入（仅本屏 state），随任务切换重置
    val actualDurationText = remember(task.id) { mutableStateOf("") }
    // Keyed on task.id, both values start empty again when the sheet switches to another task
    // instead of carrying the previous entry over.
    val actualFeeling = remember(task.id) { mutableStateOf<String?>(null) }

    // 实际时长与感受拼成摘要；都为空时返回 null
    fun actualSummary(duration: MutableState<String>, feeling: MutableState<String?>): String? {
        // Duration 15 with feeling 轻松 gives 实际 15 分钟 · 感受 轻松; a feeling alone gives 感受 轻松 with no
        // separator; a blank duration and null feeling give null, so checkIn receives no actual
        // value.
        val builder = StringBuilder()
        if (duration.value.isNotBlank()) {
            builder.append("实际 ${duration.value} 分钟")
        }
        feeling.value?.let {
            if (builder.isNotEmpty()) builder.append(" · ")
            builder.append("感受 $it")
        }
        return builder.toString().takeUnless { it.isBlank() }
    }

    // 鼻炎护理路径：按自报记录完成 / 未完成
    val envPathwayInst = instances.firstOrNull { it.id == task.packageInstanceId }
    // The rhinitis branch is chosen only when the task's packageInstanceId matches an instance
    // whose pathwayId is exactly rhinitis; no match leaves envPathwayInst null and falls through
    // to the clinical-ref check.
    val isEnvAdjust = envPathwayInst?.pathwayId == "rhinitis"
    if (isEnvAdjust) {
        FsNoticeBar(
            "鼻炎护理任务 · 无处方对应：症状评分与诱因记录按自报保存（证据不足），不涉及药物、剂量或医师签署。",
            FsTone.Info,
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        // 全家一起做：共享时记一次，家人的同名任务不再重复提醒
        Row(
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .clickable { onSharedFamilyChange(!shared) }
                .padding(vertical = 4.dp),
        ) {
            // The whole row toggles the caller-held shared flag; the chip is always drawn as
            // selected and only its tone shows the state, Jade when shared and Neutral otherwise.
            FsChip("全家一起做 · 只计一次", if (shared) FsTone.Jade else FsTone.Neutral, selected = true)
            Spacer(Modifier.width(8.dp))
            Text(
                "饮食 / 散步 / 作息由家人一起完成时勾选；家人同名任务不再重复提醒",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        // 实际时长 / 感受（可空）
        Text("实际时长（分钟，可留空）", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
        // Input is reduced to its first three digits, so pasting 12a345 stores 123; the
        // placeholder shows the planned minutes only when durationMin is above zero.
        FsField(
            value = actualDurationText.value,
            onValueChange = {
                val digits = it.filter { c -> c.isDigit() }.take(3)
                actualDurationText.value = digits
            },
            placeholder = task.durationMin.takeIf { it > 0 }?.let { "计划约 $it 分钟" } ?: "如 10",
            keyboardType = KeyboardType.Number,
            modifier = Modifier.padding(top = 4.dp),
        )
        Spacer(Modifier.height(8.dp))
        Text("做完的感受", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
        Spacer(Modifier.height(8.dp))
        // Tapping the chosen feeling again clears it back to null.
        OptionChips(listOf("轻松", "一般", "吃力"), actualFeeling.value) {
            actualFeeling.value = if (actualFeeling.value == it) null else it
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonPrimary("完成（仅自报 · 证据不足）", {
            // The analytics event is sent before the store write and carries the
            // insufficient-evidence marker on both the shared and the single path.
            FsAnalytics.track("task_record", mapOf("task" to task.id, "done" to true, "evidence" to "insufficient"))
            // When shared, checkInShared records once for this subject and returns a count n; the
            // duration and feeling summary is not passed on this path, and an n of zero gets the
            // plain family toast.
            if (shared) {
                // 全家一起做：记一次并套用到所有同名家庭任务
                val n = JourneyStore.checkInShared(task.id, subjectName)
                toast(
                    if (n > 0) "已记全家一次：$n 位家人的同名任务不再重复提醒"
                    else "已记录完成（家庭共同执行）",
                )
            } else {
                // The single path records done=true with insufficient evidence and the optional
                // summary built by actualSummary.
                JourneyStore.checkIn(task.id, true, evidenceQuality = "insufficient", actual = actualSummary(actualDurationText, actualFeeling))
                toast("已记录完成：自报完成 · 证据不足")
            }
            onSharedFamilyChange(false) // 单次执行记录，重置共享标记
            // Closing comes after the store write and before onLastDoneTitle, so the caller
            // receives the finished task's title only once the record is made.
            onClose()
            onLastDoneTitle(task.title)
        }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(FsTheme.space.sm))
        Text("未完成，原因是？", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
        Spacer(Modifier.height(8.dp))
        // The reason lives with the caller; picking a chip replaces it and never clears it, so
        // only the buttons below reset it to null.
        OptionChips(NOT_DONE_REASONS, reason) { onReasonChange(it) }
        // 不舒服 → 安全入口
        if (reason == "不舒服") {
            Spacer(Modifier.height(8.dp))
            // The safety button clears the reason along with closing, so the next sheet starts
            // with no reason chosen.
            FsButtonPrimary(
                "提交不适 · 用药安全",
                { onClose(); onReasonChange(null); onOpenSafety() },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // 困难原因 → 给最小版建议；若该任务无简化版，如实回执
        HabitSupport.of(reason)?.let { sup ->
            if (reason != "不舒服") {
                // Advice appears only for reasons HabitSupport.of returns support for, and never
                // for the discomfort reason, which has its own safety button above.
                Spacer(Modifier.height(8.dp))
                Text(sup.advice, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                if (sup.canDowngrade) {
                    Spacer(Modifier.height(FsTheme.space.sm))
                    FsButtonPrimary("把明天这一件缩到最小版", {
                        // downgradeTomorrow returns a success flag; either way the sheet closes
                        // and the reason resets, and only the toast tells the two outcomes apart.
                        val ok = JourneyStore.downgradeTomorrow(task.id)
                        onClose(); onReasonChange(null)
                        toast(if (ok) "明天已改为最小版：只求完成一次" else "该任务暂不支持简化，可改时间窗后重试")
                    }, modifier = Modifier.fillMaxWidth())
                }
            }
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        // The label echoes the chosen reason or asks for one; the button is disabled while reason
        // is null, and the reason?.let guard also makes a click a no-op in that case.
        FsButtonGhost("记录未完成${reason?.let { "（$it）" } ?: "（请先选择原因）"}", {
            reason?.let {
                FsAnalytics.track("task_record", mapOf("task" to task.id, "done" to false, "reason" to it))
                // A not-done record passes the reason as its third argument and no actual summary.
                JourneyStore.checkIn(task.id, false, it)
                onClose()
                onReasonChange(null)
                toast(
                    if (it == "不舒服") "已记录。你的不适将转入专业处理入口，由相应专业人员跟进。"
                    else "已记录未完成及原因，不会计入坚持问题。",
                )
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = reason != null)
        // This return skips the clinical-ref and read-only branches below, so a rhinitis task
        // never shows them.
        return
    }
    val clinicalRef = task.clinicalRef
    // Tasks outside the rhinitis path with a clinicalRef get display and navigation only; nothing
    // in this branch calls JourneyStore.
    if (clinicalRef != null) {
        // 医师医嘱：只展示签署内容与跳转，不记录完成 / 未完成
        FsNoticeBar(
            "医师医嘱 · 处方 ${clinicalRef.rxId}：只引用签署指示，不可自行改剂量；变更须重新签署。",
            FsTone.Gold,
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        val guide = "签署：${clinicalRef.signedBy}\n用法：${clinicalRef.usage}"
        Text(guide, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost("前往处方中心（签署与用法）", {
            // Both buttons in this branch call onClose before their navigation callback.
            onClose()
            onOpenPrescriptionCenter()
        }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonPrimary("提交不适 · 用药安全", {
            onClose(); onOpenSafety()
        }, modifier = Modifier.fillMaxWidth())
    } else {
        // 无处方对应的历史任务只读展示
        FsNoticeBar("历史任务 · 无处方对应：仅保留只读展示，不提供新的打卡入口。", FsTone.Neutral)
    }
}

/**
 * 底部详情 sheet：展示方法 / 必做等标签，并按任务是否对应处方条目
 * 分发到 [TodayTasksPrescriptionDetailSection] 或 [TodayTasksCareDetailSection]。
 */
@Composable
fun TodayTasksDetailSection(
    task: Task?,
    itemOf: (Task) -> SteadyPrescriptionRegistry.RxItem?,
    primaryPathway: String,
    instances: List<PackageInstance>,
    shared: Boolean,
    onSharedFamilyChange: (Boolean) -> Unit,
    reason: String?,
    onReasonChange: (String?) -> Unit,
    actualValue: String?,
    onActualValueChange: (String) -> Unit,
    actualTiming: String?,
    onActualTimingChange: (String) -> Unit,
    onClose: () -> Unit,
    onLastDoneTitle: (String) -> Unit,
    subjectName: String,
    onOpenSafety: () -> Unit,
    onOpenPrescriptionCenter: () -> Unit = {},
) {
    // The sheet's visibility follows task being non-null, and dismissing it calls onClose.
    FsBottomSheet(visible = task != null, onDismiss = onClose, title = task?.title) {
        task?.let { t ->
            val item = itemOf(t)
            // medical is true only when an item exists and marks itself medical, so tasks without
            // an item never get the medical chip.
            val medical = item != null && item.medical
            // Looked up from primaryPathway rather than from the task, and used only by the
            // prescription section.
            val prescription = SteadyPrescriptionRegistry.forPathway(primaryPathway)
            Row(
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                item?.let { RxModalityChip(it.modality) }
                // The method chip prefers the item's methodLabel and falls back to the task's
                // method display name.
                FsChip(item?.methodLabel ?: t.method.displayName, FsTone.Jade)
                if (t.required) FsChip("必做", FsTone.Jade)
                if (medical) FsChip("医疗 · 机构记录", FsTone.Gold)
                if (t.clinicalRef != null) FsChip("医师医嘱", FsTone.Gold)
            }
            Spacer(Modifier.height(4.dp))
            Text(t.basis, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))

            if (item == null) {
                // 无处方条目：进护理详情段
                TodayTasksCareDetailSection(
                    t, instances, shared, onSharedFamilyChange, reason, onReasonChange,
                    onClose, onLastDoneTitle, onOpenSafety, subjectName, onOpenPrescriptionCenter,
                )
                // Without an item the care section chooses between its rhinitis, clinical-ref and
                // read-only views; return@let then skips the prescription section below.
                return@let
            }

            // 有处方条目：进处方详情段
            TodayTasksPrescriptionDetailSection(
                t, item, prescription, medical, reason, onReasonChange,
                actualValue, onActualValueChange, actualTiming, onActualTimingChange,
                onClose, onOpenSafety, onOpenPrescriptionCenter,
            )
        }
    }
}
