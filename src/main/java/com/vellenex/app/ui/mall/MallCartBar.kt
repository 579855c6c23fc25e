/*
 * Four bottom sheets for the mall purchase flow. The cart sheet lists shopping-bag lines and leads
 * to checkout, and BuyNowSheet picks a quantity for one product. MerchCashierSheet confirms an
 * order without charging, and OrderSubmittedSheet ends the flow and can jump to the order list.
 * Only the cart sheet writes to FsStore, for quantity changes and removals. It reads catalog
 * visuals from CatalogStore, while the caller supplies the cart list, the notice and every
 * callback. Checkout, payment confirmation and navigation are all handed back to callbacks, so the
 * caller decides which sheet appears when. All amounts are integer fen times quantity, shown
 * through fen2yuan.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.catalog.CatalogStore
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.ui.me.MeOrderFocus

/** 购物袋 sheet：逐行展示商品、数量与小计，底部合计与结算。 */
@Composable
fun MallCartSheet(
    open: Boolean,
    cart: List<CartItem>,
    notice: String?,
    onClose: () -> Unit,
    onCheckout: () -> Unit,
    onOpenDrugstore: () -> Unit,
) {
    // The grand total sums priceFen times qty over the list as passed in, e.g. 1200×2 plus 500×1
    // gives 2900. It is computed before the forbidden-item sweep below, so it still counts any
    // swept items until the caller passes a new list.
    val cartTotal = cart.sumOf { it.priceFen * it.qty }
    // sheet 打开时剔除不允许进购物袋的商品（药品/饮片）
    LaunchedEffect(open) {
        if (open) {
            // Removal goes through FsStore by item key. The cart parameter here does not change by
            // itself, so rows only disappear once the caller recomposes with the updated list.
            cart.filter { FsStore.isMallCartForbidden(it.productId, it.name) }.forEach { FsStore.removeFromCart(it.key) }
        }
    }
    // The title counts units, not lines: two lines with qty 2 and 1 show 3.
    FsBottomSheet(open = open, onClose = onClose, title = "购物袋（${cart.sumOf { it.qty }}）") {
        if (cart.isEmpty()) {
            FsEmptyState("购物袋是空的", "普通商品可单独选购，加入购物袋后在这里结算；药品/饮片不进购物袋，请走医药专区。") {
                FsButtonGhost(text = "继续逛商城", onClick = onClose)
            }
        } else {
            cart.forEach { item ->
                val product = CatalogStore.mallProductsOrFallback.firstOrNull { it.id == item.productId }
                val v = product?.let { productVisual(it) }
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Box(
                        Modifier.size(44.dp).clip(RoundedCornerShape(12.dp))
                            .background(v?.tint ?: FsTheme.colors.brandSoft),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            v?.icon ?: Icons.Default.ShoppingCart, null,
                            Modifier.size(20.dp), tint = (v?.fg ?: FsTheme.colors.brand).copy(alpha = 0.55f),
                        )
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            item.name, maxLines = 2, overflow = TextOverflow.Ellipsis,
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.ink,
                        )
                        Text(
                            item.seller, maxLines = 1, overflow = TextOverflow.Ellipsis,
                            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                        )
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Both buttons write qty ± 1 straight to FsStore, using the qty
                            // captured at this composition. Any lower or upper limit is left to
                            // QtyStepper and FsStore.
                            QtyStepper(
                                count = item.qty,
                                onMinus = { FsStore.setCartQty(item.key, item.qty - 1) },
                                onPlus = { FsStore.setCartQty(item.key, item.qty + 1) },
                            )
                            Text(
                                "移除",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                                modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip))
                                    .clickable { FsStore.removeFromCart(item.key) }
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                            )
                        }
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // Line subtotal: priceFen 1999 with qty 3 shows fen2yuan(5997).
                        Text(
                            fen2yuan(item.priceFen * item.qty), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.brandDark,
                        )
                        Text("小计", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // One figure is shown for the whole cart even though the label mentions splitting by
            // receiving party; no per-seller split is computed here.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "合计（按商品收款主体拆分）", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
                    modifier = Modifier.weight(1f),
                )
                Text(
                    fen2yuan(cartTotal),
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.brandDark,
                )
            }
            Spacer(Modifier.height(FsTheme.space.sm))
            if (notice != null) {
                // 有待复核提示时禁止下单
                FsNoticeBar("$notice。未受影响的记录与任务继续按原条件运行；复核解除后可再次下单。", FsTone.Gold)
            }
            // A non-null notice both swaps the label and disables the button, so onCheckout can
            // only fire while notice is null.
            FsButtonPrimary(
                text = if (notice != null) "资料更新待复核，暂不可下单" else "确认订单",
                onClick = onCheckout,
                enabled = notice == null,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            FsButtonGhost(
                text = "处方药请走药品专区",
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    onClose()
                    onOpenDrugstore()
                },
            )
        }
    }
}

/** 收银台：未开通在线支付，仅确认下单，不扣款。 */
@Composable
fun MerchCashierSheet(
    order: JourneyOrder,
    onCancel: () -> Unit,
    onPay: () -> Unit,
) {
    // Composed with open fixed to true, so the caller shows or hides it by composing it or not.
    // Dismissing the sheet routes to onCancel.
    FsBottomSheet(open = true, onClose = onCancel, title = "确认订单") {
        // 订单内容按收款主体分组展示
        val bySeller = order.lines.groupBy { it.seller }
        bySeller.forEach { (seller, lines) ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(seller, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                    // The count is the number of lines for this seller, not the sum of their
                    // quantities.
                    Text("${lines.size} 件商品 · 独立服务项", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
                Text(
                    fen2yuan(lines.sumOf { it.priceFen * it.quantity }),
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "订单总额", style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.65f),
                modifier = Modifier.weight(1f),
            )
            Text(
                fen2yuan(order.totalFen), style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.Bold),
                color = FsTheme.colors.brandDark,
            )
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        // 不扣款、不生成支付凭证
        Text(
            "当前暂未开通在线支付：确认后订单以订单记录为准，不会扣款，也不会伪造支付凭证。正式付款方式由客服与您确认。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
        Spacer(Modifier.height(FsTheme.space.md))
        FsButtonPrimary(
            text = "确认下单 ${fen2yuan(order.totalFen)}（不扣款）",
            onClick = onPay,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        FsButtonGhost("取消本单", onClick = onCancel, modifier = Modifier.fillMaxWidth())
    }
}

/** 直接购买：选择数量（1–99）后去结算。 */
@Composable
fun BuyNowSheet(
    product: MallProduct,
    onClose: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    // remember has no key, so the quantity survives recomposition. It starts again at 1 only when
    // the sheet leaves and re-enters composition, not when a different product is passed in.
    var qty by remember { mutableStateOf(1) }
    FsBottomSheet(open = true, onClose = onClose, title = "直接购买") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(product.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                    Text(product.seller, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
                Text(
                    fen2yuan(product.priceFen),
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brand,
                )
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("数量", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Spacer(Modifier.weight(1f))
                // The enabled flag and coerceAtLeast both keep qty at 1 or more; at qty 1 the
                // minus button is disabled.
                QtyStepButton(plus = false, enabled = qty > 1, onClick = { qty = (qty - 1).coerceAtLeast(1) })
                Text(
                    "$qty", style = FsTheme.type.bodySm, color = FsTheme.colors.ink,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(32.dp),
                )
                // Upper bound 99: at 98 one press gives 99, and then the plus button is disabled.
                QtyStepButton(plus = true, enabled = qty < 99, onClick = { qty = (qty + 1).coerceAtMost(99) })
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(FsTheme.colors.hairline))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                Text("合计", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                Spacer(Modifier.weight(1f))
                Text(
                    fen2yuan(product.priceFen * qty),
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.Bold),
                    color = FsTheme.colors.brand,
                )
            }
            FsButtonPrimary(
                text = "去结算",
                modifier = Modifier.fillMaxWidth(),
                onClick = { onConfirm(qty) },
            )
            Text(
                "单品按当前适配结论展示；结算在收银台完成，不强制搭配套餐、不与药品合并支付。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}

/** 订单已提交：查看订单（跳到「我的订单」）或继续逛。 */
@Composable
fun OrderSubmittedSheet(
    paid: JourneyOrder,
    onClose: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    FsBottomSheet(open = true, onClose = onClose, title = "订单已提交") {
        Text(
            "订单号 ${paid.id} · ${paid.lines.size} 件商品",
            style = FsTheme.type.bodySm, color = FsTheme.colors.ink,
        )
        Text(
            "支付渠道暂未开通：本次不扣款、不生成支付凭证；订单已在本机记录并尝试上账云端，未上账时可在「我的订单」重试上账，再申请售后。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            FsButtonGhost(
                text = "查看订单",
                modifier = Modifier.weight(1f),
                onClick = {
                    // 让「我的」页定位到刚提交订单对应的子订单
                    JourneyStore.state.value.subOrders
                        .firstOrNull { it.orderId == paid.id }?.id
                        ?.let { MeOrderFocus.offer(it) }
                    onClose(); onNavigateModule("app/orders")
                },
            )
            FsButtonPrimary(
                text = "继续逛",
                modifier = Modifier.weight(1f),
                onClick = onClose,
            )
        }
    }
}
