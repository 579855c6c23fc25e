/*
 * Renders a collapsible overview card for one care pathway, combining static card data with
 * fixture lookups keyed by the pathway key. PathwayOverviewCard holds no state of its own: the
 * caller supplies the expanded flag and receives every tap through callbacks, so a tap on the
 * header only expands the card if the caller flips that flag and recomposes. On each composition
 * the card looks up the pathway's state and its packages by tier. It then draws a header, an
 * optional detail section with evidence, model references and four action buttons, and a package
 * summary row that is always visible.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockFixtures

/**
 * Four fixed entries. pathwayKey, not id, is the value matched against the fixtures' pathwayId and
 * passed to the compare and state callbacks. A key with no fixture entries therefore yields a card
 * with no state chip and the generic package summary.
 */
private val PATHWAY_CARDS = listOf(
  PathwayCardData(
    id = "sleep", pathwayKey = "cond-501", name = "睡眠困扰路径", level = "健康管理层",
    version = "v1.2", statusLabel = "已发布",
    evidence = listOf("睡眠自报最小集" to true, "设备分期（可选增强）" to true),
    missingBranches = listOf("无设备用户：以自报最小集启动，不依赖设备指标的任务先行"),
    modelRef = "三层判断 v1.3 · 神/食/境/体资料词典 v2.0 · 对应规则 r3.2",
    supportCount = 25, activeInstances = 326,
  ),
  PathwayCardData(
    id = "glucose", pathwayKey = "cond-502", name = "糖代谢管理路径", level = "健康管理层",
    version = "v1.0", statusLabel = "已发布",
    evidence = listOf("空腹/餐后自报最小集" to true, "专业规则配置" to true),
    missingBranches = listOf("血糖单位误录分支：保留原值并质量标注，规范化可还原"),
    modelRef = "状态分析规则 v1.7.0（approved）",
    supportCount = 0, activeInstances = 0,
  ),
  PathwayCardData(
    id = "uric_acid", pathwayKey = "cond-503", name = "尿酸管理路径", level = "健康管理层",
    version = "v1.0", statusLabel = "已发布",
    evidence = listOf("尿酸检查记录" to true, "饮食自报最小集" to true),
    missingBranches = listOf("检查缺失分支：进入补充资料引导，不生成评价"),
    modelRef = "状态分析规则 v1.6.0（approved）",
    supportCount = 0, activeInstances = 0,
  ),
  PathwayCardData(
    id = "hypertension", pathwayKey = "cond-504", name = "血压管理路径", level = "健康管理层",
    version = "v1.0", statusLabel = "已发布",
    evidence = listOf("家庭自测血压最小集" to true, "测量方法确认" to true),
    missingBranches = listOf("测量方法不规范分支：引导复测，不使用该批数据"),
    modelRef = "状态分析规则 v1.6.0（approved）",
    supportCount = 0, activeInstances = 0,
  ),
)

/**
 * Expansion and navigation are hoisted to the caller, and each callback receives either nothing or
 * this card's pathway key.
 */
@Composable
private fun PathwayOverviewCard(
  data: PathwayCardData,
  expanded: Boolean,
  onToggle: () -> Unit,
  onCompareClick: (String) -> Unit,
  onEducation: () -> Unit,
  onAssessment: () -> Unit,
  onCoordination: () -> Unit,
  onBooking: () -> Unit,
  onStateClick: (String) -> Unit,
) {
  // The first matching state wins. A null here hides the state chip and the since suffix, and
  // turns the state link into a label whose tap does nothing.
  val state = MockFixtures.chronicPathwayStates.firstOrNull { it.pathwayId == data.pathwayKey }
  val pkgs = MockFixtures.chronicPackages.filter { it.pathwayId == data.pathwayKey }
  // Tiers are matched by exact label, and duplicates resolve to the first package in fixture
  // order. These three lookups decide which summary text is chosen further down.
  val base = pkgs.firstOrNull { it.tier == "基础组合" }
  val std = pkgs.firstOrNull { it.tier == "标准组合" }
  val full = pkgs.firstOrNull { it.tier == "全程组合" }

  Column(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card)
      .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).padding(FsTheme.space.md)
  ) {
    // Header — clickable to toggle expand
    Row(Modifier.fillMaxWidth().clickable(onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
      Box(Modifier.size(40.dp).clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.brandSoft), contentAlignment = Alignment.Center) {
        // The avatar shows only the first character of the pathway name.
        Text(data.name.take(1), style = FsTheme.type.headingSm, color = FsTheme.colors.brand)
      }
      Spacer(Modifier.width(8.dp))
      // weight(1f) gives the title column all width left after the avatar and arrow, so the arrow
      // stays at the right edge.
      Column(Modifier.weight(1f)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
          Text(data.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink, modifier = Modifier.align(Alignment.CenterVertically))
          FsChip(data.statusLabel, FsTone.Jade, small = true)
          // The chip text is the prefix joined directly to the state's own value, with no
          // separator.
          if (state != null) FsChip("套餐" + state.state, FsTone.Jade, small = true)
        }
        Text(
          "${data.level} · ${data.version}${if (state != null) " · 套餐对外自 ${state.since}" else ""}",
          style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
      }
      // The arrow is turned 180 degrees while expanded; the rotation switches at once and is not
      // animated.
      Icon(Icons.Default.KeyboardArrowDown, null, Modifier.size(16.dp).then(Modifier.rotate(if (expanded) 180f else 0f)), tint = FsTheme.colors.inkA(0.45f))
    }

    // Expanded content
    if (expanded) {
      FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each evidence pair is a label and a present flag. A false flag appends the missing
        // suffix and switches to the warning tone, although every pair in the cards above carries
        // true.
        data.evidence.forEach { (label, ok) ->
          FsChip(if (ok) label else "$label（缺失）", if (ok) FsTone.Jade else FsTone.Warn, small = true)
        }
        // Missing-branch notes are shown in gold tone whatever the evidence flags say.
        data.missingBranches.forEach { FsChip("缺失分支：$it", FsTone.Gold, small = true) }
      }
      // The supporting-item and active-package counts in this panel come straight from the card
      // data, not from the fixtures.
      Column(Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.cardAlt).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Row { Text("引用模型", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)); Spacer(Modifier.width(8.dp)); Text(data.modelRef, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f)) }
        Row { Text("支持单品", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)); Spacer(Modifier.width(8.dp)); Text("${data.supportCount} 个单品档案引用本路径", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f)) }
        Row { Text("在服套餐", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)); Spacer(Modifier.width(8.dp)); Text("在服套餐 ${data.activeInstances} 个", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f)) }
        Row {
          Text("状态依据", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
          Spacer(Modifier.width(8.dp))
          // The click handler is attached in both cases, but it calls onStateClick with the
          // pathway key only when a state was found; otherwise the tap is swallowed.
          Text(if (state != null) "查看发布依据" else "路径状态说明", modifier = Modifier.clickable { if (state != null) onStateClick(data.pathwayKey) }, style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
        }
      }
      // 路径标准操作行
      listOf(
        "科普" to onEducation, "建档评估" to onAssessment,
        "多病种协调" to onCoordination, "服务预约" to onBooking,
      ).chunked(2).forEach { row ->
        Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          // The four actions are chunked into rows of two, and weight(1f) splits each row evenly,
          // giving a two-by-two grid. An odd count would leave the last button spanning its row
          // alone.
          row.forEach { (label, onClick) ->
            Box(
              Modifier.weight(1f).clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.paper.copy(alpha = 0.7f)).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).clickable(onClick = onClick).padding(vertical = 8.dp),
              contentAlignment = Alignment.Center,
            ) { Text(label, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.brand) }
          }
        }
      }
    }

    // Package summary — always shown; clicking opens the package comparison
    val summary = if (base != null && std != null && full != null) {
      "套餐三档 · 基础组合 ${fen2yuan0(base.priceFen)} · 标准组合 ${fen2yuan0(std.priceFen)} · 全程组合 ${fen2yuan0(full.priceFen)}（参考价格）"
    } else if (base != null && std != null) {
      "套餐两档 · 基础组合 ${fen2yuan0(base.priceFen)} · 标准组合 ${fen2yuan0(std.priceFen)}（参考价格）"
    } else {
      "套餐组合 · 基础 / 标准 / 全程组合（参考价格，标准组合为推荐起点）"
    }
    // The summary above lists three prices when all three tiers exist and two when only the basic
    // and standard tiers exist; in any other case it shows a generic line. For example, a pathway
    // with basic and full-course packages but no standard one falls through to the generic text.
    // Tapping anywhere in the row passes the pathway key to onCompareClick, even when no packages
    // were found.
    Row(
      Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(FsTheme.shape.card))
        .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f)).border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.card))
        .clickable { onCompareClick(data.pathwayKey) }.padding(horizontal = 12.dp, vertical = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // weight(1f) lets a long summary wrap while the compare link keeps its natural width on the
      // right.
      Text(summary, modifier = Modifier.weight(1f), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
      Text("直达对比 ›", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.brand)
    }
  }
}
