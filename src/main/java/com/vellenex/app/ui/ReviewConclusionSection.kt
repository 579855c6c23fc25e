/*
 * Renders the review's conclusion card and, when an adjustment is suggested, a second card for it.
 * The conclusion card shows the report's conclusion text, shortcut buttons when no required
 * records exist, three tiles whose labels come from fixed thresholds, and a citation notice.
 * suggestAdjustment receives the stats, data coverage, improvement counts and the reviewed flag,
 * and its result decides whether the adjustment card appears at all. All navigation goes through
 * onNavigateModule with route strings.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.ReviewStats
import com.vellenex.app.data.journey.pathwayNameOf
import com.vellenex.app.data.model.ReviewReport
import com.vellenex.app.ui.review.suggestAdjustment
import kotlin.math.roundToInt

/**
 * A fixed neutral chip lambda. No other code here reads it.
 */
internal val conclusionAdviceChip: @Composable () -> Unit = {
    FsStatusChip(text = "仅建议", tone = FsTone.Neutral)
}

/**
 * conclusionHeadline is compared with "有改善" exactly to pick the Jade chip, and any other headline
 * gets Gold. coverageDays is always shown against a fixed denominator of 7.
 */
@Composable
fun ReviewConclusionSection(
  data: ReviewReport,
  stats: ReviewStats,
  coverageDays: Int,
  improvedCount: Int,
  conclusionHeadline: String,
  pathway: String,
  reviewed: Boolean,
  onNavigateModule: (String) -> Unit,
) {
  // ── 上次结论（结论 / 三联格 / 无必做项时的下一步 / 引用）──────────
  FsSectionCard(
    "上次结论",
    trailing = {
      FsStatusChip(
        conclusionHeadline,
        if (conclusionHeadline == "有改善") FsTone.Jade else FsTone.Gold,
      )
    },
  ) {
    Text(data.conclusion, style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.8f))

    // 上一区间没有任何必做项（requiredTotal == 0）时，给出两个跳转：
    // 去管理方案 + 去今日任务。
    if (stats.requiredTotal == 0) {
      Row(
        modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
      ) {
        FsButtonPrimary("去管理方案", { onNavigateModule(R.planRoute()) }, modifier = Modifier.weight(1f))
        FsButtonGhost("去今日任务", { onNavigateModule("app/tasks") }, modifier = Modifier.weight(1f))
      }
    }

    Spacer(Modifier.height(8.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
      // The label tests the raw rate, not the rounded figure. For example, 0.695 displays as 70%,
      // but it is below 0.7 and so reads 执行不足.
      ConclusionTile(
        "${(data.executionRate * 100).roundToInt()}%",
        "执行",
        if (data.executionRate >= 0.7) "达标" else "执行不足",
        modifier = Modifier.weight(1f),
      )
      // The same raw-value comparison applies here with the 0.8 threshold. For example, 0.796
      // shows 80% but reads 数据不足.
      ConclusionTile(
        "${(data.dataCoverage * 100).roundToInt()}%",
        "资料完整度",
        if (data.dataCoverage >= 0.8) "达标" else "数据不足",
        modifier = Modifier.weight(1f),
      )
      // An empty goalProgress shows a dash and the no-device label. Otherwise the tile shows
      // improvedCount over the list size: 2/5 reads 有改善 and 0/5 reads 未改善.
      ConclusionTile(
        if (data.goalProgress.isEmpty()) "—" else "$improvedCount/${data.goalProgress.size}",
        "指标向好",
        if (data.goalProgress.isEmpty()) "无设备记录" else if (improvedCount > 0) "有改善" else "未改善",
        modifier = Modifier.weight(1f),
      )
    }
    // 三格分别是什么：执行=过程，资料=可判断性，指标=结果。
    Spacer(Modifier.height(8.dp))
    Text(
      "三格分别是：执行＝按计划做了多少（过程）；资料完整度＝设备与记录够不够（能不能判断）；指标向好＝身体指标是否变化（结果）。",
      style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
    )
    Spacer(Modifier.height(8.dp))
    // The notice joins the pathway's display name, the window label, the required-record count and
    // coverageDays out of 7 into one line.
    FsNoticeBar(
      "引用：${pathwayNameOf(pathway)} · 复盘窗口 ${stats.windowLabel} · " +
        "必做记录 ${stats.requiredTotal} 项 · 设备资料完整度 $coverageDays/7 天",
      tone = FsTone.Neutral,
    )
  }

  // ── 建议的调整 ─────────────────────────────────────────────
  // 只有 suggestAdjustment 给出建议时才显示：主按钮跳主路由，
  // 同时有次要标签和次要路由时再给一个次要按钮。调整不会自动生效。
  suggestAdjustment(stats, data.dataCoverage, improvedCount, data.goalProgress.size, reviewed)?.let { adj ->
    FsSectionCard(
      "建议的调整",
      trailing = {
        FsStatusChip("待确认", FsTone.Gold)
      },
    ) {
      Text(
        adj.headline,
        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        color = FsTheme.colors.ink,
      )
      Text(adj.reason, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 2.dp))
      Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
      ) {
        // The primary button always appears once an adjustment exists.
        FsButtonPrimary(adj.primaryLabel, { onNavigateModule(adj.primaryRoute) }, modifier = Modifier.weight(1f))
        val secondaryLabel = adj.secondaryLabel
        val secondaryRoute = adj.secondaryRoute
        // The label and route are copied into local vals so both can be smart-cast to non-null.
        // The secondary button appears only when both are present.
        if (secondaryLabel != null && secondaryRoute != null) {
          FsButtonGhost(secondaryLabel, { onNavigateModule(secondaryRoute) }, modifier = Modifier.weight(1f))
        }
      }
      Text(
        "调整不会自动生效：任务与套餐变更需你确认；涉及医疗内容由专业人员判断。",
        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier.padding(top = 4.dp),
      )
    }
  }
}
