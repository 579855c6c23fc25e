/*
 * Two stateless composables render plan cards from their parameters and hand every tap to
 * callbacks supplied by the caller. CurrentPackageBar picks its headline, body and link text from
 * the package instance's planSource. PlanReviewSummarySection shows the next-review hint and the
 * list of due reviews, and it always ends with a booking button.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.journey.ReviewDueItem

@Composable
fun CurrentPackageBar(
    instance: PackageInstance?,
    onOpenPackages: () -> Unit,
) {
    // A null instance makes both flags false. The match is exact, so any other planSource string
    // falls through to the generic instance branch below.
    val isSelfPlan = instance?.planSource == "SelfPlan"
    val isDoctor = instance?.planSource == "DoctorOrder"

    FsSectionCard(onClick = onOpenPackages) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
        ) {
            // Branch order matters: SelfPlan is checked first, so a self plan shares its headline
            // with the no-instance case. "DoctorOrder" gets the doctor headline, and any other
            // non-null source gets the generic one.
            val headline = when {
                isSelfPlan -> "改善套餐（可选）"
                isDoctor -> "医师方案配套"
                instance != null -> "当前改善套餐"
                else -> "改善套餐（可选）"
            }
            Text(
                headline,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(.5f),
            )
            val body = when {
                // The suffix tries pathwayName, then packageName, then fixed matching text if both
                // are null.
                isSelfPlan ->
                    "自管可先走 · 购套餐非前置 · " +
                        (instance?.pathwayName ?: instance?.packageName ?: "按你的情况匹配")
                isDoctor ->
                    "${instance?.packageName} · ${instance?.tierName} · 医嘱不可改剂量"
                instance != null ->
                    "${instance.packageName} · ${instance.tierName}"
                else -> "先自管，再按待补项选档；与商城/药品服务分轨结算"
            }
            // weight(1f) gives the body the remaining row width, which keeps the link text pinned
            // at the end.
            Text(
                body,
                style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.inkA(.85f),
                modifier = Modifier.weight(1f),
            )
            // The link text groups self plans with a missing instance, matching the headline
            // grouping.
            Text(
                if (isSelfPlan || instance == null) "可选升级 ›" else "看组合 ›",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
            )
        }
    }
}

@Composable
fun PlanReviewSummarySection(
    nextReviewHint: String?,
    dues: List<ReviewDueItem>,
    onOpenReview: () -> Unit,
    onOpenBooking: () -> Unit,
) {
    // Only the trailing text calls onOpenReview. The card itself takes no onClick, unlike
    // CurrentPackageBar.
    FsSectionCard(
        title = "复盘汇总",
        trailing = {
            Text(
                "进入复盘 ›",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
                modifier = Modifier.clickable { onOpenReview() },
            )
        },
    ) {
        // A null or blank hint, such as "  ", is replaced by fixed cadence text.
        Text(
            text = "${nextReviewHint?.takeIf { it.isNotBlank() } ?: "按复盘节奏"} · 下次复盘以到期提示为准",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(.45f),
        )
        if (dues.isEmpty()) {
            Text(
                "当前没有到期复盘；完成本阶段任务后按节奏提醒。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(.6f),
            )
        } else {
            // Each due item gets one line, shown in the order given, with no sorting or dedupe.
            dues.forEach { item ->
                Text(
                    "${item.pathwayName} · ${item.dueLabel}（${item.reason}）",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.goldDeep,
                    modifier = Modifier.padding(vertical = 1.dp),
                )
            }
        }
        // The booking button shows whether or not any reviews are due.
        FsButtonPrimary("一键预约复盘", onOpenBooking, modifier = Modifier.fillMaxWidth())
    }
}
