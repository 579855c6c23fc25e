/*
 * Shows the current subject's cross-border orders as a tappable list, with customs-progress, fee
 * and after-sales cards for the order whose details were last loaded. A LaunchedEffect keyed on
 * the subject resets all screen state and fetches the list. It may refresh the first order's
 * status and reload the list, then opens the first order. openOrder sets the highlighted ID at
 * once and fetches details in the background into selected. The list card reads orders, loading
 * and errorMsg, and the detail cards render only while selected is non-null.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.core.ui.fsYuan
import com.vellenex.app.data.compliance.ComplianceApi
import com.vellenex.app.data.compliance.ComplianceApi.CrossBorderOrder
import kotlinx.coroutines.launch

/**
 * Each pair is a step title and a hint. A step's index is compared with stepOf's result to decide
 * whether it is done, active or still pending.
 */
private val CROSS_BORDER_STEPS = listOf(
    "支付完成" to "订单已支付",
    "实名申报" to "待推送海关",
    "海关放行" to "以实际结果为准",
    "保税仓出库" to "出库后生成运单",
    "配送中" to "预计 2-3 天"
)

/**
 * Returns the index of the first unfinished step in CROSS_BORDER_STEPS. For "declared" the result
 * is 2, so steps 0 and 1 show as done and "海关放行" is active. For "delivered" the result is 5, so
 * all five steps are done and none is active. Any unknown status falls back to 1, the same as
 * "submitted".
 */
private fun stepOf(status: String): Int = when (status) {
  "submitted" -> 1
  "declared" -> 2
  "released" -> 3
  "shipped" -> 4
  "delivered" -> 5
  else -> 1
}

/**
 * Gives the chip text for the list rows. An unrecognised status is shown as the raw string.
 */
private fun statusLabel(status: String): String = when (status) {
  "submitted" -> "待申报"
  "declared" -> "已申报"
  "released" -> "已放行"
  "shipped" -> "已出库"
  "delivered" -> "已签收"
  else -> status
}

/** A9.2 跨境订单：订单列表 + 税费构成 + 时效进度 + 售后 */
@Composable
fun A92CrossBorderOrderScreen(onBack: () -> Unit) {
  val context = LocalContext.current
  val toast = LocalFsToast.current
  // A change of subject restarts the LaunchedEffect below, which reloads everything for the new
  // subject.
  val subjectId by SubjectSession.currentId.collectAsState()
  val scope = rememberCoroutineScope()
  val orders = remember { mutableStateOf<List<CrossBorderOrder>>(emptyList()) }
  val selected = remember { mutableStateOf<CrossBorderOrder?>(null) }
  // Kept apart from selected so the row highlight and the staleness check in openOrder can change
  // before any details arrive.
  val selectedId = remember { mutableStateOf("") }
  // Starts as true so the first frame shows the loading text rather than the empty-list message.
  val loading = remember { mutableStateOf(true) }
  val errorMsg = remember { mutableStateOf<String?>(null) }
  // The highlight moves to the tapped row at once. The detail cards keep showing the previously
  // loaded order until this fetch succeeds. A response for an order that is no longer highlighted
  // is dropped. A failed fetch shows a short toast and leaves the order list in place.
  fun openOrder(orderId: String) {
    selectedId.value = orderId
    scope.launch {
      ComplianceApi.crossBorderOrder(context, subjectId, orderId).fold(
        onSuccess = { if (selectedId.value == orderId) selected.value = it },
        onFailure = {
          if (selectedId.value == orderId) toast(it.message ?: "订单读取失败")
        }
      )
    }
  }
  // Clearing the selection first means the previous subject's detail cards disappear while the new
  // list loads.
  LaunchedEffect(subjectId) {
    loading.value = true
    errorMsg.value = null
    selected.value = null
    selectedId.value = ""
    val res = ComplianceApi.crossBorderOrders(context, subjectId)
    res.onSuccess {
      orders.value = it
      it.firstOrNull()?.let { first ->
        // A declared order may have moved on: refresh it and reload the list when its status changed.
        val status = if (first.status == "declared") {
          // The refresh result is compared with the old status. A failed refresh becomes null, so
          // it neither reloads the list nor shows an error.
          ComplianceApi.crossBorderRefresh(context, subjectId, first.orderId).getOrNull()
        } else null
        if (status != null && status != first.status) {
          // If this reload fails, the list fetched just above stays on screen.
          ComplianceApi.crossBorderOrders(context, subjectId).onSuccess { orders.value = it }
        }
        // This uses the order ID from the first fetch even when the list was reloaded. The detail
        // fetch runs in the screen's coroutine scope and is not awaited here.
        openOrder(first.orderId)
      }
    }
    // Only a failure of the list fetch sets an error. Refresh and detail failures are handled
    // elsewhere or ignored.
    res.onFailure { errorMsg.value = it.message ?: "订单读取失败" }
    // This is cleared only after the optional refresh and reload have finished. The detail fetch
    // started by openOrder may still be running, so the list can appear before the detail cards
    // do.
    loading.value = false
  }
  FsScaffold(
    title = {
      Text(
        text = "我的跨境订单",
        color = FsTheme.colors.inkA(0.85f),
        style = FsTheme.type.heading.copy(fontWeight = FontWeight.SemiBold)
      )
    },
    subtitle = {
      Text(
        text = "实名清关 · 税费 · 售后",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs
      )
    }
  ) {
    Column(
      modifier = Modifier
        .padding(FsTheme.space.md),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      FsSectionCard(title = "我的跨境订单") {
        // Branch order sets precedence: loading, then error, then empty, then the list. An error
        // from the list fetch hides the list.
        when {
          loading.value -> Text(
            text = "正在读取订单…",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs
          )
          // The fallback only satisfies the type, because this branch already checked that
          // errorMsg is non-null.
          errorMsg.value != null -> Text(
            text = errorMsg.value ?: "",
            color = FsTheme.colors.risk,
            style = FsTheme.type.captionXs
          )
          orders.value.isEmpty() -> Text(
            text = "还没有跨境订单。跨境商品需实名清关，下单后在这里看清关进度。",
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs
          )
          else -> {
            // Each row's highlight comes from selectedId, so it follows a tap at once, even before
            // that order's details load.
            orders.value.forEach { o ->
              val isSel = selectedId.value == o.orderId
              // The outer padding is applied before clip, so the vertical gap sits outside the
              // border. clickable comes before the inner padding, so the whole bordered area,
              // padding included, responds to taps.
              val rowMod = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp)
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .border(
                  width = 1.dp,
                  color = if (isSel) FsTheme.colors.brand else FsTheme.colors.inkA(0.12f),
                  shape = RoundedCornerShape(FsTheme.shape.card)
                )
                .background(if (isSel) FsTheme.colors.brand.copy(alpha = 0.05f) else FsTheme.colors.card)
                .clickable { openOrder(o.orderId) }
                .padding(FsTheme.space.sm)
              Row(
                modifier = rowMod,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
              ) {
                Column(
                  modifier = Modifier.weight(1f),
                  horizontalAlignment = Alignment.Start
                ) {
                  Text(
                    text = o.orderNo,
                    color = FsTheme.colors.inkA(0.85f),
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium)
                  )
                  // Both amounts are in fen and are formatted by fsYuan.
                  Text(
                    text = "含税合计 ${fsYuan(o.totalFen)} · 税 ${fsYuan(o.taxFen)}",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs
                  )
                }
                // Only "submitted" gets the gold tone. Every other status, unknown ones included,
                // is shown in jade.
                FsChip(
                  statusLabel(o.status),
                  tone = if (o.status == "submitted") FsTone.Gold else FsTone.Jade,
                  small = true
                )
              }
            }
          }
        }
      }
      selected.value?.let { o ->
        Spacer(modifier = Modifier.height(FsTheme.space.md))
        FsSectionCard(title = "清关进度") {
          val step = stepOf(o.status)
          // The steps are driven by the loaded order's status, not by the row that is currently
          // highlighted.
          CROSS_BORDER_STEPS.forEachIndexed { i, (t, s) ->
            val done = i < step
            val active = i == step
            Row(
              modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp),
              horizontalArrangement = Arrangement.Start,
              verticalAlignment = Alignment.CenterVertically
            ) {
              // Finished steps show a check mark. The others show their 1-based position.
              Text(
                text = if (done) "✓" else "${i + 1}",
                color = if (done || active) FsTheme.colors.brand else FsTheme.colors.inkA(0.35f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(end = FsTheme.space.sm)
              )
              Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
              ) {
                Text(
                  text = t,
                  color = if (active || done) FsTheme.colors.inkA(0.85f) else FsTheme.colors.inkA(0.4f),
                  style = FsTheme.type.caption.copy(
                    fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal
                  )
                )
                Text(
                  text = s,
                  color = FsTheme.colors.inkA(0.4f),
                  style = FsTheme.type.captionXs
                )
              }
              // At most one step carries the in-progress chip. A delivered order has none.
              if (active) {
                FsChip("进行中", tone = FsTone.Gold, small = true)
              }
            }
          }
        }
        Spacer(modifier = Modifier.height(FsTheme.space.md))
        FsSectionCard(title = "费用与清关") {
          // A blank merchant name is shown as a dash.
          Text(
            text = "经营主体：${o.merchantName.takeIf(String::isNotBlank) ?: "—"}",
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs
          )
          Text(
            text = "商品金额：${fsYuan(o.grossFen)}",
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs
          )
          // The tax and total are shown exactly as returned. This screen does not compute the
          // total from the gross amount and the tax.
          Text(
            text = "税费：${fsYuan(o.taxFen)} · 合计：${fsYuan(o.totalFen)}",
            color = FsTheme.colors.ink,
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold)
          )
          // A null declaration number shows the "not yet declared" text.
          Text(
            text = "申报号：${o.declarationNo ?: "尚未申报"}",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
          )
          Text(
            text = "三单一致：订购人、支付人、收件人均为本人",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
          )
          // The notice line is left out entirely when the notice is blank.
          o.customNotice.takeIf(String::isNotBlank)?.let { notice ->
            Text(
              text = notice,
              color = FsTheme.colors.inkA(0.45f),
              style = FsTheme.type.captionXs
            )
          }
        }
        Spacer(modifier = Modifier.height(FsTheme.space.md))
        FsSectionCard(title = "售后与退货") {
          // An empty warehouse list is replaced by a prompt to contact platform support.
          if (o.returnWarehouses.isEmpty()) {
            Text(
              text = "暂无可退货仓，请联系平台客服。",
              color = FsTheme.colors.inkA(0.65f),
              style = FsTheme.type.captionXs
            )
          } else {
            o.returnWarehouses.forEach { warehouse ->
              Text(
                text = "· $warehouse",
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs
              )
            }
          }
          Spacer(modifier = Modifier.height(FsTheme.space.sm))
          // This policy text is fixed and is the same for every order.
          Text(
            text = "· 已缴税费按海关规则处理，不承诺全额退回；\n· 破损、错发请在签收 48 小时内提交售后并保留外包装。",
            color = FsTheme.colors.inkA(0.55f),
            style = FsTheme.type.captionXs
          )
        }
      }
    }
  }
}
