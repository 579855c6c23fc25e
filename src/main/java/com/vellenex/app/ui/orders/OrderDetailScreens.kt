/*
 * Renders an order's detail and an after-sale case's detail as Compose screens. OrderDetailScreen
 * fetches the whole order page and the after-sale list for the current health subject, picks the
 * order whose internal or external id matches, keeps only that order's cases, and joins tea jobs
 * from TeaJobStore by id prefix. Its sections appear only when their data is present, and it hands
 * navigation back through callbacks, including opening a case by id. AfterSaleDetailScreen loads
 * one case and offers either a return-tracking form or a cancel button depending on status. Each
 * successful action replaces the shown case with the server's reply.
 */
package com.vellenex.app.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.AfterSaleReturnTrackingBody
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.OrderDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsFieldLabel
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.herbs.TeaJobStore
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore
import kotlinx.coroutines.launch

private val ORDER_STATUS_TONE = mapOf(
    "awaiting_payment" to ("待付款" to FsTone.Gold),
    "paid" to ("已支付" to FsTone.Jade),
    "shipped" to ("已发货" to FsTone.Info),
    "completed" to ("已完成" to FsTone.Jade),
    "refunding" to ("退款中" to FsTone.Gold),
    "refunded" to ("已退款" to FsTone.Neutral),
    "cancelled" to ("已取消" to FsTone.Neutral),
)

/**
 * Chip tone per after-sale status; every use site falls back to Neutral for an unlisted status.
 */
private val AFTER_SALE_TONE = mapOf(
    "requested" to FsTone.Gold,
    "reviewing" to FsTone.Gold,
    "approved" to FsTone.Info,
    "return_shipped" to FsTone.Info,
    "return_received" to FsTone.Info,
    "refunded" to FsTone.Jade,
    "completed" to FsTone.Jade,
    "rejected" to FsTone.Risk,
    "cancelled" to FsTone.Neutral,
)

/**
 * Splits fen into yuan and a two-digit remainder, e.g. 12345 gives "¥123.45" and 5 gives "¥0.05".
 */
private fun detailYuan(fen: Int) = "¥${fen / 100}.${(fen % 100).toString().padStart(2, '0')}"

@Composable
fun OrderDetailScreen(
    orderId: String,
    onBack: () -> Unit,
    onOpenAfterSale: (String) -> Unit,
    onOpenCart: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // The subject id keys the LaunchedEffect below, so switching subject refetches both lists.
    val subjectId by SubjectSession.currentId.collectAsState()
    val scope = rememberCoroutineScope()
    val toast = LocalFsToast.current
    val context = LocalContext.current
    // 煎茶工单不在订单 payload 里，按外部订单号前缀从 TeaJobStore 关联。
    val teaJobs by TeaJobStore.items.collectAsState()
    // These states are not keyed by orderId; the LaunchedEffect reload is what refreshes them when
    // the id changes.
    var order by remember { mutableStateOf<OrderDto?>(null) }
    var afterSales by remember { mutableStateOf<List<AfterSaleCaseDto>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Runs both requests in sequence inside one runCatching, so a failure in either sets only the
    // error and leaves the previously shown order and cases as they were. loading is cleared on
    // both paths.
    suspend fun load() {
        loading = true
        error = null
        runCatching {
            val orderPage = ApiClient.unwrap(ApiClient.api.serverOrders(subjectId))
            val cases = ApiClient.unwrap(ApiClient.api.afterSales(subjectId))
            // Matching on either id lets callers route here with the internal order id or the
            // external order number.
            val found = orderPage.items.firstOrNull { it.orderId == orderId || it.externalOrderId == orderId }
            Pair(found, cases.items)
        }.onSuccess { (found, cases) ->
            order = found
            // Cases are filtered by the matched order's internal id, not by the orderId argument,
            // which may be the external one.
            afterSales = cases.filter { it.orderId == found?.orderId }
            if (found == null) error = "订单不存在或不属于当前健康主体"
        }.onFailure {
            error = it.message ?: "订单暂不可用"
        }
        loading = false
    }

    // The tea-job refresh finishes before load starts, so tea jobs are current by the time the
    // order renders.
    LaunchedEffect(subjectId, orderId) {
        TeaJobStore.refresh(context)
        load()
    }
    val current = order
    // Resolves the chip pair, e.g. "paid" gives ("已支付", Jade), "on_hold" gives ("on_hold",
    // Neutral), and no order gives ("未知状态", Neutral).
    val status = current?.status?.let(ORDER_STATUS_TONE::get) ?: (current?.status ?: "未知状态") to FsTone.Neutral

    FsScaffold(
        title = "订单详情",
        onBack = onBack,
        loading = loading,
        error = error,
        onRetry = { scope.launch { load() } },
    ) {
        // Without a matched order the content block draws nothing.
        if (current == null) return@FsScaffold
        // An order with no lines takes its card title from its order id instead.
        val firstLine = current.lines.firstOrNull()
        FsSectionCard(
            title = firstLine?.name ?: current.orderId,
            right = { FsChip(status.first, status.second, null, true) },
        ) {
            Text(current.orderId, color = FsTheme.colors.inkA(.4f), style = FsTheme.type.captionXs)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("应付", color = FsTheme.colors.inkA(.55f), style = FsTheme.type.caption)
                Text(detailYuan(current.totalFen), color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
            }
            current.paidAt?.let { Text("支付时间：$it", color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs) }
            if (!current.pathwayId.isNullOrBlank()) FsChip("方案归属 · ${current.pathwayId}", FsTone.Jade, null, true)
        }
        FsSectionCard("商品明细") {
            current.lines.forEach { line ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("${line.name} × ${line.quantity}", color = FsTheme.colors.inkA(.7f), style = FsTheme.type.caption)
                    // The line subtotal is unit price times quantity, e.g. 1250 × 3 = 3750 fen,
                    // shown as "¥37.50".
                    Text(detailYuan(line.priceFen * line.quantity), color = FsTheme.colors.inkA(.7f), style = FsTheme.type.caption)
                }
                Text("收款主体：${line.seller.ifBlank { "待确认" }}", color = FsTheme.colors.inkA(.4f), style = FsTheme.type.captionXs)
            }
        }
        // A null or blank external order number yields an empty list, which hides the whole
        // section. The dash after the number keeps order "A1" from picking up jobs of "A12".
        val relatedTeaJobs = current.externalOrderId?.takeIf { it.isNotBlank() }
            ?.let { externalOrderId -> teaJobs.filter { it.id.startsWith("tea-job-$externalOrderId-") } }
            .orEmpty()
        if (relatedTeaJobs.isNotEmpty()) {
            FsSectionCard("煎茶药事进度") {
                relatedTeaJobs.forEach { job ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("${job.skuName} · ${job.fulfillLabel}", color = FsTheme.colors.inkA(.7f), style = FsTheme.type.caption)
                        // "released" is Jade and "rejected" is Risk; every other status shows as
                        // Gold.
                        FsChip(job.statusLabel, if (job.status == "released") FsTone.Jade else if (job.status == "rejected") FsTone.Risk else FsTone.Gold, null, true)
                    }
                    Text("工单 ${job.id} · ${job.createdLabel}", color = FsTheme.colors.inkA(.4f), style = FsTheme.type.captionXs)
                    job.rejectReason?.takeIf { it.isNotBlank() }?.let {
                        Text("退回依据：$it", color = FsTheme.colors.risk, style = FsTheme.type.captionXs)
                    }
                }
                Text("审方 → 调配 → 代煎 → 放行；状态由医生端药师台推进。", color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
            }
        }
        if (current.subOrders.isNotEmpty()) FsSectionCard("子订单与配送") {
            current.subOrders.forEach { sub ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text(sub.seller, color = FsTheme.colors.inkA(.7f), style = FsTheme.type.caption)
                    Text(sub.fulfillmentStatus, color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
                }
            }
        }
        current.shipTo?.let {
            FsSectionCard("收货信息") {
                Text("${it.receiver} · ${it.phone}", color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                Text("${it.region} ${it.detail}", color = FsTheme.colors.inkA(.55f), style = FsTheme.type.captionXs)
            }
        }
        // Reordering is offered only for paid or completed orders.
        if (current.status == "paid" || current.status == "completed") FsSectionCard("再来一单") {
            Text("把本单商品放回购物袋；价格与库存以当前目录为准，可先改数量再结算。", color = FsTheme.colors.inkA(.5f), style = FsTheme.type.captionXs)
            // Quantity is raised to at least 1 before adding, so a zero-quantity line still adds
            // one unit. The toast counts lines, not units: two lines of three each report 2.
            FsButtonGhost("全部加入购物袋", {
                // addToCart 返回 false 的行不计入；提示按实际入袋的行数。
                val added = current.lines.count { line ->
                    FsStore.addToCart(
                        CartItem(line.id, line.name, line.priceFen, line.seller, line.quantity.coerceAtLeast(1)),
                    )
                }
                if (added > 0) {
                    toast("已加入购物袋 $added 件")
                    onOpenCart()
                } else {
                    // 一件都没加入时不跳转购物袋。
                    toast("本单商品当前不可加入购物袋")
                }
            })
        }
        FsSectionCard("售后") {
            if (afterSales.isEmpty()) {
                Text("本单暂无售后申请。用药不适请走用药安全上报，与售后分开处理。", color = FsTheme.colors.inkA(.5f), style = FsTheme.type.captionXs)
                // With no cases, the user is sent to the support route to start one instead of
                // opening a form here.
                FsButtonGhost("申请售后", { onNavigate("app/support") })
            } else {
                afterSales.forEach { item ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            Text(item.typeLabel, color = FsTheme.colors.inkA(.7f), style = FsTheme.type.caption)
                            Text("${item.caseId} · ${detailYuan(item.requestedFen)}", color = FsTheme.colors.inkA(.4f), style = FsTheme.type.captionXs)
                        }
                        // Only this chip is clickable; it opens the case detail by caseId.
                        FsChip(item.statusLabel, AFTER_SALE_TONE[item.status] ?: FsTone.Neutral, { onOpenAfterSale(item.caseId) }, true)
                    }
                }
            }
        }
    }
}

/**
 * Shows one after-sale case by caseId. The ship and cancel actions share the submitting flag and
 * write the server's returned case back into item.
 */
@Composable
fun AfterSaleDetailScreen(caseId: String, onBack: () -> Unit) {
    val toast = LocalFsToast.current
    val scope = rememberCoroutineScope()
    var item by remember { mutableStateOf<AfterSaleCaseDto?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }
    var carrier by remember { mutableStateOf("") }
    var tracking by remember { mutableStateOf("") }

    // A failed reload sets only the error and keeps any case already loaded.
    suspend fun load() {
        loading = true
        error = null
        runCatching { ApiClient.unwrap(ApiClient.api.afterSale(caseId)) }
            .onSuccess { item = it }
            .onFailure { error = it.message ?: "售后单暂不可用" }
        loading = false
    }

    LaunchedEffect(caseId) { load() }
    val current = item
    // Cancelling is allowed only before a decision, while the case is requested or reviewing.
    val canCancel = current?.status == "requested" || current?.status == "reviewing"
    // Tracking can be entered once, on an approved case without a tracking number. A reply that
    // carries tracking or a new status hides the form.
    val canShip = current?.status == "approved" && current.returnTrackingNo.isNullOrBlank()

    FsScaffold("售后详情", onBack, loading = loading, error = error, onRetry = { scope.launch { load() } }) {
        if (current == null) return@FsScaffold
        FsSectionCard(current.typeLabel, right = { FsChip(current.statusLabel, AFTER_SALE_TONE[current.status] ?: FsTone.Neutral, null, true) }) {
            Text(current.caseId, color = FsTheme.colors.inkA(.4f), style = FsTheme.type.captionXs)
            Text("申请原因：${current.reason}", color = FsTheme.colors.inkA(.7f), style = FsTheme.type.caption)
            Text("申请金额：${detailYuan(current.requestedFen)}${if (current.approvedFen > 0) " · 已批：${detailYuan(current.approvedFen)}" else ""}", color = FsTheme.colors.inkA(.5f), style = FsTheme.type.captionXs)
            if (!current.decisionNote.isNullOrBlank()) Text("处理说明：${current.decisionNote}", color = FsTheme.colors.inkA(.5f), style = FsTheme.type.captionXs)
            if (!current.returnTrackingNo.isNullOrBlank()) Text("退货物流：${current.returnCarrier ?: "—"} · ${current.returnTrackingNo}", color = FsTheme.colors.inkA(.5f), style = FsTheme.type.captionXs)
            if (!current.slaDueAt.isNullOrBlank()) Text("处理时效至：${current.slaDueAt}", color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
        }
        if (canShip) {
            FsSectionCard("填写退货物流") {
                FsFieldLabel("承运商")
                FsField(carrier, { carrier = it }, "如：顺丰")
                FsFieldLabel("运单号")
                FsField(tracking, { tracking = it }, "请输入运单号")
                // submitting is set before launching, so a second tap is disabled until the
                // request ends either way. Carrier and tracking are sent as typed, and the fields
                // are not cleared after success.
                FsButtonPrimary(if (submitting) "提交中…" else "提交物流", {
                    submitting = true
                    scope.launch {
                        // On success loading and error are reset alongside item so the scaffold
                        // shows the refreshed case.
                        runCatching { ApiClient.unwrap(ApiClient.api.shipAfterSaleReturn(current.caseId, AfterSaleReturnTrackingBody(carrier, tracking))) }
                            .onSuccess { item = it; loading = false; error = null; toast("退货物流已提交") }
                            .onFailure { toast(it.message ?: "物流提交失败") }
                        submitting = false
                    }
                }, enabled = !submitting && carrier.isNotBlank() && tracking.isNotBlank())
            }
        }
        // This button shares the submitting flag with the tracking form, so while either request
        // is pending this button and the form's submit button are both disabled.
        if (canCancel) FsButtonGhost("取消售后申请", {
            submitting = true
            scope.launch {
                runCatching { ApiClient.unwrap(ApiClient.api.cancelAfterSale(current.caseId)) }
                    .onSuccess { item = it; loading = false; error = null; toast("售后申请已取消") }
                    .onFailure { toast(it.message ?: "取消失败") }
                submitting = false
            }
        }, enabled = !submitting)
    }
}
