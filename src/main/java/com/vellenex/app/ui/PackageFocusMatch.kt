/*
 * Renders two stateless Compose cards for the package screen. The first asks PlanEngine for a
 * package verdict for each focus disease and shows the disease's tier, name, summary and the
 * engine's reason, plus an optional button that reports a pathway key. The second builds a chip
 * row of pathway options from MockFixtures and highlights the one matching `pathway`. Both report
 * picks only through their callbacks, so the caller owns the current pathway and must pass it back
 * in.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.plan.PlanEngine
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/** 套餐分流：按关注病种调用 PlanEngine 给出推荐结论与路径入口。 */
@Composable
fun PackageFocusMatchSection(
    focusDiseases: List<TcmDisease>,
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
    onOpenConditions: () -> Unit,
    onPathwayChange: (String) -> Unit,
) {
    // With an empty list nothing renders, not even the card header, so the 慢病解析 chip only appears
    // when there is at least one focus disease.
    if (focusDiseases.isEmpty()) return
    FsSectionCard(
        title = "按你的情况匹配",
        action = {
            FsChip(
                text = "慢病解析",
                tone = FsTone.Neutral,
                onClick = onOpenConditions,
                compact = true,
            )
        },
    ) {
        Text(
            "分层与可逆窗口来自「慢病解析」；C 级随访协同不进入改善套餐。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        focusDiseases.forEach { disease ->
            val matched = PlanEngine.recommendPackage(disease, foundationStatus)
            Spacer(Modifier.height(FsTheme.space.sm))
            Row(verticalAlignment = Alignment.CenterVertically) {
                FsChip(
                    text = "${disease.tier} 级",
                    tone = when (disease.tier) {
                        "A" -> FsTone.Jade
                        "B" -> FsTone.Gold
                        else -> FsTone.Neutral
                    },
                    compact = true,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    disease.name,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                    modifier = Modifier.weight(1f),
                )
                // A null tierName shows no label at all.
                matched.tierName?.let { tierLabel ->
                    Text(
                        tierLabel,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.brand,
                    )
                }
            }
            Text(
                disease.summary,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                "引擎结论 · ${matched.reason}",
                style = FsTheme.type.captionXs,
                color = when (matched.status) {
                    PlanEngine.PackageStatus.Blocked -> FsTheme.colors.risk
                    PlanEngine.PackageStatus.Wait -> FsTheme.colors.goldDeep
                    else -> FsTheme.colors.inkA(0.65f)
                },
            )
            // The button needs both a non-null pathwayKey and a status other than Blocked. With
            // Wait, only the button text changes, and the same key is still sent.
            matched.pathwayKey?.let { key ->
                if (matched.status != PlanEngine.PackageStatus.Blocked) {
                    Spacer(Modifier.height(8.dp))
                    FsButtonGhost(
                        text = if (matched.status == PlanEngine.PackageStatus.Wait) "先看低负担档" else "看组合",
                        onClick = remember(onPathwayChange, matched) { { onPathwayChange(key) } },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PackagePathFilterCard(
    pathway: String,
    onPathway: (String) -> Unit,
) {
    FsSectionCard {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                "对比路径",
                style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
            )
            Text(
                "路径与目录套餐同一入口 · 专项先确认",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
        Spacer(Modifier.height(8.dp))
        // The suffix 管理路径 is stripped from each label. distinct only drops pairs whose id and
        // label both match, so one id with two different names still gives two chips.
        val diseaseOptions = MockFixtures.chronicPackages
            .map { it.pathwayId to it.pathwayName.removeSuffix("管理路径") }
            .distinct()
        val catalogOptions = MockFixtures.catalogPathways
            .map { it.key to it.label }
        // Chip order follows this concatenation: sleep first, then disease pathways, then catalog
        // pathways. Keys repeated across the lists are not merged.
        val baseOptions = listOf("sleep" to "睡眠") + diseaseOptions + catalogOptions
        // Keep the current pathway selectable even when it is not among the listed options
        val pathwayOptions = if (baseOptions.any { it.first == pathway }) {
            baseOptions
        } else {
            // The label comes from diseaseCatalogPathways when the key is found there; otherwise
            // the raw key is its own label, so pathway "xyz" adds a chip "xyz". Either way, the
            // extra chip goes last.
            val option = MockFixtures.diseaseCatalogPathways.find { it.key == pathway }
            baseOptions + listOf(option?.let { it.key to it.label } ?: (pathway to pathway))
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            pathwayOptions.forEach { (key, label) ->
                FsChip(
                    text = label,
                    tone = if (key == pathway) FsTone.Jade else FsTone.Neutral,
                    onClick = remember(onPathway, key) { { onPathway(key) } },
                )
            }
        }
    }
}
