/*
 * Builds a card that lines up, in one place, the focused diseases, the active plan, the linked
 * service requests and the monitoring-indicator tallies, each shown as a label/value row through
 * ChainRow. Every figure is recomputed from the four lists on each composition, and the composable
 * keeps no state of its own. A tappable line passes a route string to onNavigateModule, and a
 * closing caption states that the card only lists facts.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.PlatformServiceRequestDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.tcm.DiseaseMonitorBundle
import com.vellenex.app.data.tcm.TcmDisease

/**
 * Uses 0.40f ink alpha, slightly lighter than the 0.45f sibling labels.
 */
internal val careChainCaptionLabel: @Composable () -> Unit = {
    Text(
        "病种 → 方案 → 服务 → 指标",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.40f)
    )
}

/**
 * 原因流程（observation-only）——把「疾病 → 方案 → 服务 → 指标」
 * 在同一位置串成一条可读的关联链。
 *
 * 仅做事实汇总与跳转入口，不做因果推断、不输出疗效结论。
 */
@Composable
fun ReviewCareChainSection(
    focusDiseases: List<TcmDisease>,
    instances: List<PackageInstance>,
    serviceRequests: List<PlatformServiceRequestDto>,
    bundles: List<DiseaseMonitorBundle>,
    onNavigateModule: (String) -> Unit,
) {
    // Each name is cut before its first full-width "（", so "X（Y）" shows as "X". The names are then
    // joined with " / ". An empty list joins to a blank string, which ifBlank replaces with the
    // placeholder.
    val focusDiseaseLabel = focusDiseases.joinToString(" / ") { it.name.substringBefore("（") }
        .ifBlank { "尚未关注慢病" }
    // Only the first instance whose status is exactly "active" is shown; any later active ones are
    // ignored.
    val activeInstance = instances.firstOrNull { it.status == "active" }
    // This count excludes only "cancelled", so statuses other than booked and completed still
    // count here. For example, booked, booked, completed, cancelled gives 3 services, 2 pending
    // and 1 finished.
    val serviceCount = serviceRequests.count { it.status != "cancelled" }
    val pendingCount = serviceRequests.count { it.status == "booked" }
    val finishedCount = serviceRequests.count { it.status == "completed" }
    // The tallies are summed over all bundles. For example, (withData 2, total 3, achieved 1) and
    // (1, 4, 0) give "3/7" and 1 achieved.
    val bundleWithData = bundles.sumOf { it.withData }
    val bundleTotal = bundles.sumOf { it.total }
    val bundleAchieved = bundles.sumOf { it.achieved }

    FsSectionCard(
        title = "原因流程",
        {
            Text(
                text = "仅观察",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        ChainRow(label = "病种", value = focusDiseaseLabel)
        ChainRow(
            label = "方案",
            value = if (activeInstance != null) {
                "${activeInstance.packageName} · ${activeInstance.tierName} · ${activeInstance.reviewCadence}"
            } else {
                "当前没有生效中的方案"
            },
        )
        ChainRow(
            label = "服务",
            value = if (serviceCount == 0) {
                "暂无关联服务"
            } else {
                "关联服务 $serviceCount 项 · 待服务 $pendingCount · 已完成 $finishedCount"
            },
        )
        ChainRow(
            label = "指标",
            value = if (bundleTotal == 0) {
                "该病种尚未配置可对应的监测指标"
            } else {
                "$bundleWithData/$bundleTotal 项有近 7 天数据 · $bundleAchieved 项进入目标区间"
            },
        )
        // clickable comes before padding, so the tappable area includes the top padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onNavigateModule("app/reverse-tracking") }
                .padding(top = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "服务前后测量任务与指标对照见「慢病改善跟踪 ›」",
                modifier = Modifier.weight(1f),
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs,
            )
        }
        Text(
            text = "以上只做观察原因：列出同一病种下的方案、服务与指标事实，不推断因果，也不构成疗效结论。",
            color = FsTheme.colors.inkA(0.40f),
            style = FsTheme.type.captionXs,
        )
    }
}

@Composable
private fun ChainRow(label: String, value: String) {
    // Top alignment keeps the label level with the first line of a value that wraps. weight(1f)
    // gives the value all the width the label leaves.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(end = FsTheme.space.sm),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.ink,
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
        )
    }
}
