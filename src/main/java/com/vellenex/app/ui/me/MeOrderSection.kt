/*
 * Renders the order part of the personal page: a header with a link to all orders, a short list of
 * refunding or shipped orders, a group of cards each for commerce and drug orders, and notices
 * about cancelling. All taps only change local Compose state (expanded order, cancel sheet, sign
 * sheet, refund target and its text fields), and the three sheets at the end read that state. A
 * refund submission turns the typed yuan text into fen and hands off to submitRefund in a
 * coroutine. retryServerMirror re-syncs one journey order with the server on request from a card.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.OrderDto
import com.vellenex.app.api.RefundRequestDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.ServerOrderMirror
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MeOrderSection(
    orders: List<SubOrder>,
    commerceOrders: List<SubOrder>,
    drugOrders: List<SubOrder>,
    journey: JourneyState,
    subjectId: String,
    subjectName: String,
    realDevices: List<DeviceRecord>,
    serverOrders: Map<String, OrderDto>,
    enabled: Boolean,
    refundRequests: List<RefundRequestDto>,
    toast: (String) -> Unit,
    scope: CoroutineScope,
    api: VellenexApi,
    initialExpandedOrderId: String?,
    onOpenSupport: () -> Unit,
    onOpenPackages: () -> Unit,
    onOpenAllOrders: () -> Unit = {},
) {
    // Seeded once from initialExpandedOrderId; remember has no key, so a later change of that
    // parameter does not reset it.
    val expandOid = remember { mutableStateOf(initialExpandedOrderId) }
    val showCancelSheet = remember { mutableStateOf(false) }
    val signSheet = remember { mutableStateOf<SubOrder?>(null) }
    val refundTarget = remember { mutableStateOf<RefundTarget?>(null) }
    // Raw yuan text as typed; it is converted to fen only on submit, so any text can sit here
    // until then.
    val refundAmount = remember { mutableStateOf("") }
    val refundReason = remember { mutableStateOf("") }
    val refundSubmitting = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        FsGroupLabel("订单与配送", "以订单记录为准")
        Text(
            text = "全部订单与售后 ›",
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier.clickable { onOpenAllOrders() },
        )
    }

    // Refunding entries are added before shipped ones, so they win the three visible slots. An
    // order that is both refunding and shipped yields two entries with the same orderId.
    val waiting = buildList {
        addAll(
            orders
                .filter {
                    // Either signal is enough: a refund applied for on the order, or a payment
                    // already in the refunding state.
                    it.refundStatus == RefundStatus.Applied ||
                        it.paymentStatus == PaymentStatus.Refunding
                }
                .map {
                    FulfillWait(
                        it.id,
                        "退款中 · ${it.title}",
                        "退款申请已提交，等待商家/平台处理",
                        "${it.seller} · 客服",
                        "1–7 个工作日",
                        "展开服务项查看退款进度；售后工单另见「售后与工单」",
                        FsTone.Gold,
                    )
                },
        )
        addAll(
            orders
                .filter { it.fulfillmentStatus == FulfillmentStatus.Shipped }
                .map {
                    FulfillWait(
                        it.id,
                        "待到货 · ${it.title}",
                        "商品已出库，物流运输中",
                        "${it.seller} · 物流",
                        "按物流预计送达",
                        "展开服务项查看物流轨迹；到货后关联任务可启动",
                        FsTone.Info,
                    )
                },
        )
    }
    if (waiting.isNotEmpty()) {
        FsGroupLabel("等待处理的事项", "原因 · 责任方 · 时限 · 下一步")
        // Only the first three entries are shown; the rest are dropped with no "more" indicator.
        waiting.take(3).forEach { w ->
            val warn = w.tone == FsTone.Gold
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(
                        if (warn) FsTheme.colors.goldSoft.copy(alpha = 0.55f)
                        else FsTheme.colors.brandSoft.copy(alpha = 0.45f),
                    )
                    .border(
                        1.dp,
                        if (warn) FsTheme.colors.gold.copy(alpha = 0.35f)
                        else FsTheme.colors.brand.copy(alpha = 0.25f),
                        RoundedCornerShape(FsTheme.shape.card),
                    )
                    .clickable {
                        // Toggles: tapping the expanded order collapses it, and tapping a
                        // different order replaces the expanded id, so at most one is expanded.
                        expandOid.value = if (expandOid.value == w.orderId) null else w.orderId
                    }
                    .padding(FsTheme.space.md),
            ) {
                Column {
                    Text(
                        w.title,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = if (warn) FsTheme.colors.goldDeep else FsTheme.colors.brandDark,
                    )
                    Text(
                        "原因：${w.reason}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    Text(
                        "责任方：${w.owner}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                    )
                    Text("时限：${w.due}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    Text(
                        "下一动作：${w.next}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                    )
                    // Reads the same expandOid, so the hint text flips on every tap of the card.
                    Text(
                        if (expandOid.value == w.orderId) "已展开对应服务项 ↓" else "点此展开对应服务项 ›",
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        color = FsTheme.colors.brand,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // The support shortcut sits inside the waiting block, so it only appears when at least
            // one order is waiting.
            FsButtonGhost("售后与工单", onOpenSupport, Modifier.weight(1f))
        }
    }

    // Both groups share one rendering path; the triple is destructured into group title, subtitle
    // and the order list.
    for ((title, sub, list) in listOf(
        Triple("套餐 / 商城订单", "套餐与商城订单 · 三种状态可同时存在", commerceOrders),
        Triple("医药专属服务项", "药品订单 · 审方后计价 · 不与营养素合并支付", drugOrders),
    )) {
        FsGroupLabel(title, sub)
        // The drug group is told apart by its title prefix, so renaming that title changes which
        // empty-state text and action appear. Only the commerce group gets a button to the
        // packages page.
        if (list.isEmpty()) {
            FsEmptyState(
                title = if (title.startsWith("医药")) "暂无医药专属服务项" else "暂无套餐 / 商城子订单",
                hint =
                    if (title.startsWith("医药"))
                        "处方经药师审方后生成 DrugOrder；与套餐/商城订单分开结算"
                    else
                        "每笔交易按实际收款主体拆分为子订单",
                action =
                    if (title.startsWith("医药")) null
                    else {
                        { FsButtonGhost("去选购套餐", onOpenPackages) }
                    },
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
                // Cards never open sheets themselves; they report back through callbacks that set
                // signSheet or the refund state read by the sheets below.
                list.forEach { o ->
                    MeOrderCard(
                        o = o,
                        journey = journey,
                        realDevices = realDevices,
                        serverOrders = serverOrders,
                        offlineHint = enabled,
                        refundRequests = refundRequests,
                        toast = toast,
                        scope = scope,
                        api = api,
                        onOpenSupport = onOpenSupport,
                        onRetryServerMirror = { retryServerMirror(realDevices, scope, api, toast, it) },
                        onSign = { signSheet.value = it },
                        onRequestRefund = { target, amount ->
                            refundTarget.value = target
                            refundAmount.value = amount
                            refundReason.value = ""
                        },
                    )
                }
            }
        }
    }

    // The cancel-rules notice and the status explanation appear only when there is at least one
    // order; tapping the first opens the cancel rules sheet.
    if (orders.isNotEmpty()) {
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
                .border(
                    1.dp,
                    FsTheme.colors.gold.copy(alpha = 0.3f),
                    RoundedCornerShape(FsTheme.shape.card),
                )
                .clickable { showCancelSheet.value = true }
                .padding(FsTheme.space.md),
        ) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Icon(Icons.Default.Warning, null, Modifier.size(16.dp), FsTheme.colors.goldDeep)
                Spacer(Modifier.width(FsTheme.space.sm))
                Text(
                    "取消分两种情形：未出库可按实付退回；已调配原则上不可取消（质量事实除外）。点看说明",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.goldDeep,
                )
            }
        }
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.brandSoft.copy(alpha = 0.3f))
                .padding(FsTheme.space.md),
        ) {
            Text(
                "一笔订单可同时处于「已付款 + 待服务 + 退款申请中」，三个状态分别由支付、服务、退款流程驱动，互不简单覆盖。套餐/商城与医药专属服务项不可一键合并支付。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }

    // The sheets are composed on every pass and driven purely by state, so visibility depends only
    // on these values.
    MeCancelRulesSheet(visible = showCancelSheet.value, onClose = { showCancelSheet.value = false })
    MeRefundSheet(
        target = refundTarget.value,
        amountYuan = refundAmount.value,
        reason = refundReason.value,
        submitting = refundSubmitting.value,
        onAmountChange = { refundAmount.value = it },
        onReasonChange = { refundReason.value = it },
        onSubmit = {
            val target = refundTarget.value ?: return@MeRefundSheet
            val input = refundAmount.value.trim()
            // Blank input means a full refund; otherwise convert yuan to fen.
            val amountFen = if (input.isBlank()) null else {
                // Yuan to fen with half-up rounding, e.g. "12.345" becomes 1234.5 and then 1235
                // fen. Text that is not a number makes BigDecimal throw, which runCatching turns
                // into null.
                runCatching { BigDecimal(input).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toInt() }.getOrNull()
            }
            if (!input.isBlank() && (amountFen == null || amountFen <= 0 || amountFen > target.remainingFen)) {
                toast("退款金额需大于 0 且不超过可退金额")
            } else {
                // Set before launching so that onClose below refuses to dismiss while the request
                // is in flight. The state holders themselves are passed to submitRefund, not their
                // current values.
                refundSubmitting.value = true
                scope.launch {
                    submitRefund(api, subjectId, target, amountFen, refundReason, toast, refundTarget, refundAmount, refundSubmitting)
                }
            }
        },
        onClose = { if (!refundSubmitting.value) refundTarget.value = null },
        onCancel = {
            refundTarget.value = null
        },
    )
    // Shown while signSheet holds the order a card passed through onSign, and cleared on dismiss.
    MeSignSheet(
        order = signSheet.value,
        subjectName = subjectName,
        subjectId = subjectId,
        journey = journey,
        toast = toast,
        onDismiss = { signSheet.value = null },
    )
}

/**
 * Looks up the order in the current JourneyStore snapshot, not in the lists passed to
 * MeOrderSection. It then pushes the order to the server from a coroutine and reports the outcome
 * with a toast.
 */
private fun retryServerMirror(
    realDevices: List<DeviceRecord>,
    scope: CoroutineScope,
    api: VellenexApi,
    toast: (String) -> Unit,
    orderId: String,
) {
    // A blank id or an id not found among the journey orders returns silently, with no toast.
    if (orderId.isBlank()) return
    val journey = JourneyStore.state.value
    val order = journey.orders.firstOrNull { it.id == orderId } ?: return
    // Computed before launch from the device list as it is now; true if any device is in the BOUND
    // state.
    val hasBound = realDevices.any { it.state == BindState.BOUND }
    scope.launch {
        // Orders whose packageId is "merch-mall" go through mirrorMerch; every other order goes
        // through pay, which also receives the bound flag.
        val serverId = when {
            order.packageId != "merch-mall" -> ServerOrderMirror.pay(api, order, hasBound)
            else -> ServerOrderMirror.mirrorMerch(api, order)
        }
        // A non-null server id counts as success; null gives a "still confirming, try later"
        // message.
        toast(if (serverId != null) "订单已确认并同步" else "订单确认中，请稍后再试")
    }
}
