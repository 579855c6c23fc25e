/*
 * Renders one sub-order as a card by combining the local SubOrder, its matching order record in
 * the passed JourneyState, the user's device records and a server-side OrderDto looked up by order
 * id. Local statuses drive the status chips, the unpaid pay/cancel buttons, the shipment timeline
 * and the sign button. The server copy, matched first by orderId and then by seller, drives the
 * system-progress line and the refund controls. When no server sub-order matches, the card offers
 * a retry through onRetryServerMirror instead of refund actions. The card keeps no state of its
 * own: actions go out through the callbacks or run as coroutines on the given scope with the given
 * api.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.vellenex.app.core.ui.FsButtonGold
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.address.maskPhone
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * serverOrders is keyed by order id, and refundRequests is searched in list order, so the first
 * matching request wins. The journey parameter is a snapshot and may be older than
 * JourneyStore.state.
 */
@Composable
fun MeOrderCard(
    o: SubOrder,
    journey: JourneyState,
    realDevices: List<DeviceRecord>,
    serverOrders: Map<String, OrderDto>,
    offlineHint: Boolean,
    refundRequests: List<RefundRequestDto>,
    toast: (String) -> Unit,
    scope: CoroutineScope,
    api: VellenexApi,
    onOpenSupport: () -> Unit,
    onRetryServerMirror: (String) -> Unit,
    onSign: (SubOrder) -> Unit,
    onRequestRefund: (RefundTarget, String) -> Unit,
) {
    CardV2 {
        Column(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text(o.title, Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
            }
            Text("收款主体：" + o.seller, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)

            // orderRecord is the fallback source of the ship-to address when the sub-order has
            // none, and it supplies the family-purchase recipient name.
            val orderRecord = journey.orders.firstOrNull { it.id == o.orderId }
            val shipTo = o.shipTo ?: orderRecord?.shipTo
            // The address line appears only when a receiver name is present. The proxy-collector
            // suffix is added only when proxyName is non-blank.
            if (shipTo != null && shipTo.receiver.isNotBlank()) {
                Text(
                    "收货：" + shipTo.receiver + " " + maskPhone(shipTo.phone) + " · " + shipTo.region + " " + shipTo.detail +
                        (if (shipTo.proxyName.isNotBlank()) " · " + shipTo.proxyName + "（" + shipTo.proxyRelation + "）代收" else ""),
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs
                )
            }
            if (orderRecord != null && !orderRecord.recipientName.isNullOrBlank()) {
                Text("家庭代购 · 使用人 " + orderRecord.recipientName + " · 付款人本人 · 售后归付款人", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
            }

            Text(fen2yuan(o.amountFen), color = FsTheme.colors.brand, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))

            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs), verticalAlignment = Alignment.Top) {
                payMap[o.paymentStatus]?.let { (t, tone) -> FsStatusChip("支付：" + t, tone) }
                fulfillMap[o.fulfillmentStatus]?.let { (t, tone) -> FsStatusChip("服务：" + t, tone) }
                refundMap[o.refundStatus]?.let { (t, tone) -> FsStatusChip("退款：" + t, tone) }
            }

            // A null orderId becomes blank, and every branch that needs an order id (pay/cancel,
            // server lookup, retry) checks for blank first.
            val oid = o.orderId ?: ""
            if (o.paymentStatus == PaymentStatus.Unpaid) {
                Text("下单后 30 分钟内完成支付，超时自动取消；取消不会产生扣款与服务。", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
            }
            // At click time the continue-payment action reads the order again from
            // JourneyStore.state instead of using the journey snapshot, so an order cancelled or
            // removed since this frame shows the expired toast instead of confirming stale data.
            // hasBound is true if any device is in BOUND state.
            if (o.paymentStatus == PaymentStatus.Unpaid && oid.isNotBlank()) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    FsButtonGhost("取消订单", onClick = { JourneyStore.cancelOrder(oid); toast("订单已取消，不会产生扣款与服务") }, modifier = Modifier.weight(1f))
                    FsButtonPrimary("继续支付", onClick = {
                        val current = JourneyStore.state.value.orders.firstOrNull { it.id == oid }
                        if (current == null) { toast("订单已失效，请重新下单"); return@FsButtonPrimary }
                        val hasBound = realDevices.any { it.state == BindState.BOUND }
                        scope.launch { confirmOrder(current, api, hasBound, toast) }
                    }, modifier = Modifier.weight(1f))
                }
            }

            // kind is a comma-separated list, and each entry is trimmed, so "service, product"
            // still matches product. A null kind becomes a single empty entry, which matches
            // nothing.
            val kindSet = (o.kind ?: "").split(",").map { it.trim() }
            if (kindSet.any { it == "product" }) {
                // A device matches only if its model is non-blank and the title contains either
                // the model or the device name. A device with a blank model never matches, even
                // when its name is in the title. The first match in list order wins.
                val device = realDevices.firstOrNull { d -> val m = d.model ?: ""; m.isNotBlank() && (o.title.contains(m) || o.title.contains(d.name)) }
                Text("硬件服务项 · 序列号：" + (device?.serialNo?.takeIf { it.isNotBlank() } ?: "设备绑定后回填"), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                // boundSince is turned into a Date with Date.from and printed as yyyy-MM-dd by
                // SimpleDateFormat, which uses the default time zone.
                device?.boundSince?.let { d -> Text("首次绑定：" + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date.from(d)) + "（激活以绑定时间为准）", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
                Text("保修与激活异常按售后政策矩阵与订单条款核定；本页不展示推算的保修截止日。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                FsButtonGhost("查看保修与售后", onClick = onOpenSupport, modifier = Modifier.fillMaxWidth())
            }

            // The server sub-order is the first one whose seller equals this card's seller, so two
            // sub-orders from one seller would both resolve to the first.
            val dto = if (oid.isBlank()) null else serverOrders[oid]
            val sub = dto?.subOrders?.firstOrNull { it.seller == o.seller }
            if (sub != null) {
                // Unknown server status strings are shown with their raw value, or with a
                // placeholder when blank, instead of being hidden.
                val fLabel = when (sub.fulfillmentStatus) {
                    "pending" -> "待处理"
                    "shipped" -> "已发货"
                    "delivered" -> "已送达"
                    "activated" -> "已激活"
                    else -> "状态待确认（原始值：" + sub.fulfillmentStatus.ifBlank { "未提供" } + "）"
                }
                val rLabel = when (sub.refundStatus) {
                    "none" -> ""
                    "partial" -> " · 部分退款 " + fen2yuan(sub.refundedFen)
                    "refunded" -> " · 已全额退款"
                    else -> " · 退款状态待确认（原始值：" + sub.refundStatus.ifBlank { "未提供" } + "）"
                }
                Text("系统进度：" + fLabel + rLabel, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                // This line covers the case where the order was signed on the device but the
                // server still reports shipped.
                if (o.signedAt.isNotBlank() && sub.fulfillmentStatus == "shipped") Text("本机已签收（" + o.signedAt + "），机构侧尚未同步签收状态；依赖任务已按签收解锁，售后以机构回执为准。", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
                val pending = refundRequests.firstOrNull { it.subOrderId == sub.subOrderId && it.status == "pending" }
                // last is simply the first request in list order for this sub-order, whatever its
                // status.
                val last = refundRequests.firstOrNull { it.subOrderId == sub.subOrderId }
                // Remaining refundable amount in fen. For example, amountFen 19900 with
                // refundedFen 5000 gives 14900.
                val refundable = sub.amountFen - sub.refundedFen
                // The branches are checked in order: a pending request shows a withdraw link,
                // otherwise a rejected request shows its note, otherwise the refund button appears
                // only when money remains and the server refund status is none or partial.
                if (pending != null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs), verticalAlignment = Alignment.CenterVertically) {
                        FsStatusChip("退款申请：待处理", FsTone.Gold)
                        Text("撤回", Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).clickable { scope.launch { cancelRefund(api, pending, o, toast) } }.padding(horizontal = 8.dp, vertical = 2.dp), color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                    }
                } else if (last?.status == "rejected") {
                    Text("退款申请：已驳回 · " + (last.decisionNote ?: "请联系客服"), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                } else if (refundable > 0 && (sub.refundStatus == "none" || sub.refundStatus == "partial")) {
                    // The amount is shown in yuan with two decimals, so 14900 becomes "149.00".
                    // String.format uses the default locale, so the decimal separator can vary.
                    FsButtonGhost("申请退款", onClick = {
                        onRequestRefund(RefundTarget(o.title, oid, o.id, sub.subOrderId, refundable), (refundable / 100.0).let { String.format("%.2f", it) })
                    }, modifier = Modifier.fillMaxWidth())
                }
            } else {
                // The offline note depends only on the flag passed in. The retry button is shown
                // only for a paid, unrefunded order that has an id.
                if (offlineHint) Text("系统暂无该订单记录（离线支付时不会上账）", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                if (o.paymentStatus == PaymentStatus.Paid && o.refundStatus == RefundStatus.None && oid.isNotBlank()) {
                    FsButtonGhost("重试上账（上账后可申请退款）", onClick = { onRetryServerMirror(o.orderId ?: ""); toast("已尝试上账到系统；联网成功后可在本卡申请退款，仍失败请提交客服工单") }, modifier = Modifier.fillMaxWidth())
                }
            }

            // The after-sales link is shown for every card, whatever the order's status.
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.chip)).clickable { onOpenSupport() }.padding(vertical = 4.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                Text("对这笔订单申请售后", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                Icon(Icons.Default.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand.copy(alpha = 0.4f))
            }

            // The timeline appears for shipped, delivered and activated orders. The sign button
            // below appears only while the order is shipped, and it passes the whole sub-order to
            // onSign.
            if (o.fulfillmentStatus == FulfillmentStatus.Shipped || o.fulfillmentStatus == FulfillmentStatus.Delivered || o.fulfillmentStatus == FulfillmentStatus.Activated) {
                Spacer(Modifier.height(8.dp))
                ShipmentTimeline(o.fulfillmentStatus, o.signedAt, o.signedByName)
            }
            if (o.fulfillmentStatus == FulfillmentStatus.Shipped) {
                Spacer(Modifier.height(8.dp))
                FsButtonGold("确认收货 · 解锁依赖任务", onClick = { onSign(o) }, icon = {
                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp))
                })
            }
            // When signedByName is blank, the signer shows the self placeholder.
            if (o.signedAt.isNotBlank()) Text("已签收：" + o.signedAt + " · " + o.signedByName.ifBlank { "本人" }, color = FsTheme.colors.brand, style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 2.dp))
        }
    }
}
