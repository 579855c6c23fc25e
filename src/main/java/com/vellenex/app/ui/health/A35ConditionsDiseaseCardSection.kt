/*
 * Renders one disease as a clickable card: a wrapping header with the name, a tier chip coloured
 * by tierTone and a publish-state chip, then the category, an optional sleep-foundation block, a
 * red-flag line and, for unpublished entries, a closing notice. The only derived state is
 * isPublished, computed once from disease.status and reused by the status chip and the notice. The
 * outer Column carries the click handler, so tapping anywhere on the card calls onClick.
 * engineeringDx is drawn only inside the dependency block, so it is ignored whenever dependency is
 * null.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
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
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationDependencyTone

// ─── 单个病种卡片 ─────────────────────────────────────────────────────────────

@Composable
fun A35DiseaseCardSection(
    disease: TcmDisease,
    onClick: () -> Unit,
    // 睡眠基础依赖分级；为 null 时不渲染该信息块。
    dependency: SleepFoundationRegistry.PathwayDependency? = null,
    engineeringDx: Pair<String, FsTone>? = null,
) {
    // Only the exact string "published" counts; any other status, including differently cased
    // text, is shown as in preparation.
    val isPublished = disease.status == "published"
    // Modifier order matters here: clip comes before background so the fill follows the rounded
    // corners, and padding comes after clickable so the inner spacing stays part of the tap area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick)
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row: name + badges
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // FlowRow lets the name and both chips wrap onto another line instead of squeezing a
            // long name.
            Text(
                text = disease.name,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
            )
            // Tier chip
            FsChip(
                text = "${disease.tier} 级",
                tone = tierTone(disease.tier),
                compact = true,
            )
            // 发布状态 tag（Jade=已发布 / Gold=筹备中）
            FsChip(
                text = if (isPublished) "已发布" else "筹备中",
                tone = if (isPublished) FsTone.Jade else FsTone.Gold,
                compact = true,
            )
        }

        // 大类
        Text(
            text = disease.category,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )

        // 睡眠基础依赖：分级角标、可选的 engineeringDx 标签、启动条件与理由。
        if (dependency != null) {
            // Only these chips sit in their own wrapping row; the two texts below are separate
            // full lines.
            FlowRow(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The tone comes from foundationDependencyTone on the same level whose label is
                // shown, so chip text and colour always describe one value.
                FsChip(
                    text = "睡眠基础 · ${dependency.level.label}",
                    tone = foundationDependencyTone(dependency.level),
                    compact = true,
                )
                if (engineeringDx != null) {
                    // The pair's first value is the chip text and its second the tone.
                    FsChip(text = engineeringDx.first, tone = engineeringDx.second, compact = true)
                }
            }
            // The first padding spaces the note from the chips; the second pads the text inside
            // the clipped, tinted background.
            Text(
                text = "启动条件：${dependency.gateNote}",
                style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                color = FsTheme.colors.goldDeep,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
                    .padding(horizontal = 8.dp, vertical = 8.dp),
            )
            // The rationale stays plain secondary text with no background, which sets it apart
            // from the gate note above.
            Text(
                text = "理由：${dependency.rationale}",
                style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                color = FsTheme.colors.inkA(0.65f),
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // 前 2 条就医提醒
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // contentDescription is null, so the icon is decorative and screen readers rely on the
            // text beside it.
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier
                    .size(14.dp)
                    .padding(top = 1.dp),
                tint = FsTheme.colors.risk,
            )
            Spacer(Modifier.width(8.dp))
            // take(2) keeps at most the first two red flags joined with "、": one flag gives no
            // separator, and none leaves the text ending at the colon. weight(1f) lets the text
            // fill the rest of the row and wrap beside the icon.
            Text(
                text = "就医提醒：${disease.redFlags.take(2).joinToString("、")}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.weight(1f),
            )
        }

        // Appears exactly when the status chip shows the gold 筹备中 state.
        if (!isPublished) {
            Text(
                text = "筹备中：暂不开放方案 / 购买 / 预约入口",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
            )
        }
    }
}

/**
 * Exact string match: "A" gives Jade, "B" gives Gold, and anything else, such as "C" or lowercase
 * "a", falls to Neutral.
 */
fun tierTone(tier: String): FsTone = when (tier) {
    "A" -> FsTone.Jade
    "B" -> FsTone.Gold
    else -> FsTone.Neutral
}
