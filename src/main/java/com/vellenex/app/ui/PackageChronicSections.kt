/*
 * Renders the chronic-package tier comparison for one pathway from fixture packages and pathway
 * states. It stacks a header card with tier tabs, one big card per tier, a price caveat, a
 * comparison table, a foundation-status notice and a tier detail area. The selection comes from
 * the caller's selectedId and changes only when the caller acts on onTier. A local expand toggle
 * for the package profile is keyed to the current tier and handed to the detail area. The notice
 * text depends first on whether the pathway is "rhinitis", and otherwise on the sleep foundation
 * status.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.PackageProfileRegistry
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationGateNotice
import com.vellenex.app.ui.prescriptions.foundationPathwayIdOf

/** 慢病套餐档位对比区：状态行 + 档位切换 + 各档大卡 + 对比表 +
 *  基础状态提示 + 档位详情区。 */
@Composable
fun ChronicCompareSections(
    pathway: String,
    selectedId: String?,
    onTier: (String) -> Unit,
    toast: (String) -> Unit,
    // 基础状态提示的操作回调
    onGateAction: () -> Unit = {},
    onGateDismiss: () -> Unit = {},
    // 档位详情区的回调
    onDetailAction: () -> Unit = {},
    onDetailSelect: (String) -> Unit = {},
) {
    // Keeps fixture order, so the tabs, cards and table all list tiers in the same sequence.
    val pathwayPkgs = MockFixtures.chronicPackages.filter { it.pathwayId == pathway }
    // With no packages for this pathway, none of the sections are drawn, including the notice and
    // detail area.
    if (pathwayPkgs.isEmpty()) return
    // A null or foreign selectedId falls back to the first tier; for example, with tiers [a, b]
    // and selectedId "z", cur is a.
    val cur = pathwayPkgs.firstOrNull { it.id == selectedId } ?: pathwayPkgs[0]
    // May be null, in which case the chip below shows only " · " with both sides empty.
    val state = MockFixtures.chronicPathwayStates.firstOrNull { it.pathwayId == pathway }
    // 随选中档位重置的开关状态
    var note by remember(cur.id) { mutableStateOf(false) }
    val profile = PackageProfileRegistry.of(cur.id)

    // 当前套餐标题 + 状态 + 档位切换
    FsSectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("稳态重建套餐 · ${cur.pathwayName}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                Text(cur.name, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.ink)
                Text(cur.subtitle, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
            FsStatusChip("${state?.state ?: ""} · ${state?.since ?: ""}", FsTone.Jade)
        }
        Spacer(Modifier.height(FsTheme.space.md))
        // Tabs pair each package id with its tier label, and onChange passes the id straight to
        // onTier without changing anything locally.
        FsSegmentedTabs(items = pathwayPkgs.map { it.id to it.tier }, active = cur.id, onChange = onTier)
    }

    // 节标题 + 各档大卡纵向堆叠
    val raw = "套餐" + pathwayPkgs.size + "档 · 醒目对比"
    // 节标题行（label + 数据来源标签）
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = raw,
            modifier = Modifier.weight(1f),
            style = FsTheme.type.heading.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
        )
        FsSourceChip(FsDataSource.Mock, "冻结 fixtures")
    }
    pathwayPkgs.forEach { p ->
        val isStd = p.tier == "标准组合"
        // The tap first reports the tier id to the caller and then shows a toast naming the
        // package.
        ChronicTierBigCard(p, isStd) {
            onTier(p.id)
            toast("已选中「${p.name}」，下方包含项明细已同步切换")
        }
        Spacer(Modifier.height(FsTheme.space.md))
    }

    // 价格口径说明（确认页为准，不对外报价）
    Text(
        "各档价格以确认页为准，不构成对外报价；「官方推荐」为官方推荐位，不构成个体适配结论；价格不含药品费用（处方/审方后专属服务项）。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
    )

    // 各档横向对比表
    ChronicTierCompareTable(pathwayPkgs)
    Spacer(Modifier.height(FsTheme.space.md))

    // 基础状态提示：rhinitis 为独立发布套餐，不触发基础上调条件，给出独立安全提示。
    val pathwayIdForRisk = foundationPathwayIdOf(pathway)
    // Compares the raw pathway string, while the notice's pathwayId comes from
    // foundationPathwayIdOf.
    val isRhinitisPathway = pathway == "rhinitis"
    val foundationStatus = SleepFoundationRegistry.status
    // For rhinitis the foundation status does not affect the message, but it is still passed to
    // the notice as status.
    val gateBody = if (isRhinitisPathway) {
        "该方向为独立发布套餐：不触发睡眠基础上调条件，按已批准包含项与安全筛查确认后启动。"
    } else {
        // This when is used as a value with no else branch, so each FoundationStatus constant
        // needs its own message for the code to compile.
        when (foundationStatus) {
            SleepFoundationRegistry.FoundationStatus.Yellow ->
                "基础健康未稳定：疾病特异加量包含项不默认勾选，建议先选基础/睡眠支持套餐。"
            SleepFoundationRegistry.FoundationStatus.Red ->
                "基础健康待改善：暂缓疾病套餐，先处理基础并转专业评估。"
            SleepFoundationRegistry.FoundationStatus.Green ->
                "基础已稳定：可按路径并行选择疾病套餐。"
            SleepFoundationRegistry.FoundationStatus.Unknown ->
                "基础待评估：先补齐最小资料集，暂不生成疾病特异套餐加量。"
        }
    }
    // The gate action callback opens coordination, and the dismiss callback is wired to opening
    // conditions.
    FsFoundationGateNotice(
        title = if (isRhinitisPathway) "独立发布套餐 · 不触发基础上调条件" else "基础状态对套餐的影响",
        pathwayId = pathwayIdForRisk,
        message = gateBody,
        status = foundationStatus,
        onOpenCoordination = onGateAction,
        onOpenConditions = onGateDismiss,
        isIndependent = isRhinitisPathway,
    )

    Spacer(Modifier.height(FsTheme.space.md))

    // 档位详情区
    ChronicTierDetailSections(
        tier = cur,
        pathway = pathway,
        profile = profile,
        expanded = note,
        onTogglePkgProfile = { note = !note },
        onOpenClinical = onDetailAction,
        onNavigateRail = onDetailSelect,
    )
}
