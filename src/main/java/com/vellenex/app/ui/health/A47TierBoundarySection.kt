/*
 * Compose pieces for a health screen that show disease tiers and the limits on what gets
 * recommended. The tier section holds no state: the caller passes the selected tier in tierFilter
 * and gets each chosen tier id back through onTierChange. It also receives disease ids through
 * onOpenCondition and a bare callback for the condition library link. The tier section shows
 * focusDiseases as given, without filtering it. The other two composables render fixed notice
 * text, and one of them inserts the tier it is given.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmDisease

/**
 * 病种层级与推荐边界下的层级 Tab。
 */
@Composable
fun A47TierBoundarySection(
    tierFilter: String,
    onTierChange: (String) -> Unit,
    focusDiseases: List<TcmDisease>,
    onOpenCondition: (String) -> Unit,
    onOpenConditions: () -> Unit,
) {
    // The card's action link opens the condition library, and its content stacks the tier chips,
    // the disease chips and a ranking footnote.
    FsSectionCard(
        title = "病种层级与推荐边界",
        action = {
            Text(
                text = "病种库 ›",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
                modifier = Modifier
                    .clickable { onOpenConditions() }
                    .padding(start = FsTheme.space.xs),
            )
        },
        content = {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
                verticalAlignment = Alignment.Top,
            ) {
                // The ids "all", "A", "B" and "C" are the values handed to onTierChange, and the
                // "all" label counts focusDiseases, so three diseases read "全部 · 3 个关注病种".
                val tiers = listOf(
                    "all" to "全部 · ${focusDiseases.size} 个关注病种",
                    "A" to "A · 可逆窗口",
                    "B" to "B · 改善/稳定",
                    "C" to "C · 随访协同",
                )
                // The highlight comes only from tone: the chip whose id equals tierFilter turns
                // Jade. A tierFilter outside these four ids leaves every chip Neutral.
                tiers.forEach { (id, label) ->
                    FsChip(
                        label = label,
                        tone = if (tierFilter == id) FsTone.Jade else FsTone.Neutral,
                        onClick = { onTierChange(id) },
                        selected = true,
                    )
                }
            }
            if (focusDiseases.isNotEmpty()) {
                // When the list is empty this block is skipped, and FlowRow wraps the chips onto
                // new lines instead of scrolling.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
                    verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
                ) {
                    // Each chip shows the disease name and its tier and opens that disease by its
                    // id.
                    focusDiseases.forEach { disease ->
                        FsChip(
                            label = "${disease.name} · ${disease.tier} 级",
                            tone = FsTone.Neutral,
                            onClick = { onOpenCondition(disease.id) },
                            selected = true,
                        )
                    }
                }
            }
            Text(
                text = "只推荐已批准的处方模板 / 套餐 / 服务；C 级不推套餐；每条附依据与反证。排序为适配状态 → 依据强度 → 证据等级，不按销量或转化排序。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
            )
        },
    )
}

/**
 * Takes no parameters and holds no state, so it always shows the same two notices.
 */
@Composable
fun A47BasisNoticesSection() {
    Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
        Text(
            text = "推荐依据是你的解读结果与资料待补项，经已批准的路径适配规则（六步匹配）得出；每条推荐可查看依据。待补项不是销售需求，可选包含项不默认强制。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.6f),
        )
        Text(
            text = "推荐对象只包括已批准处方模板、套餐与服务；不生成个体处方，不生成穴位、药味或剂量。待审处方集与未签署针灸不进入推荐，需由医师 / 营养 / 运动专业确认后再个体化。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.goldDeep,
        )
    }
}

/**
 * The caller decides when to show this, and tier is inserted as is, so "C" reads "C 级病种…".
 */
@Composable
fun A47TierNotAllowedSection(tier: String) {
    // fillMaxWidth lets the notice wrap across the full row width.
    Text(
        text = "当前推荐只覆盖 A 级路径；$tier 级病种请进入病种详情查看协同方案与随访节点，不在此生成套餐或服务推荐。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.5f),
        modifier = Modifier.fillMaxWidth(),
    )
}
