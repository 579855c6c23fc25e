/*
 * Builds the mall's top card from a plan recommendation and an optional bound package instance, in
 * one of two layouts chosen by whether the instance is null. With an instance, it shows the plan,
 * its stage, today's required-task progress, up to three order lines, and navigation buttons.
 * Without one, it shows the recommendation headline, up to two reasons, a risk or gap notice, and
 * a single button. It holds no state, and all navigation goes through the callbacks.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.domain.care.PlanRecommendation
import com.vellenex.app.ui.pkgFen2yuan

/**
 * 商城顶部：按当前周期推荐方案。
 * 已绑定方案则只展示方案与组件/耗材；未绑定时提示先定方案、再选单品。
 */
@Composable
fun MallPlanSupplySection(
  recommendation: PlanRecommendation,
  instance: PackageInstance?,
  order: JourneyOrder?,
  onOpenPackages: () -> Unit,
  onOpenTasks: (() -> Unit)? = null,
) {
  if (instance != null) {
    FsSectionCard(title = "当前方案 · ${instance.packageName}", trailing = { FsChip(instance.tierName, tone = FsTone.Jade, selected = true) }) {
      // The stage number is shown one-based, so a stageIndex of 2 reads 第 3/6 步. The total is the
      // literal 6.
      Text(
        "${recommendation.pathwayName} · ${recommendation.stageLabel}（第 ${recommendation.stageIndex + 1}/6 步）",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.55f),
      )
      // A non-positive todayTotal hides this progress line, so a 0/0 count never appears.
      if (recommendation.todayTotal > 0) {
        Text(
          "今日必做 ${recommendation.todayDone}/${recommendation.todayTotal}；执行结果进入下一次复盘。",
          modifier = Modifier.padding(top = 2.dp),
          style = FsTheme.type.captionXs,
          color = FsTheme.colors.inkA(0.65f),
        )
      }
      // Only the exact kinds "product", "task" and "service" are kept, and at most the first three
      // in order sequence. A null order or null lines gives an empty list, which skips the whole
      // block.
      val planLines = order?.lines?.filter { it.kind == "product" || it.kind == "task" || it.kind == "service" }?.take(3).orEmpty()
      if (planLines.isNotEmpty()) {
        Spacer(Modifier.height(6.dp))
        Text("本方案内的组件与耗材", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.65f))
        for (line in planLines) {
          Row(
            Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
          ) {
            Column(Modifier.weight(1f)) {
              Text(line.name, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f))
              // A blank SKU name leaves only the line name, with no empty second row.
              if (line.selectedSkuName.isNotBlank()) {
                Text(line.selectedSkuName, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
              }
            }
            // A priceFen of zero or less shows 按方案 instead of an amount. Positive values are
            // formatted by pkgFen2yuan.
            Text(
              if (line.priceFen > 0) pkgFen2yuan(line.priceFen) else "按方案",
              style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
              color = FsTheme.colors.inkA(0.65f),
            )
          }
        }
      }
      FsNoticeBar(
        "商城单品在本方案里只做组件与耗材：缺什么补什么；已有用品先在方案页核对替代，不重复购买。",
        tone = FsTone.Neutral,
      )
      // Both buttons carry weight 1f, so they split the row evenly when both are present.
      // Otherwise the primary button fills it.
      Row(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
        FsButtonPrimary("查看方案", onOpenPackages, modifier = Modifier.weight(1f))
        if (onOpenTasks != null) FsButtonGhost("今日任务", onOpenTasks, modifier = Modifier.weight(1f))
      }
    }
  } else {
    // The blocked flag picks both this title and the button label below.
    FsSectionCard(
      title = if (recommendation.blocked) "先稳基础，再选购" else "先定方案，再选单品",
      trailing = { FsChip(recommendation.confidence.label, tone = FsTone.Gold, selected = true) },
    ) {
      Text(
        recommendation.headline,
        style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
        color = FsTheme.colors.ink,
      )
      // Only the first two reasons are rendered; any others are dropped.
      for (r in recommendation.reasons.take(2)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
          Text("·", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
          Text(r, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.68f), modifier = Modifier.weight(1f))
        }
      }
      when {
        // The when branches are checked in order, so blocked suppresses the gaps notice. When
        // blocked is true but blockReason is null, no notice appears at all, even if gaps is
        // non-empty.
        recommendation.blocked -> recommendation.blockReason?.let {
          FsNoticeBar(it, tone = FsTone.Risk)
        }
        // Gaps are joined with 、, so ["a","b"] reads 还缺：a、b。
        recommendation.gaps.isNotEmpty() -> FsNoticeBar(
          "还缺：${recommendation.gaps.joinToString("、")}。先补资料，再选择组合与包含项。",
          tone = FsTone.Gold,
        )
      }
      Text(
        "单品只作为方案里的组件与耗材，不做脱离方案的单独推荐；药品走医药专区，凭处方经药师审方。",
        modifier = Modifier.padding(top = 2.dp),
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
      )
      // Both labels call the same onOpenPackages. Only the text depends on blocked.
      FsButtonPrimary(
        text = if (recommendation.blocked) "先补资料 / 稳基础" else "看本期方案与组合",
        onClick = onOpenPackages,
        modifier = Modifier.fillMaxWidth(),
      )
    }
  }
}
