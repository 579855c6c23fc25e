/*
 * Renders two Compose blocks for a package tier: a read-only summary of the tier's expected daily
 * minutes, support level and review cadence, and an options panel with time-preference and
 * budget-cap tabs. Both take pendingCount. The summary adds a pending note when it is positive,
 * and the panel draws nothing otherwise. The panel keeps no state of its own: the caller supplies
 * the selected keys, the over-budget flag and the total, and receives selections through
 * callbacks.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.PackageTier

/** The fixed time-preference options. */
val TIME_PREFS = listOf("any" to "不限", "morning" to "偏好早间", "day" to "偏好日间", "evening" to "偏好晚间")

/** The fixed budget-cap options. */
val BUDGET_CAPS = listOf("none" to "不限", "500" to "≤ ¥500", "1000" to "≤ ¥1000", "2000" to "≤ ¥2000")

/** Label/value rows summarising a tier's expected burden, support level and review cadence. */
@Composable
fun PackageBurdenSummary(t: PackageTier, pendingCount: Int) {
    // The summary emits three sibling Rows with no wrapping container, so the caller's layout
    // decides how they stack. Each label uses the same 56.dp width so that the values line up in
    // one column.
    Row(verticalAlignment = Alignment.Top) {
        Text(
            "预计负担",
            modifier = Modifier.width(56.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        // Only required components count toward the daily total, so optional ones never raise it.
        // For example, required components worth 10 and 15 minutes plus an optional one worth 20
        // show 25. An empty list, or one with no required components, shows 0.
        val daily = t.components.filter { it.required }.sumOf { dailyMinOf(it) }
        Text(
            "每日约 $daily 分钟（示例取值）",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
        )
    }
    Row(verticalAlignment = Alignment.Top) {
        Text(
            "支持等级",
            modifier = Modifier.width(56.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        Text(
            t.supportLevel,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
        )
    }
    Row(verticalAlignment = Alignment.Top) {
        Text(
            "复盘节奏",
            modifier = Modifier.width(56.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        Text(
            t.reviewCadence,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
        )
    }
    // Zero or a negative count omits both the spacer and the note.
    if (pendingCount > 0) {
        Spacer(Modifier.height(8.dp))
        Text(
            "含 $pendingCount 项待确认包含项，满足条件后分别启动，不阻断其余包含项（示例）。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.goldDeep,
        )
    }
}

/** Soft options panel — time preference + budget cap.
 *  Rendered only while there are unconfirmed included items. */
@Composable
fun PackageOptionsPanel(
    pendingCount: Int,
    timePref: String,
    onTimePref: (String) -> Unit,
    budgetKey: String,
    onBudgetKey: (String) -> Unit,
    overBudget: Boolean,
    totalFen: Int,
) {
    // The whole card, including its tabs, is skipped unless pendingCount is positive.
    if (pendingCount > 0) {
        FsSectionCard("可选项调整", {}) {
            Text(
                "时间偏好",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.inkA(0.8f),
            )
            Spacer(Modifier.height(8.dp))
            // The selected key (the first element of a pair) is forwarded unchanged. The highlight
            // moves only after the caller passes the new value back in as timePref.
            FsSegmentedTabs(items = TIME_PREFS, selected = timePref, onSelect = { onTimePref(it) })
            Spacer(Modifier.height(FsTheme.space.sm))
            Text(
                "预算上限",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.inkA(0.8f),
            )
            Spacer(Modifier.height(8.dp))
            // Same pattern as the time tabs, using the keys from BUDGET_CAPS.
            FsSegmentedTabs(items = BUDGET_CAPS, selected = budgetKey, onSelect = { onBudgetKey(it) })
            // overBudget comes from the caller rather than being derived here from budgetKey and
            // totalFen. Either branch starts with the same 8.dp gap.
            if (overBudget) {
                Spacer(Modifier.height(8.dp))
                // totalFen is formatted for display through pkgFen2yuan.
                FsNoticeBar(
                    text = "当前合计 ${pkgFen2yuan(totalFen)} 超出预算上限，差异将要求重新检查与重新确认后才会进入支付。",
                    tone = FsTone.Gold,
                )
            } else {
                Spacer(Modifier.height(8.dp))
                Text(
                    "调整时间偏好或预算上限后，适配与价格差异将重新检查。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        }
    }
}
