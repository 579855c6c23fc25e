/*
 * Renders two Compose section cards that summarise how evidence requirements and today's tasks are
 * merged across several disease plans. The first card shows the sizes of lists the caller has
 * already computed. Its only calculation is finding the data domains that at least two distinct
 * pathways require, using TheoryRegistry. The second card only formats the fields of a
 * MultiDiseaseMerge.Result. Neither function holds state, so each recomposition redraws from the
 * parameters alone.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.plan.MultiDiseaseMerge
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.model.Domain
import com.vellenex.app.domain.theory.TheoryRegistry

/**
 * allRequired and mergedIds are shown only by their sizes, and coveredCount is printed as given.
 * Nothing here checks that mergedIds is no larger than allRequired, or that coveredCount fits
 * within mergedIds; for example, 7, 4 and 3 simply read 7 → 4 → 3.
 */
@Composable
fun A30EvidenceMergeSection(
    instances: List<PackageInstance>,
    allRequired: List<TheoryRegistry.EvidenceRequirement>,
    mergedIds: List<String>,
    coveredCount: Int,
) {
    FsSectionCard(
        title = "四类资料合并",
        icon = {
            Icon(
                imageVector = Icons.Outlined.Inventory2,
                contentDescription = null,
            )
        },
    ) {
        Text(
            "神（心神与情绪）、食（饮食与习惯）、境（环境与作息）、体（身体与体征）；" +
                "跨病种只复用同一份记录。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(bottom = 2.dp),
        )
        // Three equal-weight columns each take a third of the row; the value colour moves from ink
        // to brandDark to brand across the three stages.
        Row(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "合并前",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
                Text(
                    "${allRequired.size} 项要求",
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "去重后",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
                Text(
                    "${mergedIds.size} 项要求",
                    color = FsTheme.colors.brandDark,
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "已覆盖",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
                Text(
                    "$coveredCount 项",
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
        // The shared-domain scan below is not wrapped in remember, so it reruns on every
        // recomposition. Example: instances on pathways A, A and B, where A requires domain X and
        // B requires X and Y. The distinct pathways are A and B, so X counts 2 and is shown, while
        // Y counts 1 and is not.
        Spacer(Modifier.height(8.dp))
        // Domains required by the theories of at least two distinct pathways.
        val sharedDomains = Domain.entries.filter { d ->
            instances.map { it.pathwayId }.distinct().count { pathwayId ->
                TheoryRegistry.theoryFor(pathwayId).requirements
                    .any { it.domain == d }
            } >= 2
        }
        // sharedDomains counts distinct pathways, so several instances on one pathway count once.
        // Several requirements in one domain count once
        // per pathway. With fewer than two instances this always shows the empty message;
        // otherwise domains appear in Domain.entries order.
        Text(
            text = if (sharedDomains.isEmpty()) {
                "暂无可跨病种复用的资料"
            } else {
                "可跨病种复用：" +
                    sharedDomains.joinToString("、") {
                        "${SteadyCopy.domainShort(it)}（${SteadyCopy.domainName(it)}）"
                    } +
                    "；同一记录不重复采集。"
            },
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Spacer(Modifier.height(4.dp))
        // This note is fixed text and does not depend on any parameter.
        Text(
            "合并只去重记录，不合并各病种的目标、结论与评价窗口；缺失项仍按病种分别标注。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/** 今日必做跨方案合并：合并前后条数与时长，同一任务只计一次（取最长）。 */
@Composable
fun A30MergeBurdenSection(merged: MultiDiseaseMerge.Result) {
    // savedMinutes is displayed as supplied in the meta slot; it is not recomputed here from
    // beforeMinutes and afterMinutes.
    FsSectionCard(
        title = "今日必做合并",
        meta = { Text(text = "省 ${merged.savedMinutes} 分钟", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)) },
    ) {
        // All four numbers come straight from the Result, with no check that the after values are
        // at most the before values.
        Text(
            text = "合并前 ${merged.beforeCount} 项 · ${merged.beforeMinutes} 分钟 → 合并后 ${merged.afterCount} 项 · ${merged.afterMinutes} 分钟",
            style = FsTheme.type.bodySm,
            color = FsTheme.colors.inkA(0.8f),
        )
        Text(
            text = "同一任务出现在多个方案时只做一次，时长取最长的一份，不累加。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
