/*
 * Shows PlanEngine's analysis of one TcmDisease as a card: one numbered row per chain step, then
 * the engine's conclusion, then a single action button. The text colour and which button appears
 * both depend on the recommendation's PackageStatus. The composable holds no state of its own.
 * Every button sends a route string through onNavigateModule, so the caller decides how navigation
 * happens.
 */
package com.vellenex.app.ui.conditions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.plan.PlanEngine

@Composable
fun A69DetailChainSection(
    disease: TcmDisease,
    onNavigateModule: (String) -> Unit,
) {
    // This is not wrapped in remember, so the insight is computed again on every recomposition.
    val insight = PlanEngine.diseaseInsight(disease)
    val matched = insight.recommendation

    FsSectionCard(
        "解析链 · 证据到套餐",
        { FsChip(text = "引擎", tone = FsTone.Neutral) },
    ) {
        // There is one row per chain entry. If the chain is empty, only the conclusion text and
        // the button are drawn.
        insight.chain.forEach { step ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A 16dp box with 8dp corner radius gives a round badge that holds the step
                // number.
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(FsTheme.colors.brandSoft),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("${step.step}", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand)
                }
                // The fixed 36dp width lines the titles up in a column, so every result starts at
                // the same x. A longer title wraps instead of pushing the result sideways.
                Text(
                    text = step.title,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.7f),
                    modifier = Modifier.width(36.dp),
                )
                // weight(1f) gives this text whatever width is left after the badge, the title,
                // the chip and the 6dp gaps.
                Text(
                    text = step.result,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.55f),
                    modifier = Modifier.weight(1f),
                )
                FsChip(
                    text = when (step.state) {
                        PlanEngine.GateState.Pass -> "已建立"
                        PlanEngine.GateState.Warn -> "待补"
                        PlanEngine.GateState.Blocked -> "阻断"
                        PlanEngine.GateState.Unknown -> "待定"
                    },
                    tone = when (step.state) {
                        PlanEngine.GateState.Pass -> FsTone.Jade
                        PlanEngine.GateState.Warn -> FsTone.Gold
                        PlanEngine.GateState.Blocked -> FsTone.Risk
                        PlanEngine.GateState.Unknown -> FsTone.Neutral
                    },
                    compact = true,
                )
            }
        }

        Text(
            text = "引擎结论 · ${matched.reason}",
            style = FsTheme.type.captionXs,
            color = when (matched.status) {
                PlanEngine.PackageStatus.Blocked -> FsTheme.colors.risk
                PlanEngine.PackageStatus.Wait -> FsTheme.colors.goldDeep
                else -> FsTheme.colors.inkA(0.55f)
            },
        )
        Spacer(Modifier.height(FsTheme.space.xs))
        // Only one button is shown. Blocked leads to coordination, and the other statuses lead to
        // packages.
        when (matched.status) {
            PlanEngine.PackageStatus.Blocked -> {
                FsButtonGhost(
                    label = "先稳基础并转专业评估",
                    onClick = { onNavigateModule(R.planRoute("coordination")) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            PlanEngine.PackageStatus.Wait, PlanEngine.PackageStatus.Recommended -> {
                // Wait and Recommended share one primary button and differ only in this label
                // prefix.
                val prefix = if (matched.status == PlanEngine.PackageStatus.Wait) "先看" else "匹配"
                // This is a fallback chain. For example, if tierName is null and pathwayLabel is
                // set, the label shows the pathway label. If both are null, the fixed default name
                // is used.
                val bundleName = matched.tierName ?: matched.pathwayLabel ?: "改善套餐"
                FsButtonPrimary(
                    label = "$prefix「$bundleName」",
                    onClick = {
                        val pathwayKey = matched.pathwayKey
                        val target = if (pathwayKey != null) {
                            R.packagesWithPathway(pathwayKey, matched.tierName)
                        } else {
                            R.packagesRoute()
                        }
                        onNavigateModule(target)
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // None has no pathway to target, so it always opens the general packages route.
            PlanEngine.PackageStatus.None -> {
                FsButtonGhost(
                    label = "按你的情况选套餐",
                    onClick = { onNavigateModule(R.packagesRoute()) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
