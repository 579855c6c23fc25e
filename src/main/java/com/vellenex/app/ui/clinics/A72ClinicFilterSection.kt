/*
 * Draws a clinic filter panel in Compose: a tier chip row, a city chip row, and a "筛选" card whose
 * summary line is always visible and whose detailed controls appear only while expanded is true.
 * All state comes in from the caller: each chip and field reads its current value from a parameter
 * and reports changes through the matching callback. Highlights only move once the caller
 * recomposes with new values. Every chip passes selected = true, so the active choice is shown by
 * tone alone, Jade for active and Neutral otherwise.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * 门店筛选区：
 *
 *   1 小标签"按层级"：全部 / 旗舰 / 卫星 / 社区
 *   2 城市选择：横向胶囊
 *   3 FsSectionCard「筛选」+ 右侧"展开/收起"
 *      - 摘要：城市 · 能力 · 价格 · 预约状态
 *      - 展开态：
 *          1. 病种
 *          2. 病种分类
 *          3. 服务能力
 *          4. 医师（文本搜索）
 *          5. 价格上限
 *          6. 开放时段
 *          7. 支付方式（全部 / 医保 / 商保 / 自费 / 仅看可预约）
 */
@Composable
fun A72ClinicFilterSection(
    tier: String,
    onSelectTier: (String) -> Unit,
    cities: List<String>,
    city: String,
    onSelectCity: (String) -> Unit,
    expanded: Boolean,
    onToggleFilters: () -> Unit,
    diseaseQuery: String,
    onDiseaseQueryChange: (String) -> Unit,
    category: String,
    onSelectCategory: (String) -> Unit,
    capability: String,
    capabilities: List<String>,
    onSelectCapability: (String) -> Unit,
    doctorQuery: String,
    onDoctorQueryChange: (String) -> Unit,
    maxPrice: String,
    onSelectMaxPrice: (String) -> Unit,
    days: List<String>,
    day: String,
    onSelectDay: (String) -> Unit,
    insurance: String,
    onSelectInsurance: (String) -> Unit,
    onlyBookable: Boolean,
    onToggleOnlyBookable: () -> Unit,
) {
    // Each pair is (value sent to onSelectTier, label shown on the chip). "全部" serves as both the
    // value and the key meaning no tier filter.
    val tiers = listOf("全部" to "全部层级", "flagship" to "旗舰", "satellite" to "卫星", "community" to "社区")

    Text(text = "按层级", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The community chip also counts as active for the aliases "community_station" and "社区".
        // For example, tier = "community_station" turns only the 社区 chip Jade, even though tapping
        // it sends back "community".
        tiers.forEach { (value, label) ->
            val isActive = tier == value ||
                (value == "community" && (tier == "community_station" || tier == "社区"))
            // The tone, not the selected flag, carries the on/off state here and in every chip
            // below.
            FsChip(
                label = label,
                tone = if (isActive) FsTone.Jade else FsTone.Neutral,
                onClick = { onSelectTier(value) },
                selected = true,
            )
        }
    }

    // Only the names in cities get chips, and no "all cities" chip is added. If city is not in the
    // list, no city chip is highlighted.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        cities.forEach { cityName ->
            FsChip(
                label = cityName,
                tone = if (city == cityName) FsTone.Jade else FsTone.Neutral,
                onClick = { onSelectCity(cityName) },
                selected = true,
            )
        }
    }

    // The trailing chip only calls onToggleFilters and never flips expanded itself. The card opens
    // or closes once the caller passes a new expanded value.
    FsSectionCard(
        title = "筛选",
        trailing = {
            FsChip(
                label = if (expanded) "收起" else "展开",
                tone = if (expanded) FsTone.Jade else FsTone.Neutral,
                onClick = onToggleFilters,
                selected = true,
            )
        },
    ) {
        // The summary shows city, capability, price and the bookable flag, but not category, day,
        // insurance or the two text queries. For example, city = "杭州", capability = "针灸", maxPrice
        // = "200" and onlyBookable = false give "城市：杭州 · 能力：针灸 · 价格：¥200 以内 · 含不可预约".
        Text(
            text = "城市：$city · 能力：$capability · 价格：${
                if (maxPrice != "全部") "¥$maxPrice 以内" else "全部"
            } · ${if (onlyBookable) "仅看可预约" else "含不可预约"}",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // When collapsed, the detailed controls leave the composition, but their values survive
        // because they live in the caller's parameters.
        if (expanded) {
            // 1 病种
            FsField(
                value = diseaseQuery,
                onValueChange = onDiseaseQueryChange,
                placeholder = "病种名称 / 分类（如：肺结节、妇科）",
                modifier = Modifier.fillMaxWidth(),
            )

            // 2 病种分类
            Text(text = "病种分类", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            // "全部" is placed before TcmCatalog.categories. Chips show the shortCategory name, but
            // both the highlight check and onSelectCategory use the full category string, so
            // category must hold full names.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                (listOf("全部") + TcmCatalog.categories).forEach { label ->
                    val displayLabel = if (label == "全部") "全部病种" else shortCategory(label)
                    FsChip(
                        label = displayLabel,
                        tone = if (category == label) FsTone.Jade else FsTone.Neutral,
                        onClick = { onSelectCategory(label) },
                        selected = true,
                    )
                }
            }

            // 3 服务能力
            Text(text = "服务能力", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The capability options come entirely from the caller, and no "全部" chip is added
                // here. Matching is exact string equality with capability.
                capabilities.forEach { label ->
                    FsChip(
                        label = label,
                        tone = if (capability == label) FsTone.Jade else FsTone.Neutral,
                        onClick = { onSelectCapability(label) },
                        selected = true,
                    )
                }
            }

            // 4 医师
            FsField(
                value = doctorQuery,
                onValueChange = onDoctorQueryChange,
                placeholder = "医师姓名 / 职称 / 执业范围",
                modifier = Modifier.fillMaxWidth(),
            )

            // 5 价格上限
            Text(text = "价格上限", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The price caps are strings, and maxPrice is compared as text. So "200" matches
                // its chip but "200.0" would leave every chip unhighlighted. The callback receives
                // "全部" or a digit string.
                val priceOpts = listOf("全部", "100", "200", "300")
                priceOpts.forEach { p ->
                    FsChip(
                        label = if (p == "全部") "全部价格" else "¥$p 以内",
                        tone = if (maxPrice == p) FsTone.Jade else FsTone.Neutral,
                        onClick = { onSelectMaxPrice(p) },
                        selected = true,
                    )
                }
            }

            // 6 开放时段
            Text(text = "开放时段", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // As with capabilities, the day options are caller-supplied and matched by exact
                // equality with day.
                days.forEach { label ->
                    FsChip(
                        label = label,
                        tone = if (day == label) FsTone.Jade else FsTone.Neutral,
                        onClick = { onSelectDay(label) },
                        selected = true,
                    )
                }
            }

            // 7 支付方式 + 仅看可预约
            Text(text = "支付方式", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The payment options are a fixed list. insurance must hold one of these exact
                // labels for a chip to light up.
                listOf("全部", "医保", "商保", "自费").forEach { label ->
                    FsChip(
                        label = label,
                        tone = if (insurance == label) FsTone.Jade else FsTone.Neutral,
                        onClick = { onSelectInsurance(label) },
                        selected = true,
                    )
                }
                // This toggle sits in the same row as the payment chips but stands apart from
                // them: it calls onToggleOnlyBookable instead of sending a value. Its label gains
                // "· 开" while onlyBookable is true.
                FsChip(
                    label = if (onlyBookable) "仅看可预约 · 开" else "仅看可预约",
                    tone = if (onlyBookable) FsTone.Jade else FsTone.Neutral,
                    onClick = onToggleOnlyBookable,
                    selected = true,
                )
            }
        }
    }
}

/** 分类缩写：胶囊上显示的简称。 */
private fun shortCategory(category: String): String = when (category) {
    "心脑血管" -> "心脑"
    "呼吸耳鼻喉" -> "呼吸"
    "消化肝胆" -> "消化"
    "代谢内分泌" -> "代谢"
    "骨关节运动" -> "骨关节"
    "妇科生殖" -> "妇科"
    "泌尿男科" -> "泌尿"
    "免疫血液" -> "免疫"
    "眼耳口" -> "眼耳口"
    "老年康复" -> "老年"
    "神经精神睡眠" -> "神经睡眠"
    else -> category
}
