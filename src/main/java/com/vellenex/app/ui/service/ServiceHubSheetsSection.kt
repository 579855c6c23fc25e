/*
 * Two bottom sheets for a service hub: one lists the products of one category, the other shows a
 * single product's details with booking and consult actions. The catalog sheet only reports the
 * tapped item through onSelect, so the caller decides what to open next. The detail sheet closes
 * itself before it requests a route through onNavigate. Both sheets pass open = true, so the
 * caller hides them by leaving them out of composition.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary

/** 层2 → 按五类方法筛出的商品列表。 */
@Composable fun ServiceHubCatalogSheet(category: String, onClose: () -> Unit, onSelect: (ServiceProductItem) -> Unit) {
  // The label comes from the first pair whose first equals category; if none matches, the title
  // shows the raw category string instead.
  val w = WUFA_ORDER.firstOrNull { it.first == category }
  // Exact string match: three matching products give a title ending "· 3 项", and no match gives
  // zero rows with only the footer text.
  val items = SERVICE_PRODUCTS.filter { it.wufa == category }
  FsBottomSheet(open = true, onDismiss = onClose, title = "五类方法 · ${w?.second ?: category} · ${items.size} 项") {
    // Each row is clipped before clickable so the press ripple keeps the chip's rounded corners,
    // and padding comes after clickable so the padded area is tappable too.
    items.forEach { s ->
      Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.chip)).clickable { onSelect(s) }.padding(vertical = FsTheme.space.sm),
        verticalAlignment = Alignment.Top) {
        // Weight 1f lets the text take the leftover width, which keeps the 16dp arrow on the right
        // edge.
        Column(Modifier.weight(1f)) {
          Text(s.name, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
          Text("${s.seller} · ${s.priceNote} · 启动：${s.startCondition}", color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 2.dp))
          Text(s.note, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(16.dp), tint = FsTheme.colors.inkA(0.25f))
      }
    }
    Text("点击服务查看提供方、价格说明、启动条件与退款规则；套餐引用关系在详情内按上下文展示。",
      color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
  }
}

/** 商品详情——seller/启动条件/服务说明 + 去预约/咨询 CTA。 */
@Composable fun ServiceHubProductDetailSheet(product: ServiceProductItem, onClose: () -> Unit, onNavigate: (String) -> Unit) {
  FsBottomSheet(open = true, onDismiss = onClose, title = product.name) {
    Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
      // key-value 块
      Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.cardAlt).padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Rows are drawn in this fixed order, with labels in a 64dp column and values wrapping in
        // the remaining width.
        listOf("提供方" to product.seller, "价格说明" to product.priceNote,
               "启动条件" to product.startCondition, "服务说明" to product.note).forEach { (k, v) ->
          Row(verticalAlignment = Alignment.Top) {
            Text(k, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.width(64.dp))
            Text(v, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
          }
        }
      }
      Text("服务开始条件、暂停与退款规则以购买时披露为准；本页只做说明，不替代专业判断。",
        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
      Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
        FsButtonPrimary("去预约", {
          // 把 bookingCat 预填进预约分类，再跳转预约页
          BookingPrefill.offer(product.bookingCat)
          // The bookingCat offer must run before this line, so it is made before the route
          // changes.
          onClose(); onNavigate("app/booking")
        }, modifier = Modifier.weight(1f))
        // Consult goes straight to support and offers no prefill.
        FsButtonGhost("咨询", { onClose(); onNavigate("app/support") }, modifier = Modifier.weight(1f))
      }
    }
  }
}
