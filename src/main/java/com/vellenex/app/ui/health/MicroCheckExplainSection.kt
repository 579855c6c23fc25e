/*
 * Renders the micro-check explanation block as a run of siblings with no wrapping layout, so the
 * caller's container decides how they stack. A non-null note only switches on an info bar stating
 * the measurable item count; the note's own text is not shown. A priority notice follows,
 * appending the gate summary that SleepFoundationRegistry reports for its current status at
 * composition time, with entries that pass the baseline and coordination routes to onNavigate. A
 * tinted disclaimer card and three ghost buttons come last, each button handing its click straight
 * to the matching callback.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationEntryRow
import com.vellenex.app.ui.prescriptions.FsFoundationPriorityNotice

@Composable
fun MicroCheckExplainSection(
    itemCount: Int,
    note: String?,
    onNavigate: (String) -> Unit,
    onOpenMeasure: () -> Unit,
    onOpenTrends: () -> Unit,
    onOpenReport: () -> Unit,
) {
    // Only the nullness of note matters here, and itemCount is interpolated as given, so zero or a
    // negative count prints unchanged.
    if (note != null) {
        FsNoticeBar(
            "一键快速微体检：仅测量当前设备支持且可以立即测量的项目（$itemCount 项）；设备不支持的项目不做测量，并会明确标注。设备估算项只作趋势参考，不用于确诊或改善认定；没有已审核的判断规则时，不显示「正常/危险」。",
            tone = FsTone.Info,
        )
    }
    // 微体检 = 基础观察与补资料：睡眠时长/连续性/呼吸风险观察依赖设备采集；
    // 微体检只作趋势参考，不构成诊断；基础覆盖不足只限制依赖它的判断。
    FsFoundationPriorityNotice(
        detail = "基础观察",
        title = "微体检 = 观察与补资料",
        body = "微体检结果用于基础观察与补资料：睡眠时长、连续性、呼吸风险观察依赖设备采集；微体检只作趋势参考，不构成诊断；基础覆盖不足只限制依赖它的判断。 " +
            "当前启动条件：${SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status).summary}",
        actions = {
            FsFoundationEntryRow(
                entries = listOf(
                    "基线" to { onNavigate("app/baseline") },
                    "协调" to { onNavigate(R.planRoute("coordination")) },
                ),
            )
        },
    )
    // Clip comes before background so the tint follows the rounded corners, and padding comes
    // after border so the content sits inside the 1dp outline rather than over it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint)
            .border(
                width = 1.dp,
                color = FsTheme.colors.brand.copy(alpha = 0.2f),
                shape = RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(FsTheme.space.md),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The lock icon is decorative with a null description, so screen readers skip it and the
        // text beside it carries the meaning.
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand,
        )
        // Weight 1f gives the text whatever width the 16dp icon leaves, so long lines wrap instead
        // of pushing the icon out.
        Text(
            text = "微体检结果只作趋势参考，不构成诊断依据；涉及诊断或用药的反馈一律进入专业流程。" +
                "硬件趋势不能证明已执行任务，也不能以非医疗设备趋势冒充合格检查结果。",
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.brandDark,
            style = FsTheme.type.captionXs,
        )
    }
    // Both buttons take weight 1f, so they split the row equally after the sm gap.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        FsButtonGhost(
            text = "单项实时测量",
            onClick = onOpenMeasure,
            modifier = Modifier.weight(1f),
        )
        FsButtonGhost(
            text = "查看指标趋势",
            onClick = onOpenTrends,
            modifier = Modifier.weight(1f),
        )
    }
    // The report button sits outside the row and takes the full width on its own line.
    FsButtonGhost(
        text = "健康速览报告",
        onClick = onOpenReport,
        modifier = Modifier.fillMaxWidth(),
    )
}
