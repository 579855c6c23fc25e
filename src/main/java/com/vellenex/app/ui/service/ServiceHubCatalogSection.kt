/*
 * Builds a service hub from three Compose sections and a fixed catalog of service products grouped
 * by category codes. The codes in WUFA_ORDER tie together the product list, the plain descriptions
 * in WUFA_PLAIN and the chip colours from wufaTone. The segment and quick-entry rows only pass
 * route strings to the caller's onNavigate or onOpenCatalog, so the caller owns navigation. The
 * catalog section counts products per code and passes the chosen code to onOpenCategory. None of
 * the sections hold state; each recomposes from the constant lists.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/**
 * The second argument uses the same codes as the WUFA_ORDER keys, and the catalog section compares
 * each item's wufa against those keys. An item whose code matches no key is never counted or
 * listed.
 */
val SERVICE_PRODUCTS = listOf(
    ServiceProductItem("健康管理师睡眠指导", "an", "套餐内置权益（基础 2 次 / 核心 6 次）", "示例医疗公司", "付款后预约时段", "支持执行，不决定诊断与处方"),
    ServiceProductItem("压力源梳理与家庭分工协商", "jie", "¥0（咨询期提供，以实际确认为准）", "样例服务中心", "预约健康管理师后安排", "情绪压力相关失眠的解郁支持"),
    ServiceProductItem("睡眠专业评估转介", "kai", "¥0（转介服务）", "示例医疗专业机构", "就医提醒/需人工评估时触发", "转合规执业机构专业评估", "bk-followup"),
    ServiceProductItem("夜间血氧监测解读", "kai", "¥0（报告解读）", "平台服务团队", "指夹设备数据同步后", "测量指导与理解（开窍：资料补齐）"),
    ServiceProductItem("任务执行陪跑（提醒与复盘）", "ding", "任务包内置", "平台服务团队", "任务包启动后自动伴随", "目标约定、执行节律、提醒和复盘"),
    ServiceProductItem("阶段条件评审", "ding", "¥99/次（以实际确认为准）", "示例医疗公司", "阶段有效观察覆盖达条件后预约", "阶段进入/退出依据由批准路径确定"),
    ServiceProductItem("营养复核咨询", "yang", "¥0（审方/筛查后提供）", "合作药房", "安全筛查或审方后", "长期营养支持候选的适用性复核")
)

// Category key to display name, in display order.
val WUFA_ORDER: List<Pair<String, String>> = listOf(
    "an" to "安神", "jie" to "解郁", "kai" to "开窍", "ding" to "定志", "yang" to "养正"
)

/**
 * Uses the same keys as WUFA_ORDER. A key missing here makes the catalog row fall back to a
 * generic subtitle instead of failing.
 */
val WUFA_PLAIN = mapOf(
    "an" to "睡眠与情绪：作息、放松、睡眠环境",
    "jie" to "压力与情绪负荷：减压、呼吸训练、心理支持",
    "kai" to "呼吸与鼻通气：鼻腔护理、缺氧相关评估",
    "ding" to "作息与执行习惯：规律作息、任务提醒与陪伴",
    "yang" to "饮食、活动与代谢：营养、运动与体重管理"
)

/**
 * Unknown keys fall back to Neutral, which "ding" also uses, so those two cannot be told apart by
 * chip colour.
 */
private fun wufaTone(wk: String) = when (wk) {
    "an" -> FsTone.Jade
    "jie" -> FsTone.Gold
    "kai" -> FsTone.Info
    "ding" -> FsTone.Neutral
    "yang" -> FsTone.Warn
    else -> FsTone.Neutral
}

/**
 * Lays out three tiles of equal width, one per top-level area, each opening a fixed route through
 * onNavigate.
 */
@Composable
fun ServiceHubSegmentEntriesSection(onNavigate: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top
    ) {
        // Each Triple holds a route, a (title, subtitle) pair and an icon, which forEach
        // destructures. Adding a Triple adds a tile, and weight(1f) shares the row width among all
        // the tiles.
        listOf(
            Triple("app/service", "服务台" to "待办 · 权益 · 预约", Icons.Default.MedicalServices),
            Triple("app/chronic", "方案" to "慢病 · 套餐 · 复盘", Icons.Default.Timeline),
            Triple("app/clinical", "医疗" to "复诊 · 处方 · 药事", Icons.Default.LocalHospital)
        ).forEach { (route, label, icon) ->
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                    .clickable { onNavigate(route) }
                    .padding(horizontal = 6.dp, vertical = FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon has a null content description because the title text below it already
                // names the tile.
                Icon(icon, null, Modifier.size(17.dp), FsTheme.colors.brand)
                Text(
                    label.first,
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.85f)
                )
                Text(
                    label.second,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.40f)
                )
            }
        }
    }
}

/**
 * Row tile used only by ServiceHubQuickEntriesSection. The caller passes the width through
 * modifier, usually weight(1f), so the tile does not size itself.
 */
@Composable
private fun ServiceQuickEntry(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clip comes before background and clickable so the fill and the touch ripple stay inside the
    // rounded corners. padding comes last, so the clickable area includes the padding.
    Column(
        modifier
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick)
            .padding(vertical = FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, null, Modifier.size(16.dp), FsTheme.colors.brand)
        Text(
            label,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f)
        )
    }
}

/**
 * Navigation targets go through onNavigate. The catalog tile calls onOpenCatalog instead, so the
 * caller can open the catalog at a given category.
 */
@Composable
fun ServiceHubQuickEntriesSection(
    onNavigate: (String) -> Unit,
    onOpenCatalog: (String) -> Unit
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top
    ) {
        ServiceQuickEntry(Icons.Default.Schedule, "预约", Modifier.weight(1f)) { onNavigate("app/booking") }
        ServiceQuickEntry(Icons.Outlined.ChatBubbleOutline, "售后", Modifier.weight(1f)) { onNavigate("app/support") }
        ServiceQuickEntry(Icons.Default.Timeline, "服务过程", Modifier.weight(1f)) { onNavigate("app/journey-live") }
        // Opens the catalog at the first category, "an". first() would throw if WUFA_ORDER were
        // ever empty.
        ServiceQuickEntry(Icons.Default.MedicalServices, "服务目录", Modifier.weight(1f)) { onOpenCatalog(WUFA_ORDER.first().first) }
    }
}

@Composable
fun ServiceHubCatalogSection(onOpenCategory: (String) -> Unit) {
    FsSectionCard("服务目录 · 按五类方法分类", { Icon(Icons.Default.MedicalServices, null, tint = FsTheme.colors.brand) }) {
        // The loop runs over WUFA_ORDER, not the products, so rows keep the fixed category order
        // with one row per category. With the current list, kai and ding show "2 项" and the other
        // three show "1 项".
        WUFA_ORDER.forEach { (k, name) ->
            val cnt = SERVICE_PRODUCTS.count { it.wufa == k }
            // A category with no products gets no row, so its key is never passed to
            // onOpenCategory from here.
            if (cnt > 0) {
                FsListRow(
                    name,
                    WUFA_PLAIN[k] ?: "点击查看该类服务",
                    trailing = { FsChip("$cnt 项", wufaTone(k), small = true) },
                    showDivider = true,
                    onClick = { onOpenCategory(k) }
                )
            }
        }
        // The footnote sits inside the card after all the category rows, whether or not any rows
        // were shown.
        Text(
            "每项服务都会写明提供方、内容、容量、启动条件与退款规则；服务与套餐的关联在详情内按上下文展示。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 2.dp)
        )
    }
}
