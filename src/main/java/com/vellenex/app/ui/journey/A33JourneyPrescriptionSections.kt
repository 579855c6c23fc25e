package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
    FsSectionCard("处方如何生成｜确定性流程", { PrescriptionHowBadge() }) { PrescriptionHowText() }
}

// ════════════════════════ 板块：基础层与疾病层（确定性） ════════════════════════

@Composable
fun JourneyFoundationSection(
    currentStage: Stage,
    currentLayer: SleepFoundationRegistry.MultiDiseaseLayer?,
    diseaseLayers: List<SleepFoundationRegistry.MultiDiseaseLayer>,
) {
    // A null currentLayer shows "待评估" here and in the summary text at the bottom, so both places
    // always show the same value.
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
            // The gate label is looked up from the registry-wide status, the same status that
            // drives the per-layer chips below.
            Text(
                "当前进程：${currentStage.name} · 基础层阶段：$currentStageName · " +
                    "启动条件：${SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status).label}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        }
    }
    FsSectionCard("基础层与疾病层阶段", { FoundationLayersBadge() }) {
        // 逐条列出注册表中的全部层（含未购买的）
        SleepFoundationRegistry.multiDiseaseLayers.forEach { layer ->
            val isFoundation = layer.role == SleepFoundationRegistry.LayerRole.Foundation
            // The advance state comes from the registry-wide status plus this layer's role and
            // purchase flag. The layer's own status string is not used for it.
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
                            // The foundation check comes first, so a foundation layer gets the
                            // brand tint whether or not it is purchased.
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
                    // The weight makes the name take the free space, which pushes the status chip
                    // to the row's end.
                    Text(
                        layer.name,
                        modifier = Modifier.weight(1f),
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                    )
                    // For purchased layers the tone follows the registry-wide status, not this
                    // layer's status text. Unpurchased layers are always Neutral.
                    FsStatusChip(
                        label = layer.status,
                        tone = if (layer.purchased) foundationStatusTone(SleepFoundationRegistry.status)
                               else FsTone.Neutral,
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight here keeps the advance chip aligned to the right edge, under the
                    // status chip above.
                    Text(
                        if (layer.purchased) "已购买" else "未购买 · 不生成在服数据",
                        modifier = Modifier.weight(1f),
                        style = FsTheme.type.captionXs,
                        color = if (layer.purchased) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                    )
                    FsStatusChip(label = advance.label, tone = advance.tone)
                }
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
                STAGE_LAYER_RULES.forEach { rule ->
                    Text(
                        "· $rule",
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                        color = FsTheme.colors.inkA(0.65f),
                    )
                }
            }
        }
        // The rule stated here is only shown to the user; nothing in this composable enforces it.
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
