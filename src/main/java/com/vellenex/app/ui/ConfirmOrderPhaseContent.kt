/*
 * Renders the two final checkout phases as Compose content: order confirmation before activation,
 * and the record shown after it succeeds. PayPhaseContent keeps no state of its own. It takes the
 * order, the checkout lines grouped by receiving party, the total, and several gating flags from
 * the caller, and reports clicks only through callbacks such as onPay and onCancelOrder.
 * SuccessPhaseContent reads one ActivationResult and lays out its order, package instance,
 * entitlements and today's tasks. Both functions emit several sibling elements with no container
 * of their own, so their stacking comes from the scope that calls them.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.ActivationResult
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import com.vellenex.app.ui.prescriptions.FsFoundationGateNotice

@Composable
fun PayPhaseContent(
    current: JourneyOrder,
    loading: Boolean,
    packageName: String,
    payGroups: Map<String, List<CheckoutLine>>,
    amountFen: Int,
    standalonePackage: Boolean,
    foundationPathwayId: String,
    foundationMessage: String,
    foundationStatus: FoundationStatus,
    foundationFirst: Boolean,
    lowDoseOnly: Boolean,
    planPending: Boolean,
    onOpenCoordination: () -> Unit,
    onOpenConditions: () -> Unit,
    onNavigateModule: (String) -> Unit,
    onPay: (JourneyOrder) -> Unit,
    onCancelOrder: (JourneyOrder) -> Unit,
) {
    // The subtitle counts payGroups keys, so an order split across two parties reads "按 2 个收款主体".
    Hero(
        eyebrow = "慢病 · 确认下单",
        title = packageName,
        subtitle = "订单 ${current.id} · 按 ${payGroups.size} 个收款主体独立服务项；支付渠道暂未开通，确认后不会扣款。",
    )
    // The title depends only on standalonePackage. takeIf passes the two callbacks when
    // foundationFirst is true and passes null otherwise.
    FsFoundationGateNotice(
        title = if (standalonePackage) "独立发布套餐 · 不触发基础上调条件" else "基础条件对本次确认的影响",
        pathwayId = foundationPathwayId,
        message = foundationMessage,
        status = foundationStatus,
        onOpenCoordination = onOpenCoordination.takeIf { foundationFirst },
        onOpenConditions = onOpenConditions.takeIf { foundationFirst },
        isIndependent = standalonePackage,
    )
    FsSectionCard(
        "订单与支付",
        { FsChip("暂未开通", tone = FsTone.Gold, small = true) },
    ) {
        // One row per receiving party, each with its own subtotal
        payGroups.forEach { (party, lines) ->
            val sub = lines.sumOf { it.priceFen }
            FsListRow(
                party,
                "${lines.size} 项包含项 · 独立服务项 · 待支付",
                { FsChip("独立服务项", tone = FsTone.Jade, small = true) },
                { FsChip("待支付", tone = FsTone.Gold, small = true) },
                {
                    Text(fen2yuan(sub), color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                },
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "支付渠道暂未开通：确认后不会扣款，也不会生成支付凭证。订单、方案、权益与任务以确认结果为准；如需完成真实购买，请联系服务台。",
            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
        )
    }

    FsSectionCard {
        Row(verticalAlignment = Alignment.Bottom) {
            Column {
                Text("应付总额", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Text(fen2yuan(amountFen), color = FsTheme.colors.brandDark, style = FsTheme.type.display.copy(fontWeight = FontWeight.Bold))
            }
        }
        Spacer(Modifier.height(FsTheme.space.md))
        // The first matching branch wins, so loading outranks planPending, and planPending
        // outranks foundationFirst. For example, loading and foundationFirst both true shows the
        // loading label.
        val payLabel = when {
            loading -> "正在确认订单…"
            planPending -> "方案筹备中 · 暂未开放"
            foundationFirst -> "先稳基础后再确认"
            else -> "确认下单 ${fen2yuan(amountFen)}（不扣款）"
        }
        // The button is enabled in exactly the case that reaches the else label above. onPay
        // receives the same current order that was rendered.
        FsButtonPrimary(
            text = payLabel,
            onClick = { onPay(current) },
            enabled = !loading && !foundationFirst && !planPending,
            modifier = Modifier.fillMaxWidth(),
        )
        // This note can appear together with the foundationFirst buttons below, because the two
        // checks are independent.
        if (planPending) {
            Spacer(Modifier.height(8.dp))
            Text(
                "该方案价格与内容以正式发布为准，当前暂不开放下单。",
                color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs,
            )
        }
        // While foundationFirst holds, two navigation buttons replace the low-dose note. The note
        // shows only for a Yellow status with lowDoseOnly set and foundationFirst off.
        if (foundationFirst) {
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // This button navigates to the route string returned by R.planRoute().
                FsButtonGhost(
                    text = "套餐 · 基础",
                    onClick = { onNavigateModule(R.planRoute()) },
                    modifier = Modifier.weight(1f),
                )
                // Unlike the neighbouring button, this route is a literal string rather than one
                // built through R.
                FsButtonGhost(
                    text = "转专业 · 医药",
                    onClick = { onNavigateModule("app/clinical") },
                    modifier = Modifier.weight(1f),
                )
            }
        } else if (foundationStatus == FoundationStatus.Yellow && lowDoseOnly) {
            Spacer(Modifier.height(8.dp))
            Text(
                "当前仅按低剂量/监测启动，基础 2 周复盘后再加量。",
                color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Only loading disables cancelling, so an order blocked by planPending or foundationFirst
        // can still be cancelled.
        FsButtonGhost(
            text = "返回修改（取消本单）",
            onClick = { onCancelOrder(current) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading,
        )
    }
}

// ---------------------------------------------------------------------------
// Phase · Success
// ---------------------------------------------------------------------------

@Composable
fun SuccessPhaseContent(
    res: ActivationResult,
    packageName: String,
    onNavigateModule: (String) -> Unit,
    onOpenMe: () -> Unit,
    onOpenTasks: () -> Unit,
) {
    Hero(
        eyebrow = "确认完成 · 未扣款",
        title = packageName,
        subtitle = "订单 ${res.order.id} · 套餐 ${res.instance.id} · 确认编号 ${res.order.acceptanceId}",
    )
    FsNoticeBar(
        text = "本单未发生第三方扣款，不构成支付凭证；支付渠道接入后需完成真实付款。以下为本次订单记录。",
        tone = FsTone.Gold,
    )

    // The pairs are label to value, and list order sets row order. In each row, the weighted
    // Spacer pushes the value to the right edge.
    FsSectionCard(title = "生效记录（可查看）") {
        listOf(
            "订单编号" to res.order.id,
            "确认编号" to res.order.acceptanceId,
            "套餐" to res.instance.id,
            "方案版本" to res.instance.instanceVersion,
            "套餐组合" to "${res.instance.packageName} · ${res.instance.tierName}",
            "路径" to res.instance.pathwayName,
            "支付方式" to res.order.paymentChannel,
        ).forEach { (k, v) ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                Text(k, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Spacer(Modifier.weight(1f))
                Text(v, color = FsTheme.colors.inkA(0.8f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
            }
        }
        Spacer(Modifier.height(8.dp))
        FsSourceChip(source = FsDataSource.Live, note = "来源：订单记录")
    }

    // The header count includes every entitlement, and every one is drawn by EntitlementRow.
    FsSectionCard(title = "已生成权益（${res.entitlements.size} 项 · 含负责人）") {
        // The empty-state text only adds a message. The forEach that follows draws nothing when
        // the list is empty.
        if (res.entitlements.isEmpty()) {
            Text("本套餐无独立权益，任务与商品进度随主单查看。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        res.entitlements.forEach { EntitlementRow(it) }
        Spacer(Modifier.height(8.dp))
        Text(
            "待资料 / 待设备等非进行中的权益不阻断其他包含项生效；满足条件后由责任人推进。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
    }

    // The header counts all of todayTasks, but only six rows are drawn. With nine tasks, the
    // header says 9 while the card lists the first six.
    FsSectionCard(title = "今日任务（${res.todayTasks.size} 项已生成）") {
        if (res.todayTasks.isEmpty()) {
            Text("今日任务将在进入任务页时按执行日生成。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        res.todayTasks.take(6).forEach { t ->
            FsListRow(
                title = t.title,
                subtitle = t.basis,
                trailing = {
                    FsChip(t.method.displayName, tone = FsTone.Jade, small = true)
                    if (t.required) FsChip("必做", tone = FsTone.Jade, small = true)
                    if (t.status == TaskStatus.Waiting) FsChip("等待设备", tone = FsTone.Gold, small = true)
                },
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "任务由套餐任务包生成；设备依赖任务在无设备时进入「等待设备」，不记入你的不完成情况。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
    }

    // The two ghost buttons share the row width equally through weight(1f). The first navigates to
    // the route returned by R.packagesRoute().
    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
        FsButtonGhost(
            text = "回套餐选购",
            onClick = { onNavigateModule(R.packagesRoute()) },
            modifier = Modifier.weight(1f),
        )
        FsButtonGhost(
            text = "查看我的权益",
            onClick = onOpenMe,
            modifier = Modifier.weight(1f),
        )
    }
    Spacer(Modifier.height(8.dp))
    // The primary action calls onOpenTasks directly and passes no data from res.
    FsButtonPrimary(text = "开始今日任务", onClick = onOpenTasks, modifier = Modifier.fillMaxWidth())
}
