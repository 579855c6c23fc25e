/*
 * Renders three health-plan card sections: a fixed chip set, the active packages with progress,
 * and a numbered six-step startup sequence. The sections share no state. Only the active-plan
 * section takes data; it joins each package instance to the theory snapshot whose pathwayId
 * matches, and it shows zero values when no snapshot matches.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.domain.theory.TheoryEngine
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard

@Composable
fun A30FoundationSection() {
    FsFoundationStatusCard {
        // Each label becomes an unselected Jade chip, shown in list order.
        listOf("AI 多版本整合", "全身图谱", "统一优化循环", "证据归因", "协调复盘").forEach {
            FsChip(it, tone = FsTone.Jade)
        }
    }
}

@Composable
fun A30ActivePlanSection(instances: List<PackageInstance>, snapshots: List<TheoryEngine.TheorySnapshot>) {
    FsSectionCard(
        title = "在服方案",
        meta = { Text(text = "${instances.size} 个套餐", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)) },
    ) {
        instances.forEach { instance ->
            // Each package is paired with the theory snapshot of its own pathway, if any.
            val snapshot = snapshots.firstOrNull { it.pathwayId == instance.pathwayId }
            // The status value "active" is shown as a localized label, and other status strings
            // appear as they are. The trailing text reads requiredDone/requiredTotal, for example
            // 3/5, and falls back to 0/0 when there is no snapshot. The established-methods chip
            // appears only when a snapshot exists, and its denominator is fixed at 5.
            FsListRow(
                label = "${instance.pathwayName} · ${instance.tierName}",
                subtitle = "阶段：${instance.status.let { if (it == "active") "执行中" else it }} · ${instance.reviewCadence}",
                leading = {
                    FsChip("生效中", tone = FsTone.Jade, selected = true)
                    snapshot?.let { FsChip("五类动作已建立 ${it.establishedMethods}/5", tone = FsTone.Info, selected = true) }
                },
                trailing = { Text("${snapshot?.stability?.requiredDone ?: 0}/${snapshot?.stability?.requiredTotal ?: 0}", style = FsTheme.type.captionXs, color = FsTheme.colors.brandDark, fontWeight = FontWeight.SemiBold) },
                showDivider = true,
            )
        }
        // This note is drawn once after the rows, even when there are no instances.
        Text("每个套餐的目标与结果独立保存，不因共用同一病种而被合并覆盖。", modifier = Modifier.padding(top = 4.dp), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}

@Composable
fun A30StartupOrderSection() {
    FsSectionCard(
        title = "启动顺序",
        meta = { Text(text = "安全边界", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)) },
    ) {
        // forEachIndexed is zero-based, so each badge shows index + 1 and the steps read 1 to 6.
        // Reordering the list renumbers them.
        listOf(
            "核对体检单与关键指标",
            "随时补充日常证据",
            "重新聚合所有相关证据",
            "更新状态与可执行目标",
            "优化器协调全域意图",
            "写入追溯记忆与复盘",
        ).forEachIndexed { index, item ->
            FsListRow(
                label = item,
                leading = { Box(modifier = Modifier.size(26.dp).clip(CircleShape).background(FsTheme.colors.brandSoft), contentAlignment = Alignment.Center) { Text("${index + 1}", style = FsTheme.type.captionXs, color = FsTheme.colors.brandDark, fontWeight = FontWeight.Bold) } },
            )
        }
    }
}
