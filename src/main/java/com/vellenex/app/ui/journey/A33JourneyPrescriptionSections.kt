/*
 * Renders two read-only journey sections in Compose: a fixed explanation of how a prescription is
 * built, and a view of the foundation and disease layers held in SleepFoundationRegistry.
 * JourneyPrescriptionSection passes a badge and a body to FsSectionCard; the body is a static
 * numbered list followed by a medical-branch note. JourneyFoundationSection takes the current
 * stage and layer from its caller and shows a gate status card. It then walks every registry
 * layer, asking advanceOf for each layer's advance chip, and closes with STAGE_LAYER_RULES and a
 * summary line. Nothing is remembered here; each recomposition reads the parameters and the
 * registry again.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard
import com.vellenex.app.ui.prescriptions.foundationStatusTone

/**
 * 旅程·处方生成 + 基础层/疾病层 两个确定性板块。
 */

// ════════════════════════ 板块：处方如何生成（确定性） ════════════════════════

@Composable
fun JourneyPrescriptionSection() {
    // The badge and the body are passed as lambdas, so FsSectionCard decides where each is placed.
    // PrescriptionHowText is a ColumnScope extension, so the body lambda must run inside a column
    // scope.
    FsSectionCard("处方如何生成｜确定性流程", { PrescriptionHowBadge() }) { PrescriptionHowText() }
}

/** 板块角标：证据 → 处方条目。 */
@Composable
private fun PrescriptionHowBadge() {
    FsChip(
        label = "证据 → 处方条目",
        tone = FsTone.Jade,
        mono = true,
    )
}

/** 处方生成的编号步骤、医疗分支说明与语言模型边界。 */
@Composable
private fun ColumnScope.PrescriptionHowText() {
    // Badge numbers come from each pair's index, so the list order is the displayed order. With
    // these eleven pairs the badges run from 1 to 11, and inserting a pair renumbers every step
    // after it.
    val rows = listOf(
        "证据" to "神/食/境/体 四类资料与观察期；未知保留为未知。",
        "缺什么" to "证据 / 行为 / 环境 / 服务 / 用品五类，先判断缺什么。",
        "三层定位" to "整体状态定目标与负担，关联假设保留待验证推测，具体指标落到具体条目。",
        "资料归类" to "只关联确有依据的那一类，多标签动作只计一次执行。",
        "五法主/协" to "主法与协同法来自批准对应；未建立的法明确写「未建立」。",
        "处方模态" to "运动 / 饮食 / 情志 / 自我穴位 / 针灸 / 监测 / 环境作息 / 医疗。",
        "批准模板" to "只能引用已批准模板与版本；无模板不生成默认值。",
        "起始剂量" to "基线决定起始剂量；基线不足只给最低剂量或延后。",
        "安全筛查" to "运动/饮食/针灸先过禁忌与转诊阈值，再给剂量。",
        "处方条目" to "剂量、时机、频次、疗程、完成证据、停止条件、责任人。",
        "专业审阅 / 签署" to "非医疗条目需专业审阅；针灸/药物须医师本人签署。",
    )
    // Numbered steps; every step but the last ends with a down arrow and a small gap.
    rows.forEachIndexed { i, pair ->
        val (role, explanation) = pair
        // Top alignment keeps the number badge and the arrow level with the role line when a long
        // explanation wraps onto several lines.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The circle is a fixed 20dp, so the two-digit numbers 10 and 11 must still fit inside
            // it at captionXs size.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(FsTheme.colors.brandSoft),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = (i + 1).toString(),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold),
                    color = FsTheme.colors.brand,
                )
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the text column whatever width is left after the badge, the spacer
            // and the arrow. Long explanations therefore wrap instead of pushing the arrow out of
            // the row.
            Column(
                modifier = Modifier
                    .weight(1f),
            ) {
                Text(
                    text = role,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                Text(
                    text = explanation,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(.65f),
                )
            }
            // With eleven rows, the arrow is drawn for i from 0 to 9 and skipped at i = 10, the
            // last step.
            if (i < rows.size - 1) {
                Text(
                    text = "↓",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(.25f),
                )
            }
        }
        // The same last-row test leaves out the 4dp gap after the final step, so no blank space
        // sits between the list and the medical box.
        if (i < rows.size - 1) Spacer(Modifier.height(4.dp))
    }
    // The clip and the border use the same RoundedCornerShape(FsTheme.shape.card), so the gold
    // tint and its outline share one set of corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = .7f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = .3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(10.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = "医疗分支（单独标注）",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.goldDeep,
            )
            Text(
                text = "针灸/药物只能引用医师签署模板；未签署时标「待专业签署」，不展示可执行穴位/药味；五法不生成或修改穴位、药物、剂量。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(.65f),
            )
        }
    }
    // This closing note is drawn at 45% ink, lighter than the 65% used for the step explanations.
    Text(
        text = "语言模型不得自由生成处方内容；AI 助手只能解释已有处方、提醒、识别障碍与转介。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(.45f),
    )
}

/** 板块角标：基础层当前状态。 */
@Composable
private fun FoundationLayersBadge() {
    // Both the label and the tone come from the registry's global status, so this badge shows the
    // same state whichever layer is current.
    FsStatusChip(
        SleepFoundationRegistry.statusLabel,
        foundationStatusTone(SleepFoundationRegistry.status),
    )
}

// ════════════════════════ 板块：基础层与疾病层（确定性） ════════════════════════

@Composable
fun JourneyFoundationSection(
    currentStage: Stage,
    currentLayer: SleepFoundationRegistry.MultiDiseaseLayer?,
    diseaseLayers: List<SleepFoundationRegistry.MultiDiseaseLayer>,
) {
    // When the caller passes no current layer, the stage text falls back to "待评估". The summary
    // line at the end of the section uses the same value.
    val currentStageName = currentLayer?.stage ?: "待评估"
    // 基础层启动条件状态卡，附当前进程与基础层阶段说明
    FsFoundationStatusCard(showGate = true, compact = true) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.cardAlt)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // The gate label comes from gateFor applied to the registry's global status, not to
            // currentLayer or to any layer's own gate.
            Text(
                "当前进程：${currentStage.name} · 基础层阶段：$currentStageName · " +
                    "启动条件：${SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status).label}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        }
    }
    // Rows are built from SleepFoundationRegistry.multiDiseaseLayers. The diseaseLayers parameter
    // is not used for the rows; only its size appears, in the summary text.
    FsSectionCard("基础层与疾病层阶段", { FoundationLayersBadge() }) {
        // 逐条列出注册表中的全部层（含未购买的）
        SleepFoundationRegistry.multiDiseaseLayers.forEach { layer ->
            val isFoundation = layer.role == SleepFoundationRegistry.LayerRole.Foundation
            // advanceOf combines the global status with this layer's role and purchased flag. Its
            // result provides the label and the tone of the chip in the second row.
            val advance = advanceOf(
                status = SleepFoundationRegistry.status,
                role = layer.role,
                purchased = layer.purchased,
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(
                        when {
                            // The when takes the first branch that matches. A foundation layer
                            // gets the brand tint even when it is not purchased; other layers get
                            // the card colour if purchased, and otherwise a half-alpha control
                            // background.
                            isFoundation -> FsTheme.colors.brandSoft.copy(alpha = 0.6f)
                            layer.purchased -> FsTheme.colors.card
                            else -> FsTheme.colors.controlBg.copy(alpha = 0.5f)
                        },
                    )
                    .border(
                        1.dp,
                        if (isFoundation) FsTheme.colors.brand.copy(alpha = 0.3f) else FsTheme.colors.hairline,
                        RoundedCornerShape(FsTheme.shape.chip),
                    )
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    FsChip(
                        label = layer.role.label,
                        tone = if (isFoundation) FsTone.Gold else FsTone.Info,
                        compact = true,
                    )
                    Text(
                        layer.name,
                        modifier = Modifier.weight(1f),
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                    )
                    // For a purchased layer, the chip's tone follows the global foundation status,
                    // while its text is the layer's own status. An unpurchased layer always gets a
                    // neutral tone.
                    FsStatusChip(
                        label = layer.status,
                        tone = if (layer.purchased) foundationStatusTone(SleepFoundationRegistry.status)
                               else FsTone.Neutral,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the purchase text fill the row, which keeps the advance chip
                    // at the row's end.
                    Text(
                        if (layer.purchased) "已购买" else "未购买 · 不生成在服数据",
                        modifier = Modifier.weight(1f),
                        style = FsTheme.type.captionXs,
                        color = if (layer.purchased) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                    )
                    FsStatusChip(label = advance.label, tone = advance.tone)
                }
                // The stage, gate and burden strings are shown in that fixed order for every
                // layer.
                StageLayerField("阶段", layer.stage)
                StageLayerField("启动条件", layer.gate)
                StageLayerField("负担", layer.burden)
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                .border(
                    1.dp,
                    FsTheme.colors.gold.copy(alpha = 0.25f),
                    RoundedCornerShape(FsTheme.shape.chip),
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    "阶段推进规则",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.goldDeep,
                )
                // Each rule becomes one bullet line, in list order. An empty list leaves only the
                // heading inside the box.
                STAGE_LAYER_RULES.forEach { rule ->
                    Text(
                        "· $rule",
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                        color = FsTheme.colors.inkA(0.65f),
                    )
                }
            }
        }
        // For example, a null current layer and an empty diseaseLayers give "基础层 待评估，疾病层 0 条".
        Text(
            "基础层 $currentStageName，疾病层 ${diseaseLayers.size} 条；未购买的管理方向不生成在服阶段，" +
                "疾病层阶段不得越过基础启动条件。",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.45f),
        )
        Text(
            "只读本机样本 · 不替代诊断",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
