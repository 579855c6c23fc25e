/*
 * Jetpack Compose sections for the goal screen, each a stateless composable that takes an
 * onNavigate callback and passes it route strings instead of navigating itself. The continue
 * section changes with the selected Goal: it disables the primary action when there is none and
 * adds package and hint entries when there is one. The other sections show fixed notices,
 * alternate entry cards, a notice about directions still in preparation, the six-step main line
 * and a confirmation sheet. The main-line strip and the continue card both read MAIN_LINE.
 */
package com.vellenex.app.ui.goal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsStepRow
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.ui.prescriptions.FsFoundationPriorityNotice

@Composable
internal fun A04GoalContinueSection(goal: Goal?, onNavigate: (String) -> Unit) {
    // This is true only for a non-null goal whose packageReady is true, because the == true
    // comparison turns both a null goal and a false flag into false.
    val goalPast = goal?.packageReady == true
    // The label changes with goal, but when enabled the click always goes to the same onboarding
    // route.
    FsButtonPrimary(
        text = if (goal == null) "先选一个方向" else "开始建档/继续",
        onClick = { onNavigate("app/onboarding") },
        enabled = goal != null,
        modifier = Modifier.fillMaxWidth(),
    )
    if (goalPast) {
        Spacer(Modifier.height(FsTheme.space.sm))
        // The extra package button is drawn only when goalPast is true, so goal is non-null here.
        // The !! is needed because the compiler cannot smart-cast through the derived boolean.
        FsButtonGhost(
            text = "查看套餐与组合",
            onClick = { onNavigate(R.packagesWithPathway(goal!!.pathwayId)) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
    if (goal != null) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.card)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "沿统一主线继续",
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                // The weighted spacer takes up the free width so the status chip sits at the right
                // edge of the heading row.
                Spacer(Modifier.weight(1f))
                FsStatusChip(label = goal.title, tone = FsTone.Jade)
            }
            // 仅基础健康路径或病种目标显示提示
            if (goal.foundationPath || goal.disease) {
                FoundationGoalHint(goal, onNavigate)
            }
            // This reads MAIN_LINE[1] and MAIN_LINE[2], so MAIN_LINE needs at least three steps or
            // composition throws an index error.
            Text(
                text = "下一步是「${MAIN_LINE[1].title} → ${MAIN_LINE[2].title}」：完成最小必需资料与隐私授权，设备可稍后补绑。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            // This button is shown for every selected goal, so a goal that is packageReady offers
            // two buttons to the same package route.
            FsButtonGhost(
                text = "稍后看「${goal.title}」套餐（行动 › 套餐）",
                onClick = { onNavigate(R.packagesWithPathway(goal.pathwayId)) },
                modifier = Modifier.fillMaxWidth(),
            )
            FsButtonGhost(
                text = "先逛逛客观科普",
                onClick = { onNavigate("app/knowledge") },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
internal fun A04GoalFoundationNoticeSection(onNavigate: (String) -> Unit) {
    FsFoundationPriorityNotice(
        title = "疾病目标选择前的共同前置条件",
        onMultiCondition = { onNavigate(R.planRoute("coordination")) },
        onChronicPath = { onNavigate("app/conditions") },
    )
}

/**
 * Entry cards are laid out two per row, and a payment note follows them. The trailing chevron is
 * only decoration and has no click handler.
 */
@Composable
internal fun A04GoalEntrySection(onNavigate: (String) -> Unit) {
    FsSectionCard("其他进入方式（可选）", trailing = { Icon(Icons.Default.ChevronRight, null, Modifier.size(16.dp), FsTheme.colors.brandDeep) }) {
        // chunked(2) groups the entries into pairs. For example, five entries give rows of sizes
        // 2, 2 and 1, and the single card in the last row is padded by the spacer below.
        entries.chunked(2).forEachIndexed { _, row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card takes an equal weight. An entry whose to is null still renders, but
                // tapping it does nothing because the let is skipped.
                row.forEach { item ->
                    EntryCard(item, Modifier.weight(1f)) { item.to?.let(onNavigate) }
                }
                // 单项时补位，保持两列等宽
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        Row(
            modifier = Modifier.padding(top = FsTheme.space.sm),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(Icons.Default.ShoppingCart, null, Modifier.size(12.dp), FsTheme.colors.inkA(0.45f))
            Text("不把付款当启动：先购套餐的用户需认领订单并补齐授权与资料后，服务才进入协调计划。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

@Composable
internal fun A04GoalUpcomingSection(onNavigate: (String) -> Unit) {
    // This uses a soft gold background and border with a warning icon, which sets the notice apart
    // from the neutral goal card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Default.Warning, null, Modifier.size(16.dp), FsTheme.colors.goldDeep)
            Text(
                text = "其余方向正在筹备：病种的管理方向需经过专业核查与流程验证，不是添加了分类就等于可以购买服务。当前「睡眠」「血压管理」「糖代谢管理」「尿酸·痛风」可进入完整服务流程。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
                modifier = Modifier.weight(1f),
            )
        }
        LinkRow("查看主要慢病病种现状") { onNavigate("app/conditions") }
    }
}

@Composable
internal fun A04GoalMainLineSection(onNavigate: (String) -> Unit) {
    // The header link opens the full-process plan route, and the body shows every MAIN_LINE step
    // through WeekStripDynamic.
    FsSectionCard(
        "了解完整流程（六步）",
        trailing = { LinkRow("全流程") { onNavigate(R.planRoute("basis")) } },
    ) {
        WeekStripDynamic(items = MAIN_LINE)
    }
}

/**
 * The sheet only confirms the action and clears nothing itself. All clearing happens in the
 * caller's onConfirm. Closing the sheet and pressing cancel both call onClose.
 */
@Composable
internal fun A04GoalRhinitisSheet(visible: Boolean, onClose: () -> Unit, onConfirm: () -> Unit) {
    FsBottomSheet(visible = visible, onClose = onClose, title = "切换为鼻炎患者测试") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Text(
                "将清空本机睡眠测试数据（订单、服务项、权益、任务、处方与复诊记录），改为鼻炎患者待补资料档案；设备绑定与账号不受影响。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            FsButtonPrimary("确认切换（清空本机测试数据）", onClick = onConfirm, modifier = Modifier.fillMaxWidth())
            FsButtonGhost("取消", onClick = onClose, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** 主线步骤条：逐步编号列出 [items]，第 [now] 步（从 0 起）标为当前。 */
@Composable
private fun WeekStripDynamic(items: List<Step>, now: Int = MAIN_LINE_NOW) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Rows are numbered from one while now counts from zero, so with now = 2 the row showing 3
        // is active. A now outside the list's range leaves no row marked active.
        items.forEachIndexed { i, step ->
            FsStepRow(number = i + 1, title = step.title, detail = step.desc, active = i == now)
        }
    }
}
