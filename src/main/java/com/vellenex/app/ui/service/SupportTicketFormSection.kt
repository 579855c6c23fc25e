/*
 * Renders the support-ticket form as a stateless block: every field value arrives as a parameter
 * and every edit goes back out through its paired callback, so the parent owns all state and must
 * feed updated values back for chips and fields to change. The selected category drives the
 * item-type chips through itemTypesFor, and the chosen item type picks an after-sale policy from
 * MockContent for PolicyPreview. The selected priority picks an SLA entry for the hint box. The
 * submit button reads title, description and isSubmitting to decide whether it is enabled.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.AfterSalePolicy
import com.vellenex.app.data.mock.MockContent

// 按工单类别给出可选的事项类型；不走商品售后的类别返回空列表
private fun itemTypesFor(category: String): List<String> = when (category) {
    "商品订单" -> listOf(
        "普通商品",
        "硬件设备",
        "OTC（非处方药）",
        "处方药（未调配）",
        "处方药（已调配）",
        "代煎",
        "配送",
    )
    "设备数据" -> listOf("硬件设备")
    "服务进度" -> listOf("健康服务", "就诊费", "配送")
    "医疗转接" -> listOf("就诊费", "健康服务")
    else -> emptyList()
}

/**
 * 售后中心 · 工单表单区（分类 / 优先级 / 事项类型→售后政策预览 / 影响范围 /
 * 当前状态 / 标题 / 描述 / SLA 提示 / 提交按钮）。纯展示子块：
 * 16 个字段由父级持有并经 callback 交回，本块只渲染。
 * SLA 提示由 SlaLevel 映射（服务目标，非法规时限）。依赖（CATEGORIES/IMPACT_SCOPES/CONTINUE_STATES/PRIORITIES）
 * 与调用点同包，直接可见。
 */
@Composable
fun SupportTicketFormSection(
    category: String,
    onCategorySelect: (String) -> Unit,
    priority: String,
    onPrioritySelect: (String) -> Unit,
    itemType: String?,
    onItemTypeToggle: (String) -> Unit,
    impactScope: String?,
    onImpactScopeToggle: (String) -> Unit,
    continueState: String?,
    onContinueStateToggle: (String) -> Unit,
    title: String,
    onTitleChange: (String) -> Unit,
    description: String,
    onDescriptionChange: (String) -> Unit,
    isSubmitting: Boolean,
    onSubmit: () -> Unit,
) {
    // 类别
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Clicking the already-selected category does not call onCategorySelect, so the parent
        // only hears about real changes; the chip tone alone shows the selection.
        CATEGORIES.forEach { c ->
            FsChip(
                text = c,
                tone = if (category == c) FsTone.Jade else FsTone.Neutral,
                onClick = { if (category != c) onCategorySelect(c) },
                selected = true,
            )
        }
    }
    // 优先级
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each PRIORITIES entry is destructured into a key compared with priority and a label
        // shown on the chip; unlike categories, every click calls onPrioritySelect, even on the
        // current one.
        PRIORITIES.forEach { (p, label) ->
            FsChip(
                text = label,
                tone = if (priority == p) FsTone.Gold else FsTone.Neutral,
                onClick = { onPrioritySelect(p) },
                selected = true,
            )
        }
    }
    // 事项类型（按类别分流；选中后预览对应的「售后政策」5 槽位）
    val itemTypes = itemTypesFor(category)
    // An empty list means the category is none of the four handled by itemTypesFor, and the else
    // branch shows a routing notice instead of chips.
    if (itemTypes.isNotEmpty()) {
        Text(
            "事项类型（对应售后政策）",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.inkA(0.65f),
        )
        // FlowRow wraps the chips onto new lines, which matters for the seven-entry goods list;
        // the other rows of chips use a single Row.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Whether a click selects or clears is up to the parent's onItemTypeToggle; the chip
            // is Gold only when itemType equals its text.
            itemTypes.forEach { t ->
                FsChip(
                    text = t,
                    tone = if (itemType == t) FsTone.Gold else FsTone.Neutral,
                    onClick = { onItemTypeToggle(t) },
                    selected = true,
                )
            }
        }
        // The preview is keyed by itemType alone, not checked against the current itemTypes list,
        // and when several policies share a category the first one wins. For example, category
        // "设备数据" offers only "硬件设备", and the preview appears only if a policy with that exact
        // category exists.
        itemType?.let { selected ->
            // 精确匹配当前选中类目；只有存在对应售后政策时才渲染预览
            MockContent.afterSalePolicies
                .firstOrNull { it.category == selected }
                ?.let { PolicyPreview(it) }
        }
    } else {
        Text(
            // 不走商品售后时不套商品政策，单列一行提示
            "该类别不走商品售后政策：按安全事件或个人信息保护流程直接路由当班专业，不套「七天无理由」或「药品不退」。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.goldDeep,
        )
    }
    // 影响范围
    Text(
        "影响范围",
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        color = FsTheme.colors.inkA(0.65f),
    )
    // Impact scope and current state use the same pattern: a nullable selection highlighted in
    // Jade and a toggle callback per chip.
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        IMPACT_SCOPES.forEach { s ->
            FsChip(
                text = s,
                tone = if (impactScope == s) FsTone.Jade else FsTone.Neutral,
                onClick = { onImpactScopeToggle(s) },
                selected = true,
            )
        }
    }
    // 当前状态
    Text(
        "当前状态",
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        color = FsTheme.colors.inkA(0.65f),
    )
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        CONTINUE_STATES.forEach { s ->
            FsChip(
                text = s,
                tone = if (continueState == s) FsTone.Jade else FsTone.Neutral,
                onClick = { onContinueStateToggle(s) },
                selected = true,
            )
        }
    }
    // Title and description feed the submit button's enabled check, so both must contain
    // non-whitespace text.
    FsField(title, onTitleChange, "问题标题（如：预约后诊所未确认）")
    FsField(description, onDescriptionChange, "请描述发生了什么、何时、影响范围")
    // SLA 提示（按优先级匹配服务目标，非法规时限）
    MockContent.slaLevels.firstOrNull { it.level == priority }?.let { sla ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.brandTint)
                .padding(FsTheme.space.sm),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The box renders only when some SLA entry's level equals the priority key; with no
            // match the whole hint is omitted. The first match is used.
            Text(
                "提交后：首次响应 ${sla.firstResponse} · 处理 ${sla.resolveBy}",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.brandDark,
            )
            // The action text comes straight from the matched SLA entry.
            Text(sla.action, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            Text(
                "以上为服务目标，不是法规时限或医疗急救承诺；法定报告与机构临床紧急处置优先。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
    // The button is disabled while a submission runs and when the title or description is blank;
    // for example, title "a" with description "   " stays disabled. The label switches to the
    // in-progress text while isSubmitting is true.
    FsButtonPrimary(
        text = if (isSubmitting) "提交中…" else "提交工单",
        onClick = onSubmit,
        enabled = title.isNotBlank() && description.isNotBlank() && !isSubmitting,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Shows one after-sale policy as a bordered card: a heading, five label/value rows and a closing
 * disclaimer.
 */
@Composable
private fun PolicyPreview(policy: AfterSalePolicy) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.cardAlt)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp))
            .padding(FsTheme.space.sm),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "${policy.category} · 政策预览",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
        )
        // The five policy fields appear in this fixed order, each paired with its label.
        listOf(
            "申请条件" to policy.applyCondition,
            "完成节点" to policy.completionNode,
            "金额算法" to policy.refundRule,
            "责任人" to policy.owner,
            "质量例外" to policy.exception,
        ).forEach { (k, v) ->
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 56dp label column keeps the values aligned across all five rows.
                Text(k, modifier = Modifier.width(56.dp), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                // The weight lets the value take the rest of the row width after the label, so
                // long text wraps beside it rather than pushing past the edge.
                Text(v, modifier = Modifier.weight(1f), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f))
            }
        }
        Text(
            "提交前以本政策为准；实际处理以订单/服务事实与机构规则核定，退款不撤销已发生的医疗事实。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
