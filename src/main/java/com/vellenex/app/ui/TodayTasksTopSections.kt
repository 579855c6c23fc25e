/*
 * Builds the upper sections of a daily-task screen as stateless composables: a hero header with
 * completion counts, an empty-state card, a dismissible banner naming the last recorded task, a
 * warning banner shown after a discomfort report, and a card that breaks tasks down by source.
 * Each function takes plain values and callbacks from its caller and keeps no state of its own.
 * Deciding which section to show, dismissing banners, navigating and loading tasks all happen in
 * the caller. Styling comes from FsTheme and the shared Fs* components.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.Task

/**
 * Shows done and total exactly as passed, with no clamping. For example, done=3, total=5,
 * optionalCount=2 renders "已完成 3 / 5 项" plus "另有 2 项可选". An optionalCount of zero or below drops
 * both the optional note and its spacer.
 */
@Composable
internal fun TodayTasksHeroHeader(
  primaryPathway: String,
  done: Int,
  total: Int,
  optionalCount: Int,
) {
  FsHeroCard {
    Text("今日任务", style = FsTheme.type.displaySm, color = FsTheme.colors.onBrandText, fontWeight = FontWeight.Bold)
    // Only the exact string "rhinitis" selects the rhinitis wording. Any other value, including a
    // different casing, gets the shared basic-task wording.
    Text(
      if (primaryPathway == "rhinitis") {
        "鼻炎任务按已批准模板发送；症状评分与诱因记录为自报，设备数据只作背景、不参与判定。"
      } else {
        "基础任务与睡眠路径共享执行，不重复打卡。"
      },
      style = FsTheme.type.bodySm,
      color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(
        "已完成 $done / $total 项",
        style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
        color = FsTheme.colors.onBrandText,
      )
      if (optionalCount > 0) {
        Spacer(Modifier.width(FsTheme.space.sm))
        Text("另有 $optionalCount 项可选", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.68f))
      }
    }
  }
}

/**
 * Covers three cases: no plan and rhinitis, no plan, or an active plan with no tasks generated
 * yet. isRhinitis only changes the output when noActivePlan is true. With an active plan, both
 * flags give the same title and message and no buttons.
 */
@Composable
internal fun TodayTasksEmptySection(
  noActivePlan: Boolean,
  isRhinitis: Boolean,
  onNavigateModule: (String) -> Unit,
) {
  FsSectionCard(if (noActivePlan && isRhinitis) "今日暂无鼻炎任务" else "今日暂无任务") {
    Text(
      when {
        noActivePlan && isRhinitis ->
          "可先启动鼻炎自管方案生成今日任务；也可购买管理套餐升级。自管方案不等于医师医嘱。"
        noActivePlan ->
          "还没有生效方案：去慢病目录关注病种并启动自管方案后，今日必做会自动生成。关注不等于确诊。"
        else -> "方案已生效，今日任务将在进入本页时按执行日生成。"
      },
      style = FsTheme.type.captionXs,
      color = FsTheme.colors.inkA(0.65f),
    )
    // Both buttons appear only when there is no active plan. The primary button passes the literal
    // route "app/chronic", and the ghost button passes whatever R.planRoute() returns.
    if (noActivePlan) {
      FsButtonPrimary(
        if (isRhinitis) "去慢病启动自管" else "去慢病目录关注并启动自管",
        { onNavigateModule("app/chronic") },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
      )
      FsButtonGhost("之后可在管理方案升级套餐", { onNavigateModule(R.planRoute()) }, Modifier.fillMaxWidth())
    }
  }
}

/**
 * The banner never hides itself. Tapping "知道了" only calls onDismiss, so the caller must stop
 * composing the banner. The icon has a null contentDescription, so screen readers skip it and read
 * the title text instead.
 */
@Composable
internal fun TodayTasksLastDoneBanner(title: String, onDismiss: () -> Unit) {
  Box(
    modifier =
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(FsTheme.shape.card))
        .background(FsTheme.colors.brandSoft.copy(alpha = 0.55f))
        .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
        .padding(FsTheme.space.md),
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
      Spacer(Modifier.width(8.dp))
      // weight(1f) gives the text column all the remaining width, which keeps the dismiss label
      // pinned to the end of the row even with a long title.
      Column(modifier = Modifier.weight(1f)) {
        Text("已记下：$title", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brandDark)
        Text(
          "这一次会进入复盘判断，单次完成不判有效；不用再填表。",
          style = FsTheme.type.captionXs,
          color = FsTheme.colors.inkA(0.65f),
          modifier = Modifier.padding(top = 2.dp),
        )
      }
      // clip comes before clickable so the ripple stays circular. padding comes after clickable so
      // the tappable area includes the padding and is larger than the text.
      Text(
        "知道了",
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        color = FsTheme.colors.brand,
        modifier =
          Modifier
            .clip(CircleShape)
            .clickable(onClick = onDismiss)
            .padding(horizontal = 8.dp, vertical = 8.dp),
      )
    }
  }
}

/**
 * Each callback is wired to exactly one button, and the banner holds no state. The caller decides
 * when the banner is shown.
 */
@Composable
internal fun TodayTasksDiscomfortBanner(
  onOpenSafety: () -> Unit,
  onOpenClinicalConsult: () -> Unit,
  onOpenClinical: () -> Unit,
) {
  Box(
    modifier =
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(FsTheme.shape.card))
        .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
        .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
        .padding(FsTheme.space.md),
  ) {
    Column {
      Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.goldDeep)
        Spacer(Modifier.width(8.dp))
        Text(
          "执行信号超出生活行动范围",
          style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
          color = FsTheme.colors.goldDeep,
        )
      }
      Spacer(Modifier.height(8.dp))
      Text(
        "你已在今日任务中记录「不舒服」。五法行动不支持继续自行调整——按批准规则提示需要专业判断。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
      )
      Spacer(Modifier.height(8.dp))
      // Both buttons take weight(1f), so they split the row width equally. Top alignment keeps
      // them level if one label wraps.
      Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
        FsButtonPrimary("提交不适 · 用药安全", onOpenSafety, modifier = Modifier.weight(1f))
        FsButtonGhost("预约复诊", onOpenClinicalConsult, Modifier.weight(1f))
      }
      Spacer(Modifier.height(8.dp))
      FsButtonGhost("医药", onOpenClinical, Modifier.fillMaxWidth())
      Spacer(Modifier.height(8.dp))
      Text(
        "不适走用药安全报告，不进普通售后；复诊后医师指示以「处方引用」任务回本页，五法不创建或改药。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
      )
    }
  }
}


/**
 * publicTasks and onOpenPrescription have defaults. A caller that passes neither gets no
 * public-task rows, no clickable rows and no prescription button.
 */
@Composable
internal fun TodayTasksSourceSection(
  doctorOrderTasks: List<Task>,
  planTasks: List<Task>,
  publicTasks: List<Task> = emptyList(),
  onOpenPrescription: (() -> Unit)? = null,
) {
  // planTasks is split by origin. Exactly "self_plan" counts as self-managed, and any other origin
  // value counts as plan. The two counts therefore always add up to planTasks.size.
  val selfPlanCount = planTasks.count { it.origin == "self_plan" }
  val methodPlanCount = planTasks.count { it.origin != "self_plan" }
  FsSectionCard("任务来源（L03 分区）") {
    Text(
      "医嘱 ${doctorOrderTasks.size} · 自管 $selfPlanCount · 公卫 ${publicTasks.size} · 方案 $methodPlanCount",
      style = FsTheme.type.captionXs,
      color = if (doctorOrderTasks.isEmpty() && publicTasks.isEmpty()) FsTheme.colors.inkA(0.65f) else FsTheme.colors.goldDeep,
      modifier = Modifier.padding(bottom = 6.dp),
    )
    // Doctor orders take precedence over public tasks when choosing the message. If both lists are
    // non-empty, only the doctor-order text is shown.
    Text(
      when {
        doctorOrderTasks.isNotEmpty() ->
          "医师医嘱只引用已签署处方/医嘱，不可自行删除或改剂量；不适请反馈医师。自管任务可自行完成。"
        publicTasks.isNotEmpty() ->
          "公卫待办只读引用，不计入自管必做；主 CTA 仍是逆转自管。医嘱签署后出现在「医师医嘱」区。"
        else ->
          "医师医嘱、公卫待办与自管任务分区展示；医嘱不可自行删改剂量。"
      },
      style = FsTheme.type.captionXs,
      color = FsTheme.colors.inkA(0.65f),
    )
    if (publicTasks.isNotEmpty()) {
      Text("公卫待办 ${publicTasks.size} 项（只读）：", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 6.dp))
      // Only the first three public tasks are listed. The heading line above still shows the full
      // count.
      publicTasks.take(3).forEach { task ->
        Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
          FsChip("公卫", FsTone.Neutral, compact = true)
          Spacer(Modifier.width(8.dp))
          Text(task.title, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f), modifier = Modifier.weight(1f))
        }
      }
    }
    // Lists the first three doctor orders. A row becomes clickable only when a callback exists and
    // that task has a clinicalRef. Otherwise Modifier is used, which adds nothing.
    doctorOrderTasks.take(3).forEach { task ->
      val clinical = task.clinicalRef
      Row(
        modifier =
          Modifier
            .fillMaxWidth()
            .then(if (onOpenPrescription != null && clinical != null) Modifier.clickable(onClick = onOpenPrescription) else Modifier)
            .padding(top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        FsChip("医师医嘱", FsTone.Gold, compact = true)
        Spacer(Modifier.width(8.dp))
        Text(
          task.title,
          style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
          color = FsTheme.colors.inkA(0.8f),
          modifier = Modifier.weight(1f),
        )
        // When clinical is null, the safe call gives null and isNullOrBlank is true, so this
        // branch is skipped. The double !! is therefore reached only when clinical and signedBy
        // are both non-null and signedBy is non-blank.
        if (!clinical?.signedBy.isNullOrBlank()) {
          Text(clinical!!.signedBy!!, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
      }
    }
    // For example, five doctor orders show three rows followed by "另有 2 项医师医嘱…". With three or
    // fewer orders this line is not shown.
    if (doctorOrderTasks.size > 3) {
      Text("另有 ${doctorOrderTasks.size - 3} 项医师医嘱，见下方时间窗任务。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 4.dp))
    }
    // This note appears only when self-managed tasks and doctor orders exist together. Otherwise
    // there is nothing to tell apart.
    if (selfPlanCount > 0 && doctorOrderTasks.isNotEmpty()) {
      Text(
        "自管 $selfPlanCount 项仍可执行，与医嘱分区统计；不影响医嘱完成情况。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier.padding(top = 6.dp),
      )
    }
    // Checks every doctor order, not only the three rows shown. The button can therefore appear
    // even when none of the visible rows is clickable.
    if (onOpenPrescription != null && doctorOrderTasks.any { it.clinicalRef != null }) {
      Spacer(Modifier.height(8.dp))
      FsButtonGhost("前往处方中心（签署与用法）", onOpenPrescription, Modifier.fillMaxWidth())
    }
  }
}
