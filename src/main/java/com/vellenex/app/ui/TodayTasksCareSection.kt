/*
 * Renders the care-reminders card built from today's doctor-order tasks. It shows rows for
 * medication, diet restrictions, order execution, family and lab documents, each drawn by CareRow.
 * The medication text is chosen by priority. When a pending task exists, one acknowledgement
 * button per Ack entry is shown. Pressing a button records the choice through MedReminderActions
 * and shows a toast. A snooze stores the task id in remembered state, so the next pending task is
 * offered instead. Diet-restriction views are tracked whenever the disease id changes.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.tcm.DiseaseTheoryRegistry
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.care.MedReminderAck
import com.vellenex.app.domain.care.MedReminderActions

@Composable
fun TodayTasksCareSection(
  disease: TcmDisease?,
  doctorOrderTasks: List<Task>,
  pendingMedCount: Int,
  onOpenMedication: () -> Unit,
  onOpenFamily: () -> Unit,
  onOpenClinical: () -> Unit,
  onOpenPrescriptionCenter: () -> Unit = onOpenClinical,
  onOpenLabVision: () -> Unit,
) {
  val toast = LocalFsToast.current
  // Falls back to the default advice text when there is no disease, no registry entry, or a blank
  // entry.
  val diet = disease?.id?.let { DiseaseTheoryRegistry.dietOf(it) }.orEmpty().ifBlank {
    "以医嘱与过敏史为准；无单独忌口清单时先看今日任务里的饮食条目。"
  }
  val medAll = doctorOrderTasks.size
  val medDone = doctorOrderTasks.count { it.status == TaskStatus.Done }
  // Recomputed only when the doctorOrderTasks argument changes; otherwise the cached list survives
  // recompositions.
  val pending = remember(doctorOrderTasks) { MedReminderAck.pendingMedTasks(doctorOrderTasks) }
  // Id of the task last snoozed; it is skipped when picking the task to confirm.
  var optimisticLabel by remember { mutableStateOf<String?>(null) }
  // Only the most recently snoozed id is skipped. With pending [A, B] and A snoozed, B is offered.
  // Snoozing B then brings A back.
  val firstPending = pending.firstOrNull { it.id != optimisticLabel }
  val pathId = disease?.id.orEmpty()
  LaunchedEffect(pathId) {
    // A blank id is reported as "none" so the event always carries a value.
    FsAnalytics.track("diet_restriction_view", mapOf("path_ids" to (pathId.ifBlank { "none" })))
  }

  // Records the acknowledgement first, then updates local state. A snooze changes optimisticLabel,
  // which recomposes and moves firstPending to another task.
  fun applyAck(task: Task, sound: MedReminderAck.Ack) {
    MedReminderActions.apply(task.id, sound)
    if (sound == MedReminderAck.Ack.Snooze) {
      optimisticLabel = task.id
      toast("已推迟，稍后再确认")
    } else {
      toast("已记录：${sound.label}")
    }
  }

  FsSectionCard(title = "照护提醒") {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      // The first matching branch wins. For example, with pendingMedCount 2, the count message
      // shows even when firstPending exists, while its buttons still appear below.
      val medMain = when {
        pendingMedCount > 0 -> "$pendingMedCount 项等待签收后开始；漏服只记事实。"
        firstPending != null -> "待确认：${firstPending.title}（不改剂量）"
        medAll > 0 -> "今日医嘱用药相关 $medAll 项；已完成 $medDone。"
        else -> "暂无用药任务；可在「我的用药」补录药史。"
      }
      CareRow("用药提醒", medMain, "我的用药", onOpenMedication)
      firstPending?.let { t ->
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(6.dp),
          verticalAlignment = Alignment.Top,
        ) {
          // One button per Ack entry, in declaration order; each applies that entry to the same
          // task t.
          MedReminderAck.Ack.entries.forEach { a ->
            FsButtonGhost(a.label, { applyAck(t, a) })
          }
        }
      }
      // Passing no CTA means CareRow draws no button for this row.
      CareRow("今日忌口", diet)
      val orderMain = when {
        medAll == 0 -> "医师发布方案后才会出现医嘱分区；不可自行改剂量。"
        else -> "医嘱 $medDone/$medAll 已执行；点「处方中心」看签署与用法，不可自行改剂量。"
      }
      // Any task with a clinicalRef sends the CTA to the prescription center; otherwise it goes to
      // onOpenClinical.
      val hasPrescription = doctorOrderTasks.any { it.clinicalRef != null }
      CareRow(
        "医嘱执行",
        orderMain,
        if (hasPrescription) "处方中心" else "医药",
        if (hasPrescription) onOpenPrescriptionCenter else onOpenClinical,
      )
      CareRow(
        "亲友关注",
        "授权范围内可提醒/代记；紧急通知用人话，不说内部词。",
        "家庭",
        onOpenFamily,
      )
      CareRow(
        "检查单据",
        "缺证时可拍照识别，确认后保存；与戒指趋势分列。",
        "去识别",
        onOpenLabVision,
      )
    }
  }
}

/**
 * Draws a title with an optional ghost button, and the body caption below in faded ink. The button
 * appears only when both the label and the callback are non-null.
 */
@Composable
private fun CareRow(
  title: String,
  body: String,
  ctaLabel: String? = null,
  onCta: (() -> Unit)? = null,
) {
  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
  ) {
    Row(
      modifier = Modifier.fillMaxWidth(),
      verticalAlignment = Alignment.Top,
      horizontalArrangement = Arrangement.SpaceBetween,
    ) {
      Text(
        title,
        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        color = FsTheme.colors.ink,
        modifier = Modifier.weight(1f),
      )
      if (ctaLabel != null && onCta != null) {
        FsButtonGhost(ctaLabel, onClick = onCta)
      }
    }
    Text(
      body,
      style = FsTheme.type.captionXs,
      color = FsTheme.colors.inkA(0.55f),
      modifier = Modifier.padding(top = 2.dp),
    )
  }
}
