/*
 * Shows the current subject's server orders and after-sale cases, plus local merch-mall orders
 * still awaiting payment. load() fetches both server lists and runs when the subject id changes,
 * on retry, and after a cancel or pay in the cashier sheet. The pending list is derived from
 * JourneyStore state and drops any local order that a loaded server order already references
 * through externalOrderId. Tapping "继续支付" sets pendingOrder, which opens MerchCashierSheet;
 * clearing it closes the sheet.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.OrderDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.JourneyOrderStatus
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.LocalLocator
import com.vellenex.app.ui.mall.MerchCashierSheet
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Maps a server order status to its label and chip tone; a status not listed here is shown as its
 * raw string with a Neutral tone.
 */
private val ORDER_STATUS =
  mapOf(
    "awaiting_payment" to ("待付款" to FsTone.Gold),
    "paid" to ("已支付" to FsTone.Jade),
    "completed" to ("已完成" to FsTone.Jade),
    "cancelled" to ("已取消" to FsTone.Neutral),
  )

/**
 * Gives only the chip tone for an after-sale status, since the label comes from the case's
 * statusLabel; unlisted statuses get Neutral.
 */
private val AFTER_SALE_STATUS =
  mapOf(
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
 * Converts fen to a yuan label: 1200 gives "¥12" and 1250 gives "¥12.50", so whole amounts drop
 * their decimals.
 */
private fun yuan(fen: Int): String {
  val value = fen / 100.0
  // Locale.CHINA makes the decimal separator a dot whatever the device locale is.
  val str = if (value == kotlin.math.floor(value)) value.toLong().toString() else "%.2f".format(Locale.CHINA, value)
  return "¥$str"
}

@Composable
fun OrdersScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
  val subjectId by SubjectSession.currentId.collectAsState()
  val scope = rememberCoroutineScope()
  var orders by remember { mutableStateOf<List<OrderDto>>(emptyList()) }
  var cases by remember { mutableStateOf<List<AfterSaleCaseDto>>(emptyList()) }
  // Only "orders" selects the orders branch; any other value renders the after-sale branch.
  var tab by remember { mutableStateOf("orders") } // orders | after
  var loading by remember { mutableStateOf(true) }
  var error by remember { mutableStateOf<String?>(null) }
  val journeyOrders by JourneyStore.state.collectAsState()
  // Keyed on the server orders as well, so once load() returns an order whose externalOrderId
  // equals a local id, that local order leaves the pending card.
  val pending =
    remember(journeyOrders.orders, subjectId, orders) {
      journeyOrders.orders.filter {
        it.subjectId == subjectId &&
          it.packageId == "merch-mall" &&
          it.status == JourneyOrderStatus.AwaitingPayment &&
          orders.none { o -> o.externalOrderId == it.id }
      }
    }
  var pendingOrder by remember { mutableStateOf<JourneyOrder?>(null) }
  val toast = LocalFsToast.current
  val locator = LocalLocator.current

  // Loads server orders and after-sale cases for the current subject.
  suspend fun load() {
    loading = true
    error = null
    // The two requests run one after the other. If either throws, neither list changes, the
    // previous data stays visible and error takes the message or a fallback text.
    runCatching {
      val page = ApiClient.unwrap(ApiClient.api.serverOrders(subjectId))
      val tickets = ApiClient.unwrap(ApiClient.api.afterSales(subjectId))
      page.items to tickets.items
    }.onSuccess { (loadedOrders, loadedCases) ->
      orders = loadedOrders
      cases = loadedCases
    }.onFailure { error = it.message ?: "订单暂不可用" }
    // Reached on success and on failure, because runCatching absorbs the exception.
    loading = false
  }

  // Keyed on subjectId, so a subject switch reloads. The old lists stay until the new ones arrive.
  LaunchedEffect(subjectId) {
    load()
  }

  FsScaffold(
    title = "我的订单",
    onBack = onBack,
    loading = loading && orders.isEmpty() && cases.isEmpty(),
    error = error,
    onRetry = {
      scope.launch {
        load()
      }
    },
  ) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
      FsChip("订单 ${orders.size}", tone = if (tab == "orders") FsTone.Jade else FsTone.Neutral, onClick = { tab = "orders" })
      FsChip("售后 ${cases.size}", tone = if (tab == "after") FsTone.Jade else FsTone.Neutral, onClick = { tab = "after" })
      FsChip("售后与工单 ›", tone = FsTone.Neutral, onClick = { onNavigate("app/support") })
      FsChip("购物袋", tone = FsTone.Neutral, onClick = { onNavigate("app/cart") })
    }

    // Pending payments appear only on the orders tab, above the server orders, even when that list
    // is empty.
    if (tab == "orders" && pending.isNotEmpty()) {
      FsSectionCard("待支付订单") {
        pending.forEach { order ->
          Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
          ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
              // When the order has no lines, the package name is used as the title.
              val title = order.lines.firstOrNull()?.name ?: order.packageName
              Text(title, style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.7f))
              Text("${order.id} · ${yuan(order.totalFen)}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f))
            }
            FsChip("继续支付", tone = FsTone.Jade, onClick = { pendingOrder = order }, small = true)
          }
        }
        Text(
          "支付未完成前订单已保留；取消后才从列表移除。",
          style = FsTheme.type.captionXs,
          color = FsTheme.colors.inkA(0.45f),
        )
      }
    }
    if (tab == "orders") {
      if (orders.isEmpty()) {
        FsSectionCard("还没有订单") {
          Text("从商城或方案 · 选购套餐里选择补给或疗程；下单后会在这里看到配送与售后。", style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.6f))
          FsButtonGhost("去商城", { onNavigate("app/mall") })
        }
      } else {
        orders.forEach { order ->
          val status = ORDER_STATUS[order.status] ?: (order.status to FsTone.Neutral)
          val title = order.lines.firstOrNull()?.name ?: order.orderId
          FsSectionCard(
            title = title,
            meta = { FsChip(status.first, tone = status.second, small = true) },
            onClick = { onNavigate(R.orderDetailRoute(order.orderId)) },
          ) {
            Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
              Text(order.orderId, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f))
              Text(yuan(order.totalFen), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.85f))
            }
            // At most three line items are listed; the detail route shows the rest.
            order.lines.take(3).forEach {
              Text("${it.name} ×${it.quantity}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f))
            }
            if (order.pathwayId.isNotBlank()) {
              // Uses the disease name from the catalog when diseaseId resolves; otherwise it falls
              // back to the pathway id.
              val d = TcmCatalog.diseasesById[order.diseaseId]
              FsChip(
                "方案归属 · ${d?.name ?: order.pathwayId}",
                tone = FsTone.Jade,
                onClick = { onNavigate("app/chronic") },
                small = true,
              )
            }
            if (order.subOrders.isNotEmpty()) {
              Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                order.subOrders.forEach { sub ->
                  FsChip("${sub.seller} · ${sub.fulfillmentStatus}", tone = FsTone.Neutral, small = true)
                }
              }
            }
            // The after-sale shortcut appears only for the exact status "paid", not for
            // "completed".
            if (order.status == "paid") {
              FsChip("申请售后 ›", tone = FsTone.Jade, onClick = { onNavigate("app/support") }, small = true)
            }
          }
        }
      }
    } else {
      if (cases.isEmpty()) {
        FsSectionCard("暂无售后") {
          Text("售后申请会关联订单、证据与处理状态；用药不适请走用药安全上报。", style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.6f))
          FsButtonGhost("售后与工单", { onNavigate("app/support") })
        }
      } else {
        cases.forEach { item ->
          FsSectionCard(
            title = item.typeLabel,
            meta = { FsChip(item.statusLabel, tone = AFTER_SALE_STATUS[item.status] ?: FsTone.Neutral, small = true) },
            onClick = { onNavigate(R.afterSaleDetailRoute(item.caseId)) },
          ) {
            Text(item.reason, style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.65f))
            Text("${item.caseId} · ${yuan(item.requestedFen)}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.4f))
            // Only the tracking number is checked, so a null carrier would print as "null".
            if (item.returnTrackingNo != null) {
              Text("退货物流：${item.returnCarrier} · ${item.returnTrackingNo}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
            if (item.decisionNote != null) {
              Text("处理说明：${item.decisionNote}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
          }
        }
      }
    }
  }

  // The sheet stays composed while pendingOrder is non-null. Both callbacks clear it first, so the
  // sheet closes before any async work starts.
  pendingOrder?.let { order ->
    MerchCashierSheet(
      order = order,
      onCancel = {
        JourneyStore.cancelOrder(order.id)
        pendingOrder = null
        scope.launch {
          // Cancelling updates JourneyStore, so the pending card updates through its flow; this
          // reload refreshes the server lists and counts.
          load()
        }
      },
      onPay = {
        pendingOrder = null
        scope.launch {
          // Set to true only after pay() returns without throwing. A later failure in attach,
          // refresh or load therefore leaves the local order in place instead of cancelling an
          // order that was charged.
          var charged = false
          runCatching {
            val paid = com.vellenex.app.ui.mall.MerchOrderService.pay(locator, order.id)
            charged = true
            val summary = paid.serverOrder
            // The server summary is attached only when pay() returns one; the pending filter hides
            // the order once the reload shows it server-side.
            if (summary != null) JourneyStore.attachServerOrder(order.id, summary)
            com.vellenex.app.ui.mall.MerchOrderService.refreshActiveOrderState()
            load()
            toast("下单成功 · 订单号 ${summary?.orderId ?: order.id}")
          }.onFailure {
            // A failure before the charge cancels the local order, which removes it from the
            // pending card.
            if (!charged) JourneyStore.cancelOrder(order.id)
            toast("下单未完成 · ⚠ ${it.message ?: "订单暂不可用"}")
          }
        }
      },
    )
  }
}
