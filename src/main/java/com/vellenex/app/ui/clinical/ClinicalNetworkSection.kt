/*
 * Renders two parts of the clinical screen: a numbered list of medical network tiers, each with an
 * entry link, and a list of pending medical items drawn as tinted waiting cards. Neither part
 * navigates by itself; both hand a route string to the caller's onNavigate, and the pending part
 * also hands the chosen item to onSubmit. The pending part's outer Column is bound to a
 * BringIntoViewRequester from the caller, so the caller can scroll it into view. WaitingCard is
 * private and is reached only from ClinicalPendingSection, which builds its three callbacks from
 * each item.
 */
package com.vellenex.app.ui.clinical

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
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
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.care.MedicalNetwork

/**
 * Lists every tier in MedicalNetwork.TIERS with its label, role, capabilities, gate text and a
 * link. The link's route depends only on the tier code: "public_hospital" goes to the referral
 * page, "own_clinic" goes to the own-clinic list, and any other code, including one that is not
 * recognised, goes to the community-station list.
 */
@Composable
internal fun ClinicalMedicalNetworkSection(
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(title = "按能力匹配选层级") {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The number shown comes from the tier's position in TIERS, not from the tier itself,
            // so reordering that list also renumbers the tiers on screen.
            MedicalNetwork.TIERS.forEachIndexed { index, tier ->
                // 按层级代码选择入口路由
                val target = when (tier.code) {
                    "public_hospital" -> "app/referral"
                    "own_clinic" -> R.clinicsRoute("own_clinic")
                    else -> R.clinicsRoute("community_station")
                }
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The index is 0-based, so the first tier shows "1" and the third shows
                        // "3".
                        Text(
                            text = (index + 1).toString(),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.brand,
                        )
                        Spacer(Modifier.width(FsTheme.space.xs))
                        Text(
                            text = tier.label,
                            style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.ink,
                        )
                        Spacer(Modifier.width(FsTheme.space.sm))
                        Text(
                            text = tier.role,
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                        )
                    }
                    // Capabilities are joined in list order; for example, ["A", "B"] becomes "A ·
                    // B". An empty list gives an empty line that still takes its top padding.
                    Text(
                        text = tier.capabilities.joinToString(" · "),
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.padding(top = 2.dp),
                    )
                    Text(
                        text = tier.gate,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.padding(top = 2.dp),
                    )
                    // Only this small text is clickable, not the whole tier block. Each tier's
                    // lambda captures the target computed for that same tier.
                    Text(
                        text = "查看入口 ›",
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.brand,
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .clickable { onNavigate(target) },
                    )
                }
            }
        }
    }
}

/**
 * Shows the pending items, or a note when there are none, followed by a fixed disclaimer. Clicks
 * leave through the two callbacks as a route string or as the item itself.
 */
@Composable
internal fun ClinicalPendingSection(
    waiting: List<ClinicalPendingItem>,
    requester: BringIntoViewRequester,
    onNavigate: (String) -> Unit,
    onSubmit: (ClinicalPendingItem) -> Unit,
) {
    // 空时给说明文字；每张等待卡带三动作：
    // 查看处理页（有 route 才出）/ 联系健康管理师 / 提交工单。
    Column(modifier = Modifier.bringIntoViewRequester(requester)) {
        FsGroupLabel(title = "当前医疗事项", sub = "等待有去处")
        // The count chip reads waiting.size directly, so an empty list still shows a chip reading
        // "0 项待推进".
        FsSectionCard(
            title = "待推进事项",
            trailing = { FsChip(label = "${waiting.size} 项待推进", tone = FsTone.Neutral, dot = true) },
        ) {
            if (waiting.isEmpty()) {
                Text(
                    text = "暂无等待中的医疗事项；复诊申请、处方核验等进展会第一时间出现在这里",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            } else {
                // onRoute checks for a blank route again, even though WaitingCard only shows the
                // route chip when the route is not blank. A blank route therefore never reaches
                // onNavigate.
                waiting.forEach { item ->
                    WaitingCard(
                        item = item,
                        onSupport = { onNavigate("app/support") },
                        onSubmit = { onSubmit(item) },
                        onRoute = { if (item.route.isNotBlank()) onNavigate(item.route) },
                    )
                    // The spacer follows every card, including the last one, which leaves a small
                    // gap before the disclaimer.
                    Spacer(Modifier.height(FsTheme.space.sm))
                }
            }
            // The disclaimer sits outside the if/else, so it appears whether or not there are
            // pending items.
            Text(
                text = "等待卡只陈述事实与责任方，不代表任何已完成结论；总体案例状态不能覆盖处方、病历或退款事实。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}

/** 待推进事项的一张等待卡：事项名 + 原因/责任方/时限/下一动作 + 三动作。 */
@Composable
private fun WaitingCard(
    item: ClinicalPendingItem,
    onSupport: () -> Unit,
    onSubmit: () -> Unit,
    onRoute: () -> Unit,
) {
    // There are only two colour schemes. FsTone.Risk gets the risk colours, and every other tone,
    // whether neutral, jade or gold, falls back to the gold scheme.
    val tintBg = if (item.tone == FsTone.Risk) {
        FsTheme.colors.riskSoft.copy(alpha = 0.6f)
    } else {
        FsTheme.colors.goldSoft.copy(alpha = 0.5f)
    }
    val tintBorder = if (item.tone == FsTone.Risk) {
        FsTheme.colors.risk.copy(alpha = 0.3f)
    } else {
        FsTheme.colors.gold.copy(alpha = 0.4f)
    }
    // tintInk colours both the warning icon and the item title, so those two always match the
    // card's scheme.
    val tintInk = if (item.tone == FsTone.Risk) FsTheme.colors.risk else FsTheme.colors.goldDeep
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(tintBg)
            .border(1.dp, tintBorder, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon has no content description; the title text next to it carries the
                // item's meaning.
                Icon(Icons.Default.Warning, contentDescription = null, tint = tintInk, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(8.dp))
                Text(item.component, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = tintInk)
                // The overdue flag is shown here whether or not dueAt is set, so an overdue item
                // with no deadline still gets the "已逾期" chip.
                if (item.overdue) {
                    Spacer(Modifier.width(8.dp))
                    FsChip(label = "已逾期", tone = FsTone.Risk, dot = true)
                }
            }
            Column(modifier = Modifier.padding(top = 4.dp)) {
                Text(
                    text = "原因：${item.reason}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                Text(
                    text = "责任方：${item.owner}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                // The deadline line appears only when dueAt is not null. When the item is overdue,
                // the same line adds " · 已逾期", uses medium weight and switches to the risk colour.
                item.dueAt?.let {
                    Text(
                        text = "时限：$it${if (item.overdue) " · 已逾期" else ""}",
                        style = FsTheme.type.captionXs.copy(
                            fontWeight = if (item.overdue) FontWeight.Medium else FontWeight.Normal,
                        ),
                        color = if (item.overdue) FsTheme.colors.risk else FsTheme.colors.inkA(0.65f),
                    )
                }
                Text(
                    text = "下一动作：${item.nextAction}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = "等待有疑问？",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Chip order is fixed as route, support, then ticket. When the route is blank,
                    // only the support and ticket chips are shown, so the remaining two shift left
                    // in the flow.
                    if (item.route.isNotBlank()) {
                        FsChip(label = "查看处理页", tone = FsTone.Neutral, onClick = onRoute, dot = true)
                    }
                    FsChip(label = "联系 健康管理师", tone = FsTone.Jade, onClick = onSupport, dot = true)
                    FsChip(label = "提交工单", tone = FsTone.Gold, onClick = onSubmit, dot = true)
                }
            }
        }
    }
}
