/*
 * Renders a collapsible card of professional notes for a pathway by first resolving it to a
 * disease id and then choosing one of two separate card layouts: a full condition profile, or the
 * catalog's disease entry as a fallback. The function holds no state of its own, so the caller
 * owns `expanded` and must flip it when `onToggle` fires. Each branch ends the composable on its
 * own, so only one card is ever emitted.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.ConditionProfileRegistry
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * 主题包页的「这个方向的专业说明」:把疾病的 ConditionProfile 以可展开卡片呈现。
 * 收起显示概览 + 管理目标前两条 + 首条红旗;展开显示完整内容 + 边界 + 依据等级。
 *
 * 主题链包先经 TcmCatalog.diseaseOfPathway 映射到疾病;没有画像时回退到
 * TcmCatalog 的疾病条目(带目录级别标签),两者都没有则不显示。
 */
@Composable
fun PackageConditionContext(
    pathwayId: String,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    // If the pathway has no mapped disease, the pathway id itself is used as the disease id, so an
    // id that is already a disease id still resolves.
    val diseaseId = TcmCatalog.diseaseOfPathway(pathwayId) ?: pathwayId
    val profile = ConditionProfileRegistry.of(diseaseId)
    if (profile == null) {
        // Returning here emits nothing at all when neither a profile nor a catalog entry exists.
        val disease = TcmCatalog.diseasesById[diseaseId] ?: return
        FsSectionCard(
            title = "这个方向的专业说明",
            trailing = {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The tier chip appears only in this fallback branch; the profile card shows
                    // no tier.
                    FsChip("目录 ${disease.tier} 级", FsTone.Neutral, compact = true)
                    // Tapping only calls `onToggle`; the label switches between 收起 and 展开 only
                    // after the caller recomposes with a new `expanded` value.
                    Text(
                        text = if (expanded) "收起" else "展开",
                        modifier = Modifier.clickable { onToggle() },
                        color = FsTheme.colors.brand,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    )
                }
            },
            body = {
                Text(
                    text = disease.name,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.ink,
                )
                Text(
                    text = disease.summary,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                if (expanded) {
                    PackageBullet(title = "需要尽快就医", items = disease.redFlags, color = FsTheme.colors.risk)
                    PackageBullet(title = "证据最小集", items = disease.evidenceMinSet)
                    PackageBullet(title = "观察与随访", items = disease.surveillance)
                    // `claimBoundary` is a single value, so it is wrapped in a one-item list to
                    // reuse the bullet layout.
                    PackageBullet(title = "表述边界", items = listOf(disease.claimBoundary), color = FsTheme.colors.goldDeep)
                } else {
                    // `take(1)` keeps just the first red flag, for example one of three, and
                    // yields an empty list when there are none.
                    PackageBullet(title = "需要尽快就医", items = disease.redFlags.take(1), color = FsTheme.colors.risk)
                }
            },
        )
        // This return stops the fallback from also drawing the profile card, and it lets `profile`
        // be treated as non-null below.
        return
    }
    FsSectionCard(
        title = "这个方向的专业说明",
        trailing = {
            Text(
                text = if (expanded) "收起" else "展开",
                modifier = Modifier.clickable { onToggle() },
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            )
        },
        body = {
            Text(
                text = profile.name,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.ink,
            )
            Text(
                text = profile.overview,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            if (expanded) {
                PackageBullet(title = "评估依据（通用口径）", items = profile.diagnosis)
                PackageBullet(title = "管理目标（需医生个体化）", items = profile.goals)
                PackageBullet(title = "非药物干预", items = profile.nonDrug)
                PackageBullet(title = "药物与医疗边界", items = profile.medicationBoundary, color = FsTheme.colors.goldDeep)
                PackageBullet(title = "需要尽快就医", items = profile.redFlags, color = FsTheme.colors.risk)
                PackageBullet(title = "随访与复查", items = profile.followUp)
                // The evidence level is placed in the heading rather than listed as an item.
                PackageBullet(
                    title = "依据 · ${profile.evidenceLevel}",
                    items = profile.evidence,
                    color = FsTheme.colors.inkA(0.45f),
                )
            } else {
                // `take(2)` on five goals shows the first two; a list with fewer goals is shown
                // whole.
                PackageBullet(title = "管理目标", items = profile.goals.take(2))
                PackageBullet(title = "需要尽快就医", items = profile.redFlags.take(1), color = FsTheme.colors.risk)
            }
        },
    )
}
