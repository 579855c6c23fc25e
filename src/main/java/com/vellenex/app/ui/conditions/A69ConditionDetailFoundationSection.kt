/*
 * Renders a read-only section of a condition detail screen that shows how the condition depends on
 * the sleep foundation and what the current foundation state allows. The caller passes in every
 * value already resolved: the dependency to display, an optional disease-specific dependency, the
 * foundation status and gate, and a precomputed escalation label and tone. The composable keeps no
 * state of its own. It draws a dependency box, then a status box tinted by foundationStatus, then
 * two navigation buttons that report routes through onNavigateModule, and ends with a disclaimer
 * line.
 */
package com.vellenex.app.ui.conditions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationDependencyTone
import com.vellenex.app.ui.prescriptions.foundationStatusTone

// ── 与睡眠基础的关系：有疾病专属配置 vs 走分类默认 ──

@Composable
fun A69DetailFoundationSection(
    foundationDependency: SleepFoundationRegistry.PathwayDependency,
    diseaseDependency: SleepFoundationRegistry.PathwayDependency?,
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
    foundationGate: SleepFoundationRegistry.FoundationGate,
    escalationLabel: String,
    escalationTone: com.vellenex.app.core.ui.FsTone,
    onNavigateModule: (String) -> Unit,
) {
    FsSectionCard(
        title = "与睡眠基础的关系",
    ) {
        // ── 依赖说明：病种单独配置 vs 分类默认规则 ──
        val depIsExplicit = diseaseDependency != null
        // Only foundationDependency supplies the text in this box; diseaseDependency is only
        // checked for null. For example, when diseaseDependency is null the trailing chip reads
        // the category-default label and the extra caveat below appears; when it is non-null the
        // chip reads the per-disease label and the caveat is hidden.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.cardAlt)
                .border(1.dp, FsTheme.colors.inkA(0.06f), RoundedCornerShape(FsTheme.shape.card))
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = foundationDependency.name,
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                )
                // The dependency level supplies both the chip text and, through
                // foundationDependencyTone, its tone, so the two cannot disagree.
                FsStatusChip(
                    text = foundationDependency.level.label,
                    tone = foundationDependencyTone(foundationDependency.level),
                )
                // The weighted Spacer takes the leftover row width, which pushes the
                // configuration-source chip to the trailing edge.
                Spacer(Modifier.weight(1f))
                FsChip(
                    text = if (depIsExplicit) "已按病种单独配置" else "分类默认规则",
                    tone = FsTone.Neutral,
                    colored = true,
                )
            }
            Text(
                text = foundationDependency.rationale,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // The gate note is prefixed with a start-condition label and set in a gold-tinted
            // inner box, so it stands apart from the rationale above it.
            Text(
                text = "启动条件：${foundationDependency.gateNote}",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.chip))
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs,
            )
            // This caveat appears only for the category-default case. It says the default rule
            // still awaits professional confirmation and must not stand in for professional
            // judgement.
            if (!depIsExplicit) {
                Text(
                    text = "该病种未单独配置基础依赖，按分类默认规则，待专业确认；补充配置前不以默认规则替代专业判断。",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }

        // ── 当前基础门禁（状态结果框，视觉上与依赖说明框形成对比）──
        // 处方限制提示仅在 Yellow / Red 时显示。
        val statusIsRed = foundationStatus == SleepFoundationRegistry.FoundationStatus.Red
        val statusIsYellow = foundationStatus == SleepFoundationRegistry.FoundationStatus.Yellow
        // Both color choices are when expressions with no else branch, so these four branches must
        // cover every FoundationStatus. Adding a status means giving it a background here and a
        // border in borderColor.
        val cardBg = when (foundationStatus) {
            SleepFoundationRegistry.FoundationStatus.Red -> FsTheme.colors.riskSoft.copy(alpha = 0.6f)
            SleepFoundationRegistry.FoundationStatus.Yellow -> FsTheme.colors.goldSoft.copy(alpha = 0.7f)
            SleepFoundationRegistry.FoundationStatus.Green -> FsTheme.colors.brandSoft.copy(alpha = 0.6f)
            SleepFoundationRegistry.FoundationStatus.Unknown -> FsTheme.colors.controlBg
        }
        val borderColor = when (foundationStatus) {
            SleepFoundationRegistry.FoundationStatus.Red -> FsTheme.colors.risk.copy(alpha = 0.3f)
            SleepFoundationRegistry.FoundationStatus.Yellow -> FsTheme.colors.gold.copy(alpha = 0.3f)
            SleepFoundationRegistry.FoundationStatus.Green -> FsTheme.colors.brand.copy(alpha = 0.25f)
            // Unknown gets the neutral control background and a faint ink border instead of a
            // status hue.
            SleepFoundationRegistry.FoundationStatus.Unknown -> FsTheme.colors.inkA(0.10f)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(cardBg)
                .border(1.dp, borderColor, RoundedCornerShape(FsTheme.shape.card))
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "当前基础",
                    color = FsTheme.colors.inkA(0.8f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                )
                FsStatusChip(
                    text = SleepFoundationRegistry.statusLabel,
                    tone = foundationStatusTone(foundationStatus),
                )
                // The escalation chip uses the caller's label and tone unchanged; nothing is
                // derived here.
                FsStatusChip(
                    text = escalationLabel,
                    tone = escalationTone,
                )
            }
            Text(
                text = foundationGate.summary,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // Green and Unknown show no prescription cap. Yellow keeps only monitoring and
            // low-dose or supportive items and holds increases until a two-week foundation review.
            // Red pauses increases and high-burden exercise and asks for the foundation to be
            // handled and for professional referral first.
            if (statusIsYellow || statusIsRed) {
                val capText = if (statusIsYellow)
                    "疾病处方：仅保留监测与低剂量/支持性条目，暂缓加量，待 2 周基础复盘。"
                else "疾病处方：暂停加量与高负担运动，先处理基础并转专业评估；不得用默认规则推进。"
                Text(text = capText, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
        }

        // 跳转：多病种协调 + 慢病解析入口
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight 1, so they split the row width evenly. This one passes the
            // result of R.planRoute("coordination") to onNavigateModule.
            FsButtonGhost(
                text = "多病种协调",
                onClick = { onNavigateModule(R.planRoute("coordination")) },
                modifier = Modifier.weight(1f),
            )
            // This route is passed as a fixed string rather than being built like the coordination
            // route.
            FsButtonGhost(
                text = "慢病解析",
                onClick = { onNavigateModule("app/conditions") },
                modifier = Modifier.weight(1f),
            )
        }

        // A closing disclaimer marks the section as read-only local sample data that does not
        // replace a diagnosis.
        Text(text = "只读本机样本 · 不替代诊断", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}
