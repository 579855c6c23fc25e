/*
 * Renders three home-screen Compose cards: today's required tasks, clinician follow-ups and a
 * rhinitis entry. Each card is drawn only from the lists, counts and flags it is given, and taps
 * go back only through callbacks. Navigation leaves as route strings through onNavigate, and
 * toggles leave through onToggleTask or onToggle. Nothing here changes the data, so the caller
 * must pass updated lists, completedCount and isExpanded before the screen changes. The tasks card
 * picks one of three layouts, and the private taskOriginLabel turns a task's origin fields into a
 * short caption for each row.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.medical.ClinicalFollowUp
import com.vellenex.app.data.model.Task
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.SteadyStages

/**
 * 今日必做任务卡片。优先模式下只突出 1 项，其余可展开；否则显示前 3 项。
 * @param requiredTasks 今日必做任务（含 status）
 * @param pendingRequired 未完成必做，优先模式下取第一项作为主任务
 * @param isExpanded 是否展开其余项
 * @param onShowAllTodayTasksChange 切换展开状态的回调
 */
@Composable
fun A03HomeTodayTasksSection(
    requiredTasks: List<Task>,
    completedCount: Int,
    hasPriority: Boolean,
    pendingRequired: List<Task>,
    isExpanded: Boolean,
    onShowAllTodayTasksChange: (Boolean) -> Unit,
    block: SteadyFramework.StageBlock?,
    onNavigate: (String) -> Unit,
    onToggleTask: (Task) -> Unit,
    diseaseCount: Int = 0,
    totalMinutes: Int = 0,
    sharedMinutes: Int = 0,
) {
    FsSectionCard(
        title = "今日必做",
        action = {
            // 标题栏入口：跳转任务中心
            Row(
                modifier = Modifier.clickable { onNavigate("app/tasks") },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header label takes the first matching branch, so an empty list shows the
                // task-centre label even when hasPriority is true. Otherwise, with completedCount
                // 2 and five tasks, it reads "2/5 项 · 全部". completedCount is shown as passed in
                // and is not derived from the list here.
                Text(
                    when {
                        requiredTasks.isEmpty() -> "任务中心"
                        hasPriority -> "先做 1 项 · 全部"
                        else -> "$completedCount/${requiredTasks.size} 项 · 全部"
                    },
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.brand,
                )
                Icon(
                    Icons.Default.KeyboardArrowRight,
                    contentDescription = null,
                    tint = FsTheme.colors.brand,
                    modifier = Modifier.size(16.dp),
                )
            }
        },
    ) {
        // —— 多病共存负担文案（管理 2 个以上病种时显示）——
        if (diseaseCount > 1 && requiredTasks.isNotEmpty()) {
            // The burden line needs more than one disease and at least one task. With the default
            // diseaseCount of 0 it never appears, and the savings clause is added only when
            // sharedMinutes is positive.
            Text(
                "同时管理 ${diseaseCount} 个病 · 今天大约需要 ${totalMinutes} 分钟" +
                    (if (sharedMinutes > 0) "（共享已省 ${sharedMinutes} 分钟）" else "") +
                    " · 不合并成一个分数",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.55f),
                modifier = Modifier.padding(bottom = 6.dp),
            )
        }

        // The three layouts exclude each other: the empty list, then priority mode, then the
        // top-three list. The empty check must come first because the priority branch calls
        // requiredTasks.first(), which throws on an empty list.
        if (requiredTasks.isEmpty()) {
            Text(
                "今天没有必做任务。选定一个病种并开始管理后，这里会出现今天要做的事；关注不等于确诊。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            // 给出选择病种的入口
            Text(
                "去选择病种并开始管理 ›",
                modifier = Modifier.padding(top = 6.dp).clickable { onNavigate("app/chronic") },
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
            )
        } else if (hasPriority) {
            // 今日一件事
            val task = pendingRequired.firstOrNull() ?: requiredTasks.first()
            // The featured task chosen just above is the first pending required task, or the first
            // required task when nothing is pending. It backs both the title and the 完成 button
            // below.
            Text("今天只做这一件", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
            Text(
                "先完成这 1 项即可，不必补齐全部；记录后回到这里再决定下一件。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
                modifier = Modifier.padding(top = 2.dp, bottom = 4.dp),
            )
            // Tapping the row opens the task centre, while the inner 完成 chip has its own click
            // handler that toggles the featured task instead of navigating.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.55f))
                    .clickable { onNavigate("app/tasks") }
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            ) {
                // weight(1f) with a single line and an ellipsis lets a long title shrink, so the
                // 完成 chip keeps its space at the end of the row.
                Text(
                    task.title,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.ink,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // This only reports the toggle; the featured task changes only when the caller
                // supplies new pendingRequired data.
                Text(
                    "完成",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = Color.White,
                    modifier = Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.brand)
                        .clickable { onToggleTask(task) }
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                )
            }
            // 其余必做：收起时默认隐藏，展开后才显示
            val rest = requiredTasks.sortedBy { it.status }.filter { it.id != task.id }
            // The expand label counts requiredTasks.size - 1, so four required tasks give "展开其余 3
            // 项". It is hidden for a single task because there is nothing else to expand. A tap
            // passes the negated isExpanded back, and the caller must store it.
            if (requiredTasks.size > 1) {
                Text(
                    if (isExpanded) "收起其余 ${requiredTasks.size - 1} 项" else "展开其余 ${requiredTasks.size - 1} 项",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.brand,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .clickable { onShowAllTodayTasksChange(!isExpanded) },
                )
            }
            // Expanded rows use rest, which holds all required tasks ordered by the natural order
            // of status, minus any task whose id matches the featured task. Each row opens the
            // task centre on tap and toggles that task through its action.
            if (isExpanded) {
                rest.forEach { t ->
                    HomeTaskRow(
                        title = t.title,
                        status = t.status,
                        onClick = { onNavigate("app/tasks") },
                        onAction = { onToggleTask(t) },
                        caption = taskOriginLabel(t),
                    )
                }
            }
        } else {
            // 显示前 3 项，其余收纳到任务清单入口
            requiredTasks.sortedBy { it.status }.take(3).forEach { task ->
                HomeTaskRow(
                    title = task.title,
                    status = task.status,
                    onClick = { onNavigate("app/tasks") }, // 跳转到任务中心
                    onAction = { onToggleTask(task) }, // 直接完成
                    caption = taskOriginLabel(task),
                )
            }
            // The top-three branch draws at most three rows ordered by status, and this link
            // counts the ones not drawn. Five tasks give three rows plus "另有 2 项".
            if (requiredTasks.size > 3) {
                Text(
                    "另有 ${requiredTasks.size - 3} 项在任务清单 ›",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .clickable { onNavigate("app/tasks") }
                        .padding(top = 2.dp, bottom = 2.dp),
                )
            }
        }
        // —— 自报完成提示 + 本阶段每天上限说明 ——
        if (requiredTasks.isNotEmpty()) {
            // The self-report disclaimer appears in both non-empty layouts, whatever the
            // completion count.
            Text(
                "只点完成记为「自报完成」，是否有效由复盘按观察期判断。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // This line is independent of the task list, so it appears whenever a stage block is
        // given, even with no tasks. The cap is whatever SteadyStages.maxDailyRequired returns for
        // block.index, and it is only displayed here, not applied to the list.
        if (block != null) {
            Text(
                "本阶段「${block.userTitle}」每天最多 ${SteadyStages.maxDailyRequired(block.index)} 件，一次只推进一点，不是医学限制。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        // —— 今天做完：完成态 + 去复盘入口 ——
        if (requiredTasks.isNotEmpty() && completedCount == requiredTasks.size) {
            // The all-done banner needs a non-empty list and completedCount equal to its size, for
            // example 3 of 3. With no tasks and a count of 0 it stays hidden, and the empty-state
            // text shows instead.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.55f))
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            ) {
                Icon(Icons.Default.Check, null, tint = FsTheme.colors.brand, modifier = Modifier.size(16.dp))
                Column(Modifier.weight(1f)) {
                    Text("今天已全部完成", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                    Text("完成记录已保存；可去复盘看这一阶段的执行结果。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
                // This is the banner's only tap target, and it routes to the review screen.
                Text(
                    "去复盘",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = Color.White,
                    modifier = Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.brand)
                        .clickable { onNavigate("app/review") }
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                )
            }
        }
    }
}

/** 医师随访卡片；点击一项切换其执行状态。 */
@Composable
fun A03HomeFollowUpsSection(
    followUps: List<ClinicalFollowUp>,
    onToggle: (ClinicalFollowUp) -> Unit,
) {
    // An empty list returns before any card is drawn, so no empty follow-up card appears.
    if (followUps.isEmpty()) return
    // pending counts follow-ups not yet done. The header chip shows 已完成 in Jade at zero and the
    // count in Gold otherwise, so two open items out of three read "2 项待完成".
    val pending = followUps.count { !it.done }
    FsSectionCard(
        "医师随访",
        action = {
            FsStatusChip(
                if (pending == 0) "已完成" else "${pending} 项待完成",
                if (pending == 0) FsTone.Jade else FsTone.Gold,
            )
        },
    ) {
        // sortedBy on a Boolean puts false before true, so open follow-ups are listed first.
        // Because the sort is stable, the given order is kept within each group. The whole row is
        // the tap target and passes that follow-up to onToggle.
        followUps.sortedBy { it.done }.forEach { fu ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { onToggle(fu) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    // Done titles are dimmed to 0.45 alpha against 0.8 for open ones, in addition
                    // to the status chip at the row's end.
                    Text(
                        fu.title, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = if (fu.done) FsTheme.colors.inkA(0.45f) else FsTheme.colors.inkA(0.8f),
                    )
                    // method and dueDate are put into the string through their own string form,
                    // with no date formatting here.
                    Text(
                        "${fu.method} · 截止 ${fu.dueDate}",
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                    )
                }
                FsStatusChip(if (fu.done) "已完成" else "待完成", if (fu.done) FsTone.Jade else FsTone.Gold)
            }
        }
        // The footnote appears under the list whenever the card is shown.
        Text(
            "随访任务由医师签署时生成；勾选只同步执行状态，不改写医案与处方。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/**
 * 关注方向「鼻炎 / 鼻塞」入口卡片；点击跳转任务中心。
 * 只在此方向管理中时显示（rhinitisEnabled）。
 */
@Composable
fun A03HomeRhinitisSection(
    rhinitisEnabled: Boolean,
    rhinitisCount: Int,
    rhinitisApplicable: Int,
    onNavigate: (String) -> Unit,
) {
    // Nothing is drawn unless the direction is enabled. The two counts are then shown as given, as
    // "count/applicable", for example 1/3.
    if (!rhinitisEnabled) return
    // The whole card is the click target and opens the task centre. The 去记录 text and the arrow
    // inside it have no click handler of their own.
    FsSectionCard(
        onClick = { onNavigate("app/tasks") },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    text = "关注方向 · 鼻炎 / 鼻塞",
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                Text(
                    "今日鼻炎任务 ${rhinitisCount}/${rhinitisApplicable} 项；" +
                        "症状与诱因按自报记录，设备数据仅作背景，不诊断、不检测过敏原。" +
                        "出现鼻出血、单侧持续鼻塞、面部疼痛/麻木或发热请先就医。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
            Text(
                "去记录",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
            )
            Icon(
                Icons.Default.KeyboardArrowRight,
                contentDescription = null,
                tint = FsTheme.colors.brand,
                modifier = Modifier.size(12.dp),
            )
        }
    }
}

// 任务来源的固定标签
private fun taskOriginLabel(task: Task): String? = when {
    // Branch order settles overlaps: any task with a clinicalRef is labelled 医嘱 whatever its
    // origin, so origin "self_plan" plus a clinicalRef yields 医嘱, not 自己安排. packageInstanceId is
    // checked only for the gongwei and derived labels. Unmatched origins give null, and that null
    // is passed on as the row caption.
    task.origin == "doctor_order" || task.clinicalRef != null -> "医嘱"
    task.origin == "self_plan" -> "自己安排"
    task.origin == "gongwei" || task.packageInstanceId == "gongwei" -> "公卫"
    task.origin == "derived" || task.packageInstanceId == "derived" -> "补资料"
    task.origin == "service" -> "服务"
    task.origin == "monitor" || task.origin == "monitoring" || task.origin == "device" -> "观察"
    else -> null
}
