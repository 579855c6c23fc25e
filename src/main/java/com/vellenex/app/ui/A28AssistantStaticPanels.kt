package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockAssistant
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

/** 静态区块（问答、处方边界、动作分级图例）。 */

@Composable
internal fun AssistantFoundationQaSection() {
    // expanded starts false and is held by remember, so the answer cards are hidden when the
    // section first appears. The flag survives recomposition but is lost once the section leaves
    // the composition.
    var expanded by remember { mutableStateOf(false) }
    FsSectionCard(
        title = "受控问答 · 基础优先",
        trailing = {
            FsStatusChip("基础优先", tone = FsTone.Jade)
        },
    ) {
        // The label is the only toggle. Each tap flips expanded, which swaps between the short
        // collapse text and the longer expand prompt.
        val toggleLabel = if (expanded) "收起说明" else "点开查看统一说明（与上方快捷提问一致，默认收起避免重复）"
        Text(
            toggleLabel,
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .clickable { expanded = !expanded }
                .padding(vertical = 6.dp),
        )
        // The three fixed question and answer cards are composed only while expanded is true.
        // Collapsing removes them from the composition rather than hiding them.
        if (expanded) {
            // Each Triple is question, answer and tone, and the tone alone picks the card's border
            // and background colours below.
            listOf(
                Triple(
                    "我该先做什么？",
                    "先做基础任务：固定起床、咖啡因截止、睡前安神、睡眠环境；2 周复盘后再讨论疾病处方加量。回答只给执行顺序，不替代医师决定；当前启动条件与依赖见上方基础条。",
                    FsTone.Jade,
                ),
                Triple(
                    "糖尿病/血压/尿酸现在能加量吗？",
                    "基础健康未稳定，暂缓疾病处方加量；仅保留监测与低剂量，需专业评估。该建议为参考方案，须专业审核；疾病处方的加量与调整由医师判断。",
                    FsTone.Gold,
                ),
                Triple(
                    "针灸/药能不能加？",
                    "医疗处方由医师独立签署，基础状态不作为医疗阻断条件，但医师会参考基础状态。助手不生成、不修改处方、穴位、药味或剂量。",
                    FsTone.Info,
                ),
            ).forEach { (question, answer, tone) ->
                val borderColor = when (tone) {
                    // Jade and Gold each get their own tinted border. Any other tone, which here
                    // is only Info, falls through to the info colour at 0.3 alpha.
                    FsTone.Jade -> FsTheme.colors.brand.copy(alpha = 0.2f)
                    FsTone.Gold -> FsTheme.colors.gold.copy(alpha = 0.25f)
                    else -> FsTheme.colors.info.copy(alpha = 0.3f)
                }
                // The card shape is the chip radius plus 4.dp. The same shape is passed to both
                // clip and border, so the outline follows the clipped corners.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                        .background(
                            when (tone) {
                                // The background follows the same three-way tone split as the
                                // border: brandTint for Jade, goldSoft at half alpha for Gold, and
                                // infoSoft as the fallback.
                                FsTone.Jade -> FsTheme.colors.brandTint
                                FsTone.Gold -> FsTheme.colors.goldSoft.copy(alpha = 0.5f)
                                else -> FsTheme.colors.infoSoft
                            },
                        )
                        .border(1.dp, borderColor, RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                        .padding(FsTheme.space.md),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The question uses 0.45 ink, which is lighter than the 0.65 used for the
                    // answer text, so the two read as separate lines.
                    Text(
                        "问：$question",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                    Text(
                        answer,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    )
                }
            }
        }
    }
}

/**
 * Stateless section: every non-literal string comes from the registry, so changing the boundary
 * data changes this panel without touching the layout.
 */
@Composable
internal fun AssistantPrescriptionBoundarySection() {
    // aiBoundary supplies the reviewNote for the chip, the can and cannot lists, medicalRedFlags
    // and fallbackAnswer. Every one of these is read on each recomposition.
    val aiBoundary = SteadyPrescriptionRegistry.aiBoundary
    FsSectionCard(
        title = "处方解释与边界",
        trailing = {
            FsStatusChip(aiBoundary.reviewNote, tone = FsTone.Gold)
        },
    ) {
        Text(
            "AI 助手可解释已有处方、提醒执行、识别障碍与转介；不可生成或修改处方、穴位、药味、剂量，不可签署处方。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
        // Both columns take weight 1f, so the allowed and forbidden lists split the row width
        // equally whatever their lengths. Top alignment keeps the shorter list pinned to the top.
        Row(
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                    .padding(10.dp),
            ) {
                Text(
                    "可以做",
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                )
                // Each allowed item becomes one bullet line. An empty list leaves only the heading
                // in the tinted box.
                aiBoundary.can.forEach { item ->
                    Text("· $item", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.riskSoft.copy(alpha = 0.6f))
                    .padding(10.dp),
            ) {
                Text(
                    "不可以做",
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                )
                // The forbidden items are rendered the same way, inside the risk-tinted column, so
                // the two lists look alike apart from colour.
                aiBoundary.cannot.forEach { item ->
                    Text("· $item", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
            }
        }
        // The nodule rule is a fixed literal in the risk colour and does not come from aiBoundary.
        Text(
            "结节类问题：不承诺消散、缩小或消除，不解读影像或病理；只建议按影像/超声随访并至专科评估，不用食物、茶饮或未经审核的方子替代随访。",
            color = FsTheme.colors.risk,
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
        // Red flags are joined with a full-width semicolon; for example, flags A and B render as
        // "A；B" before the arrow. An empty list leaves nothing ahead of the arrow.
        Text(
            "医疗就医提醒：${aiBoundary.medicalRedFlags.joinToString("；")} → 停止一般建议，转 ClinicalEncounter 或实体就诊。",
            color = FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
        // fallbackAnswer is quoted inside corner brackets as the reply shown when no approved
        // template exists.
        Text(
            "无批准模板时的回答：「${aiBoundary.fallbackAnswer}」",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * The legend draws its own card chrome instead of using FsSectionCard, so its look is set entirely
 * here.
 */
@Composable
internal fun AssistantActionLevelLegendSection() {
    // The shape used for clip and for the hairline border is the same, so the outline matches the
    // corners. The padding is md plus 2.dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
    ) {
        Text(
            "本轮动作分级（与服务等级分开计算）",
            color = FsTheme.colors.inkA(0.8f),
            fontWeight = FontWeight.SemiBold,
            style = FsTheme.type.captionXs,
        )
        // FlowRow wraps the level chips onto extra lines when the width runs out, with 8.dp gaps
        // both across and down.
        FlowRow(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per MockAssistant.actionLevels entry, in list order.
            levelChipsLambda()
        }
    }
}

internal val statusChipLambda: @Composable () -> Unit = {
    FsStatusChip(label = "\u53ea\u8bfb\u672c\u673a\u6837\u672c \u00b7 \u4e0d\u66ff\u4ee3\u8bca\u65ad", tone = FsTone.Gold)
}

/**
 * Receiver is FlowRowScope, so this runs only inside a FlowRow; one chip per
 * MockAssistant.actionLevels entry, in list order, and an empty list draws nothing.
 */
internal val levelChipsLambda: @Composable FlowRowScope.() -> Unit = {
    for (level in MockAssistant.actionLevels) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(
                    when (assistantLevelTone(level.key)) {
                        // Any tone other than Info, Gold or Risk gets the neutral control
                        // background.
                        FsTone.Info -> FsTheme.colors.infoSoft
                        FsTone.Gold -> FsTheme.colors.goldSoft
                        FsTone.Risk -> FsTheme.colors.riskSoft
                        else -> FsTheme.colors.controlBg
                    },
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                level.label,
                style = FsTheme.type.captionXs,
                fontWeight = FontWeight.Medium,
                color = when (assistantLevelTone(level.key)) {
                    // Both whens map assistantLevelTone of the same key, so a tone added to one
                    // needs its pair in the other.
                    FsTone.Info -> FsTheme.colors.info
                    FsTone.Gold -> FsTheme.colors.goldDeep
                    FsTone.Risk -> FsTheme.colors.risk
                    else -> FsTheme.colors.inkA(0.65f)
                },
            )
        }
    }
}
