/*
 * Renders a read-only Compose view of a SteadyFramework.View: one section card for each layer
 * block, then one card that lists the axes and viscera side by side. Each block, axis or viscus
 * state string goes through toneOfFramework to pick a chip tone. Each sub-indicator row goes
 * through SubRow, which maps a SubStatus to a label and a tone, and which shows a reference range
 * looked up by the sub-indicator id in preference to its note. Nothing here holds state; the
 * composables only read the view and the SteadyCopy lookups, and cards appear in the list order of
 * view.layers, view.axes and view.viscera.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsReferenceLine
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.model.Layer
import com.vellenex.app.domain.theory.SteadyFramework

/**
 * 评估层级介绍：先按 [SteadyFramework.View.layers] 逐层展示，再把三轴与五脏作为并列视角放在底部。
 *
 * 每层都用 [SteadyCopy.layerPlain] 给出名称 + 说明，layer 自身状态作为状态 chip 放在卡片标题右侧。
 * layer summary 下方列出该层 items 的前 3 项；[SteadyFramework.LayerBlock.subIndicators] 以子行展开
 * （总神层全部展开，其余层只展开前 3 项），子行带数值、状态和（如能匹配）参考范围。
 *
 * 三轴 × 五脏是理论对应视角，每组子行只展示前 4 项。
 */
@Composable
fun SteadyFrameworkLayersSection(view: SteadyFramework.View) {
    view.layers.forEach { block ->
        val (plain, whatItEvaluates) = SteadyCopy.layerPlain(block.layer)
        FsSectionCard(
            title = "${block.title} · $plain",
            trailing = {
                FsStatusChip(
                    text = block.state,
                    tone = toneOfFramework(block.state),
                )
            },
        ) {
            Text(
                text = whatItEvaluates,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            Text(
                text = "这一层回答：${block.question}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 2.dp),
            )
            Text(
                text = block.summary,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.inkA(0.65f),
                modifier = Modifier.padding(top = 4.dp),
            )
            // take(3) on a list shorter than three returns the whole list, so a block with one
            // item shows one bullet and a block with no items shows none.
            block.items.take(3).forEach { line ->
                Text(
                    text = "· $line",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            // Zongshen gets no pointer line, Zhoushen points to the axes group, and every other
            // layer gets the viscera pointer text.
            if (block.layer != Layer.Zongshen) {
                Text(
                    text = if (block.layer == Layer.Zhoushen)
                        "三轴的逐项依据见下方「关联假设 · 三轴与五脏」。"
                    else
                        "五脏对应的具体指标见下方同名分组，不重复展开。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
            // 子指标行，显示在层级明细下
            Spacer(Modifier.height(4.dp))
            // For Zongshen the limit equals the list size, so take returns every entry; for other
            // layers at most three rows render, e.g. five sub-indicators show the first three.
            val subLimit = if (block.layer == Layer.Zongshen) block.subIndicators.size else 3
            block.subIndicators.take(subLimit).forEach { sub ->
                SubRow(sub)
            }
        }
    }

    // 关联假设 · 三轴与五脏（并列视角）
    FsSectionCard(title = "关联假设 · 三轴与五脏") {
        Text(
            text = "这一块只展示「可能相关」，不是诊断结论。记录不足时保持「待验证」。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // Each axis heading is followed by at most four of its own sub-indicators, in list order,
        // before the next axis heading starts.
        view.axes.forEach { axis ->
            LabelWithState(
                title = "${axis.title} · ${axis.question}",
                state = axis.state,
            )
            axis.subIndicators.take(4).forEach { sub -> SubRow(sub) }
        }
        // The 8 dp gap separates the axes group from the viscera group, which otherwise share the
        // same heading-plus-rows layout.
        Spacer(Modifier.height(8.dp))
        view.viscera.forEach { v ->
            LabelWithState(
                title = "${v.title} · ${v.question}",
                state = v.state,
            )
            v.subIndicators.take(4).forEach { sub -> SubRow(sub) }
        }
        Text(
            text = "三轴与五脏是理论对应，须由理论负责人确认，不构成脏腑诊断。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
private fun LabelWithState(title: String, state: String) {
    // weight(1f) gives the title whatever width the chip leaves, so a long title wraps within that
    // space rather than squeezing the chip.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.65f),
            modifier = Modifier.weight(1f),
        )
        FsStatusChip(text = state, tone = toneOfFramework(state))
    }
}

@Composable
fun SubRow(sub: SteadyFramework.SubIndicator) {
    // Layout runs left to right: a label column that takes the remaining width, then the value,
    // then the status chip, with 8 dp gaps between them.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = sub.label,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            // The reference lookup wins: the note shows only when no reference matches the id and
            // the note is not blank, so a sub-indicator that has both shows only the reference
            // line.
            val ref = SteadyCopy.indicatorRefBySubId(sub.id)
            if (ref != null) {
                FsReferenceLine(range = ref.range, basis = ref.basis)
            } else if (sub.note.isNotBlank()) {
                Text(
                    text = sub.note,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        Text(
            text = sub.value,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.8f),
        )
        Spacer(Modifier.width(8.dp))
        FsStatusChip(
            text = subStatusLabel(sub.status),
            tone = subStatusTone(sub.status),
        )
    }
}

/**
 * Every SubStatus case is listed with no else branch, so a new status value must get a branch here
 * and in subStatusTone before the when expressions compile.
 */
private fun subStatusLabel(status: SteadyFramework.SubStatus): String = when (status) {
    SteadyFramework.SubStatus.Ok -> "达标"
    SteadyFramework.SubStatus.Watch -> "关注"
    SteadyFramework.SubStatus.Info -> "信息"
    SteadyFramework.SubStatus.Missing -> "暂无数据"
}

/**
 * Info and Missing share the Neutral tone, so only the label text ("信息" or "暂无数据") tells those two
 * apart.
 */
private fun subStatusTone(status: SteadyFramework.SubStatus): FsTone = when (status) {
    SteadyFramework.SubStatus.Ok -> FsTone.Jade
    SteadyFramework.SubStatus.Watch -> FsTone.Gold
    SteadyFramework.SubStatus.Info -> FsTone.Neutral
    SteadyFramework.SubStatus.Missing -> FsTone.Neutral
}

/**
 * 映射 [SteadyFramework] 返回的中文状态串 → [FsTone]。
 * - 含 "需关注" → Risk
 * - 含 "已建立" → Jade
 * - 含 "稀疏" → Gold
 * - 其余 → Neutral
 */
private fun toneOfFramework(state: String): FsTone = when {
    "需关注" in state -> FsTone.Risk
    "已建立" in state -> FsTone.Jade
    "稀疏" in state -> FsTone.Gold
    else -> FsTone.Neutral
}
