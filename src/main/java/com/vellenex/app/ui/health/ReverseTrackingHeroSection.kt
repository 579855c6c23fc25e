/*
 * Two composable headers each draw a branded FsHeroCard for the reverse-tracking screen, one for
 * progress tracking and one for follow-up. Both read an optional ReversalMode.Model and use fixed
 * text wherever the model, or a value read from it, is null. The functions hold no state and
 * compute nothing; callers supply the counts and labels, which are shown exactly as passed.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.ReversalMode

/**
 * The counts are not checked against each other, so values such as reachedCount 6 with totalCount
 * 5 are displayed as given.
 */
@Composable
fun ReverseTrackingHeroHeader(
    trackingLabel: String,
    hasLocalRecord: Boolean,
    reachedCount: Int,
    totalCount: Int,
    completenessDays: Int,
    pendingCount: Int,
    model: ReversalMode.Model?,
) {
    Column {
        FsHeroCard(true) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "慢病$trackingLabel",
                        color = FsTheme.colors.onBrandText,
                        fontWeight = FontWeight.Bold,
                        style = FsTheme.type.displaySm,
                    )
                }
                // The chip's text and tone both follow hasLocalRecord: Jade with the local-record
                // label when true, Gold with the no-data label when false.
                FsChip(
                    if (hasLocalRecord) "本机记录" else "暂无数据",
                    if (hasLocalRecord) FsTone.Jade else FsTone.Gold,
                    onBrand = true,
                )
            }
            // The completeness denominator is fixed at 7 days, so completenessDays 4 reads "4/7".
            // Text alpha drops line by line (0.85, 0.72, then 0.66) to rank the lines visually.
            Text(
                text = "$reachedCount/$totalCount 项趋向达标 · 基线资料完整度 $completenessDays/7 天 · 待补数据 $pendingCount 项",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
                style = FsTheme.type.bodySm,
            )
            // The label and windowRule fall back separately, so a null model gives both default
            // texts in one line.
            Text(
                text = "模式：${model?.label ?: "观察中"} · ${model?.windowRule ?: "观察期待专业确认"}",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
            // The line is omitted when the model is null or its stop-condition list is empty;
            // otherwise items are joined with a full-width semicolon, so two conditions A and B
            // show as "A；B".
            model?.stopConditions
                ?.takeIf { it.isNotEmpty() }
                ?.let { stops ->
                    Text(
                        text = "停止条件：${stops.joinToString("；")}",
                        color = FsTheme.colors.onBrandText.copy(alpha = 0.66f),
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
            // The fixed sentence is used whenever the elvis expression on its left is null.
            Text(
                text = model?.claimBoundary
                    ?: "「逆转」只指批准窗口内指标进入目标区间并维持；未达窗口只记改善或随访。",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.66f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}

@Composable
fun ReverseTrackingFollowUpHeader(
    focusDisease: TcmDisease,
    model: ReversalMode.Model?,
) {
    Column {
        FsHeroCard(true) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "随访协同",
                        color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                        style = FsTheme.type.captionXs,
                    )
                    Text(
                        text = "随访跟踪",
                        color = FsTheme.colors.onBrandText,
                        fontWeight = FontWeight.Bold,
                        style = FsTheme.type.displaySm,
                    )
                }
                // Only the label comes from the model; the tone is always Gold.
                FsChip(
                    model?.label ?: "随访模式",
                    FsTone.Gold,
                    onBrand = true,
                )
            }
            Text(
                text = "以专科复查与症状记录为主 · 不展示改善认定",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
                style = FsTheme.type.bodySm,
            )
            // Unlike the hero header, this shows no default window text, so with a null model the
            // line is omitted.
            model?.let {
                Text(
                    text = "窗口：${it.windowRule}",
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.66f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}
