/*
 * Renders a section card listing at most ten plan tasks, one row each: the title, the pathway name
 * of the package instance whose id matches the task's packageInstanceId, the task method, the
 * layer label, an optional required chip and a status chip. Every row click calls onOpen with the
 * same "app/tasks" route. A fixed note always closes the card.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus

/**
 * 协调计划的任务包含项（最多展示 10 项），逐项显示归属路径、任务方式、协调层与状态。
 */
@Composable
fun A30TaskPlanSection(
    tasks: List<Task>,
    instances: List<PackageInstance>,
    onOpen: (String) -> Unit,
) {
    FsSectionCard(title = "协调计划包含项", trailing = {
        Text("${tasks.size} 项任务", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }) {
        // Only the first ten tasks get rows, but the header counts them all: 14 tasks show "14
        // 项任务" above ten rows.
        tasks.take(10).forEach { t ->
            val pkg = instances.firstOrNull { it.id == t.packageInstanceId }
            FsListRow(
                title = t.title,
                subtitle = "${pkg?.pathwayName ?: "—"} · ${t.method.displayName} · ${t.layer?.let { SteadyCopy.layerPlain(it).first } ?: "—"}",
                trailing = {
                    if (t.required) FsChip("必做", tone = FsTone.Jade, small = true)
                    FsStatusChip(when (t.status) {
                        // This when has no else, so adding a TaskStatus value needs a label here.
                        TaskStatus.Done -> "已完成"; TaskStatus.Todo -> "待执行"; TaskStatus.Waiting -> "等待"
                        TaskStatus.Blocked -> "受阻"; TaskStatus.Skipped -> "已跳过"; TaskStatus.Unknown -> "状态待确认"
                    }, tone = when (t.status) {
                        TaskStatus.Done -> FsTone.Jade
                        TaskStatus.Waiting, TaskStatus.Blocked -> FsTone.Gold
                        else -> FsTone.Neutral
                    })
                },
                onClick = { onOpen("app/tasks") },
            )
        }
        // The placeholder shows only when the list is empty; the spacer and note below render
        // either way.
        if (tasks.isEmpty()) {
            Text("当前没有任务；套餐生效后按病种任务模板生成。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "各包含项独立生效、互不等待；一个病种等待不阻断其他病种已具备条件的任务。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
