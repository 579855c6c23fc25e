/*
 * Draws the export area of the data hub as a group of sibling composables. These are a report
 * card, a card saying where data is stored, a tappable privacy row and a closing caption. They
 * have no wrapping container, so the caller's layout handles spacing. The count parameter is the
 * only input that changes what appears: it sets the report chip's label and tone and decides
 * whether an empty-state prompt shows. Every tap hands a route string to onNavigate, and the
 * caller does the navigation.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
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
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/** Where the data goes: the ring's samples stay in this phone's store; reports read only that store. */
private val dataHubDestinationContent: @Composable ColumnScope.() -> Unit = {
    FsListRow(title = "本机存储", subtitle = "设备同步的样本只存于本机，报告与趋势只读本机样本")
    FsListRow(title = "报告与导出", subtitle = "由本机记录统计生成，不输出判定")
}

/** Export and report section of the data hub. */
@Composable
internal fun DataHubExportSection(
    count: Int,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(title = "导出与报告") {
        // With count 3 the chip reads 可生成 in Jade; with count 0 it reads 待采集 in Neutral. The row
        // opens "app/report" either way.
        FsListRow(
            title = "健康报告",
            trailing = { FsStatusChip(if (count > 0) "可生成" else "待采集", tone = if (count > 0) FsTone.Jade else FsTone.Neutral) },
            chevron = true,
            onClick = { onNavigate("app/report") },
            subtitle = "周报 · 月报 · 数据导出",
        )
        // This row does not depend on count. It navigates to whatever R.aiJudgementRoute returns
        // for "hardware".
        FsListRow(
            title = "硬件数据评估",
            onClick = { onNavigate(R.aiJudgementRoute("hardware")) },
            chevron = true,
            subtitle = "七维独立报告 · 不合成总分",
        )
        // This tests for exactly zero while the chip tests count > 0. A negative count would
        // therefore show the 待采集 chip but no empty-state prompt.
        if (count == 0) {
            // The ghost button sends the user to "app/device-hub", where syncing happens, because
            // the hint says reports only appear after a sync.
            FsEmptyState(
                title = "暂无报告数据",
                hint = "连接设备并完成同步后自动生成；未同步到本机的历史不会出现在报告中。",
                action = { FsButtonGhost("去设备中心", { onNavigate("app/device-hub") }) },
            )
        }
        // This disclaimer is always the card's last line, whatever the count.
        Text(
            "报告只做统计汇总，不输出「正常 / 异常」判定；诊断与用药请进入专业流程。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
    // Where the data goes.
    FsSectionCard(title = "数据去向", content = dataHubDestinationContent)
    // 数据说明与合规 entry.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.control))
            .background(FsTheme.colors.brandTint)
            .clickable { onNavigate("app/privacy") }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all leftover width, which pushes the arrow to the row's right
        // edge.
        Text(
            "数据说明与合规",
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs,
        )
        // The arrow has a null contentDescription because the whole Row carries the click.
        Icon(
            Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand,
        )
    }
    // Short caption: device trends are not diagnosis; device estimates are reference-only; no approved rules.
    Text(
        "设备趋势不构成诊断；设备估算项仅趋势参考；无批准规则不判定。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier.fillMaxWidth(),
    )
}
