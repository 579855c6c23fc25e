/*
 * Builds the mall home screen from three stateless composables: a brand hero with a cart badge, a
 * header block, and a trailing block of information cards. The header block stacks, in order, a
 * next-step card, shortcut chips, a care-track card, search, sort and filter, the category grid
 * and a result count. Every value arrives as a parameter and every tap leaves through a callback.
 * The caller therefore owns the query, sort, category, filter and cart state, and re-invokes these
 * functions when that state changes. Module navigation goes out as route strings through
 * onNavigateModule.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Info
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
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsNextStepCard
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.care.CareTrack
import com.vellenex.app.ui.nextstep.NextStepRules
import com.vellenex.app.ui.nextstep.NextStepTarget
import com.vellenex.app.ui.nextstep.NextStepTone
import com.vellenex.app.ui.nextstep.routeConstant

/** 页顶：品牌 hero + 购物袋按钮。 */
@Composable
fun MallPageHeader(cartCount: Int, onOpenCart: () -> Unit) {
    Column {
        FsHeroCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text column all width left after the badge, so long
                // captions wrap instead of pushing the badge off the right edge.
                Column(Modifier.weight(1f)) {
                    Text("稳态健康 AI 电商平台", color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                        style = FsTheme.type.captionXs)
                    Text("单品", color = FsTheme.colors.onBrandText,
                        style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
                    Text("今日匹配 · 逛购 · 跨境 · 与方案分轨；处方药走方案 · 医疗服务。",
                        color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
                        style = FsTheme.type.captionXs)
                }
                Spacer(Modifier.width(FsTheme.space.sm))
                // The badge's own click is only forwarded, so the header itself never changes cart
                // state.
                CartBadge(cartCount) { onOpenCart() }
            }
        }
    }
}

/** 下一步 + 快捷胶囊 + 医养分开条 + 搜索 + 排序 + 分类网格 + 计数 + 理论图谱。 */
@Composable
fun MallHomeHeader(
    cartCount: Int,
    query: String,
    onQueryChange: (String) -> Unit,
    sort: MallSort,
    onSortChange: (MallSort) -> Unit,
    activeFilterCount: Int,
    onOpenFilter: () -> Unit,
    category: String,
    typeCounts: Map<String, Int>,
    totalCount: Int,
    onSelectCategory: (String) -> Unit,
    resultCount: Int,
    onClearFilters: () -> Unit,
    onOpenModelmap: () -> Unit,
    onOpenCart: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // 1 下一步结论（按购物车计数分支）
        val copy = NextStepRules.mallNextStep(cartCount)
        // Only the Gold tone maps to FsTone.Gold. Every other NextStepTone value falls back to
        // Jade, so a newly added tone renders as Jade until it is mapped here.
        val tone = if (copy.tone == NextStepTone.Gold) FsTone.Gold else FsTone.Jade
        // The card's copy is picked by NextStepRules from cartCount alone. A primary target of
        // Cart calls onOpenCart directly. Any other target, and every secondary target, is turned
        // into a route by routeConstant, and when that returns null the tap does nothing.
        FsNextStepCard(
            title = copy.title,
            desc = copy.desc,
            primaryText = copy.primaryText,
            onPrimary = {
                if (copy.primaryTarget == NextStepTarget.Cart) onOpenCart()
                else copy.primaryTarget.routeConstant()?.let(onNavigateModule)
            },
            secondaryText = copy.secondaryText,
            onSecondary = { copy.secondaryTarget.routeConstant()?.let(onNavigateModule) },
            tone = tone,
        )

        // 2 快捷入口胶囊
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // These chips navigate by fixed route strings. The cart chip goes through
            // onNavigateModule("app/cart") rather than onOpenCart, so the two cart entry points
            // take different paths.
            FsChip("发现", FsTone.Neutral, onClick = { onNavigateModule("app/discover") })
            FsChip("AI 导购", FsTone.Neutral, onClick = { onNavigateModule("app/ai") })
            // The label interpolates the count as given, so cartCount = 3 reads "购物袋（3）".
            FsChip("购物袋（$cartCount）", FsTone.Jade, onClick = { onNavigateModule("app/cart") })
        }

        // 3 医养分开
        FsSectionCard(title = "医养分开") {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Renders one block per entry of CareTrack.TRACKS, in list order. Label, scope and
                // boundary lines drop in emphasis from full ink to 0.65 and then 0.45 alpha.
                for (def in CareTrack.TRACKS) {
                    Column {
                        Text(def.label, color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                        Text(def.scope, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                        Text(def.boundary, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
                // The note takes weight(1f) so the "去医药 ›" link keeps its natural width and stays
                // visible at the row's end, however long the note wraps.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("饮片、处方药与代煎不进单品购物袋，凭有效处方走套餐·医药。",
                        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
                    Text("去医药 ›", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        modifier = Modifier.clickable { onNavigateModule("app/clinical") })
                }
            }
        }

        // 4 搜索框
        FsField(value = query, onValueChange = onQueryChange, placeholder = "搜索商品 / 成分 / 规格")

        // 5 排序 + 筛选按钮
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MallSortChips(sort, onSortChange)
            // The weighted Spacer absorbs the free width, pinning the sort chips to the start and
            // the filter button to the end.
            Spacer(Modifier.weight(1f))
            MallFilterButton(activeFilterCount, onOpenFilter)
        }

        // 6 分类网格
        MallCategoryGrid(CATEGORIES, typeCounts, totalCount, category, onSelectCategory)

        // 7 计数 + 理论图谱
        Row(verticalAlignment = Alignment.CenterVertically) {
            // resultCount is printed unchanged, so 12 shows as "共 12 件" and zero shows as "共 0 件".
            Text("共 ${resultCount} 件", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            // The clear link appears only when activeFilterCount is above zero. A count of zero or
            // a negative count hides it.
            if (activeFilterCount > 0) {
                Text(" · 清除筛选", color = FsTheme.colors.brand, style = FsTheme.type.captionXs,
                    modifier = Modifier.clickable { onClearFilters() })
            }
            Spacer(Modifier.weight(1f))
            // The clickable modifier sits on the row, so the label and the arrow form one tap
            // target. The icon has a null contentDescription, so only the text is announced.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { onOpenModelmap() }) {
                Text("理论图谱", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.inkA(0.45f))
            }
        }
    }
}

/** 尾部信息区（药材档案 / 调理方库 / 智能硬件 + 选品规则 + 匹配说明 + 六步适配说明）。 */
@Composable
fun MallInfoSections(
    onOpenHerbs: () -> Unit,
    onOpenBrand: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    // These cards and texts are emitted as siblings with no container of their own, so the
    // caller's layout decides their arrangement and spacing. The herbs card and the hardware card
    // hand their actions straight to onOpenHerbs and onOpenBrand, while the formula card builds a
    // route.
    FsSectionCard(
        title = "药材与微量元素档案",
        action = { Text("查看成分档案 ›", color = FsTheme.colors.brand, style = FsTheme.type.captionXs) },
        onAction = onOpenHerbs,
    ) { Text("成分来自药典/权威数据库，非健康承诺。", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs) }

    FsSectionCard(
        title = "中医经验调理方库",
        action = { Text("查看方库 ›", color = FsTheme.colors.brand, style = FsTheme.type.captionXs) },
        onAction = { onNavigateModule("app/formulas") },
    ) { Text("调理方向标签，不构成疗效承诺。", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs) }

    FsSectionCard(
        title = "智能硬件",
        action = { Text("硬件作者档案 ›", color = FsTheme.colors.brand, style = FsTheme.type.captionXs) },
        onAction = onOpenBrand,
    ) { Text("参考，非医疗承诺。", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs) }

    Text("选品规则：不强制购买 · 不以疾病标签做推荐 · 包含项 ≠ 推荐购买",
        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)

    // 匹配（排序）说明 条
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.cardAlt)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // size fixes the icon box at 16dp, and the top padding is taken from inside that box. This
        // nudges the glyph down toward the first text line while the row stays top-aligned.
        Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(16.dp).padding(top = 2.dp), tint = FsTheme.colors.brand)
        Spacer(Modifier.width(8.dp))
        // Each Text is a separate FlowRow item, so wrapping happens between segments and never
        // inside one. The segments alternate between semibold full ink and 0.7 alpha regular text
        // to highlight key terms.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
            Text("匹配（排序）说明：", color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            Text("此处「匹配」仅为", color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
            Text("品购排序", color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            Text("依据；排序只调整列表先后，不改变价格/包含/无推销承诺。",
                color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
            Text("匹配诊断", color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            Text("另走", color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
            Text("方案诊断链", color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            Text("，不在购物车自动改排。可打开", color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
            Text("我的方案工作台", color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
            Text("补全或核对档案。", color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
        }
    }

    // 六步适配说明 条
    FsSectionCard(
        title = "单品如何被选中：六步适配（说明）",
        action = { Text("六步", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
        body = {
            Column {
                Text(
                    "选品独立于诊断、配伍与剂量，本页不下发处方剂量。可打开「我的方案工作台」或「配伍 · 剂量」核对档案后再比对标签。",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                )
                // Each step is a row with the step number in brand colour and its text beside it.
                // Steps 2 and 6 nest a Column so that a second, lighter line sits under the main
                // text.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text("1", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    Text("目标校准：与方案目标对齐兴奋日/能量目标。", color = FsTheme.colors.ink, style = FsTheme.type.caption)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text("2", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    Column {
                        Text("六子几何：骨肝肉脾肾气感知（水平/均衡时视为强项，不结论缺失）；", color = FsTheme.colors.ink, style = FsTheme.type.caption)
                        Text("不输出「六子缺失的能量入场」。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.caption)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text("3", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    Text("入场 ↔ 安静窗口：能量优先走启动剂量，推至后段会被导向安静窗口护航。", color = FsTheme.colors.ink, style = FsTheme.type.caption)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text("4", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    Text("英爪效率：高亢奋 / 弱兴奋时效用分加乘（相对中强）；英爪为单品内部评估项，不改变价格与包含信息，且无推销 / 赠送本品承诺。", color = FsTheme.colors.ink, style = FsTheme.type.caption)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text("5", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    Text("成本：由字段成本与规格统一估算（despair 等仅为旧数据标记）。", color = FsTheme.colors.ink, style = FsTheme.type.caption)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Text("6", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    Column {
                        Text("身份与合规：咖啡因抑制中限温和剂量（拒绝高亢奋终点冲刺）—— 高浓度代糖不进推荐，不囤积依赖损害身份的物件。",
                            color = FsTheme.colors.ink, style = FsTheme.type.caption)
                        // This reference line uses captionXs at 0.45 alpha so it reads as a
                        // footnote to step 6.
                        Text("（PRD v6 · 步骤 2 英爪加乘 + 6 · 强度合规）",
                            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
            }
        },
    )
}
