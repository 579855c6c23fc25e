/*
 * Renders a package-tier picker for a list of PackageTier values, plus a detail card for the one
 * passed as tier. The header shows the selected tier's name, tagline and component count.
 * FsSegmentedTabs lets the user pick another tier, reporting its id through onSelect. Nothing here
 * holds selection state, so the caller must pass the matching tier back in. The detail card shows
 * a price from tierPriceFen and tierPriceSpread, previews up to three components with kind icons
 * and required or waiting chips, and ends with PackageBurdenSummary; a fixed disclaimer text
 * follows it.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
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
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.PackageTier

/** Package tier selector: a header card with segmented tier tabs, followed by a detail card
 * for the currently selected tier. */
@Composable
fun PackageTierSelector(
  tiers: List<PackageTier>,
  tier: PackageTier,
  onSelect: (String) -> Unit,
) {
  // Header with the segmented tier selector.
  FsSectionCard {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Column(modifier = Modifier.weight(1f)) {
        Text("稳态重建套餐 · 方案共创生成", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(tier.name, color = FsTheme.colors.ink, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
        Text(tier.tagline, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
      }
      // The count covers all components, optional and waiting ones included.
      FsStatusChip("${tier.components.size} 个包含项", FsTone.Gold)
    }
    Spacer(Modifier.height(FsTheme.space.md))
    // Each tab is keyed by tier id and labelled with the tier name minus the substring 套餐; tier.id
    // marks the active tab, and onSelect receives the id of the tapped one.
    FsSegmentedTabs(tiers.map { it.id to it.name.replace("套餐", "") }, tier.id, onSelect)
  }

  // Display only the current combination.
  Column {
    Text("当前组合 · 参考价格", color = FsTheme.colors.ink, style = FsTheme.type.heading.copy(fontWeight = FontWeight.SemiBold))
    Spacer(Modifier.height(8.dp))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      FsChip("参考价格", tone = FsTone.Gold)
    }
  }
  Spacer(Modifier.height(8.dp))
  // Wrapping the single tier in a list means the body runs exactly once, so t is always the
  // selected tier and the other entries of tiers appear only as tabs.
  listOf(tier).forEach { t ->
      val isRecommended = t.id == "pkg-sleep-core"
      // The price stays in fen until pkgFen2yuan formats it below; when spread is true the text
      // gains the 起 suffix.
      val priceFen = tierPriceFen(t); val spread = tierPriceSpread(t)
      // Counted once here and handed to PackageBurdenSummary at the end of the card.
      val waitingCnt = t.components.count { it.status == ItemStatus.Waiting }
      // take(3) returns the whole list when a tier has fewer than three components, so short tiers
      // show every item and no footer line.
      val preview = t.components.take(3)
      Box(
        Modifier
          .fillMaxWidth()
          .clip(RoundedCornerShape(FsTheme.shape.card))
          .background(FsTheme.colors.card)
          .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
          .padding(FsTheme.space.lg),
        contentAlignment = Alignment.TopStart,
      ) {
        Column {
          FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the tier whose id equals the literal pkg-sleep-core gets this extra chip; any
            // other id shows just the price chip.
            if (isRecommended) FsChip("推荐", tone = FsTone.Gold)
            // Price badge on every tier.
            FsChip("参考价格", tone = FsTone.Gold)
          }
          Spacer(Modifier.height(8.dp))
          Text(t.name, color = FsTheme.colors.ink, style = FsTheme.type.heading)
          Text(t.tagline, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.caption)
          Spacer(Modifier.height(4.dp))
          Text("目标 · ${t.target}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
          Spacer(Modifier.height(8.dp))
          Row(verticalAlignment = Alignment.Bottom) {
            Text(
              pkgFen2yuan(priceFen) + if (spread) " 起" else "",
              color = FsTheme.colors.brandDark,
              style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
            )
            Spacer(Modifier.width(8.dp))
            Text(
              "示例 · 必需包含项合计",
              modifier = Modifier.padding(bottom = 4.dp),
              color = FsTheme.colors.inkA(0.65f),
              style = FsTheme.type.captionXs,
            )
          }
          // Hint when required items offer several SKUs.
          val ppMultiSku = t.components.count { it.required && (it.skus?.size ?: 0) > 1 }
          // Counts required components with more than one SKU, with a null skus list treated as
          // zero. For example, a required item with two SKUs adds one, while a required item with
          // null skus or an optional item with three SKUs adds nothing.
          if (ppMultiSku > 0) {
            Text(
              "含 $ppMultiSku 项必选包含项有多种规格可选（默认已选推荐规格，可在详情中更换）",
              color = FsTheme.colors.brand,
              style = FsTheme.type.captionXs,
            )
          }
          Spacer(Modifier.height(8.dp))
          preview.forEach { c ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 2.dp)) {
              // The when is used as a value, so it must have a branch for every ComponentKind, and
              // each new kind needs an icon here.
              val icon = when (c.kind) {
                ComponentKind.Task -> Icons.Default.CheckCircle
                ComponentKind.Product -> Icons.Default.Star
                ComponentKind.Service -> Icons.Default.Info
                ComponentKind.ClinicalRef -> Icons.Default.Warning
              }
              Icon(icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand)
              Spacer(Modifier.width(8.dp))
              Text(c.name, modifier = Modifier.weight(1f), color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
              // Required items get a Jade chip and optional ones a Neutral chip; Waiting items
              // also get a Gold chip after a 4 dp gap.
              FsChip(if (c.required) "必需" else "可选", if (c.required) FsTone.Jade else FsTone.Neutral, compact = true)
              if (c.status == ItemStatus.Waiting) { Spacer(Modifier.width(4.dp)); FsChip("待确认", tone = FsTone.Gold, compact = true) }
            }
          }
          // The threshold matches the preview size: with five components the card lists three rows
          // and this line reports all five.
          if (t.components.size > 3) {
            Text("共 ${t.components.size} 项，逐项明细见下方对比", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
          }
          Spacer(Modifier.height(8.dp))
          PackageBurdenSummary(t, waitingCnt)
        }
      }
  }
  // Shown under the card whichever tier is selected.
  Text(
    "各档价格以确认页为准，不构成对外报价；「推荐」为官方推荐位，不构成个体适配结论；各档适配以六步核对与专业复核为准。",
    color = FsTheme.colors.inkA(0.45f),
    style = FsTheme.type.captionXs,
  )
}
