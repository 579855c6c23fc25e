/*
 * Renders a card that compares each task's planned dose, looked up through the caller-supplied
 * rxItemOf, with its recorded execution and deviation reason. For each task it matches one
 * execution by taskId, then derives a status chip and three text lines from that execution's done,
 * evidenceQuality, actual and reason fields. A fixed footer note follows the rows.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.TaskExecution
import com.vellenex.app.data.model.Task
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

// 计划 vs 实际：把注册表计划剂量与已记录的实际执行（含偏差原因）并排展示。
@Composable
fun ExecutionDoseSection(
    tasks: List<Task>,
    executions: List<TaskExecution>, // 已记录的执行（空白 actual 在此显式标出）
    rxItemOf: (Task) -> SteadyPrescriptionRegistry.RxItem?,
) {
    FsSectionCard("计划 vs 实际", { }) {
        // Only the first eight tasks get a row; an empty list leaves just the footer note.
        tasks.take(8).forEach { t ->
            val rx = rxItemOf(t)
            // If several executions share a taskId, only the first in list order is shown; no
            // match yields null, which every line below treats as unrecorded.
            val ex = executions.firstOrNull { it.taskId == t.id }
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(FsTheme.colors.cardAlt)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(t.title, Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                    // Chip tone: no execution is neutral; done with evidenceQuality exactly
                    // "sufficient" is jade; any other done, and not done, both get gold with
                    // different labels.
                    FsChip(
                        if (ex == null) "未记录" else if (ex.done && ex.evidenceQuality=="sufficient") "证据充分" else if (ex.done) "证据不足" else "未完成",
                        if (ex == null) FsTone.Neutral else if (ex.done && ex.evidenceQuality=="sufficient") FsTone.Jade else FsTone.Gold,
                        compact = true,
                    )
                }
                Text(
                    "计划：" + (rx?.let { it.dose.summary() + " · " + it.frequency } ?: "无处方映射"),
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                )
                // A non-null actual is shown even when done is false; the self-report placeholder
                // appears only when done is true and actual is null.
                Text(
                    "实际：" + (ex?.actual ?: if (ex?.done == true) "仅点完成（未填写实际剂量）" else "—"),
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                )
                // An explicit reason always wins; otherwise the missing-dose note appears under
                // the same done-without-actual condition as the line above.
                Text(
                    "偏差原因：" + (ex?.reason ?: if (ex?.done == true && ex.actual == null) "实际剂量缺失" else "—"),
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
            }
        }
        Text(
            "只点完成未填写实际剂量 → 记「自报完成 · 证据不足」；设备观察与自报分列，不互相替代。计划剂量以专业审核后的方案为准。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
    }
}
