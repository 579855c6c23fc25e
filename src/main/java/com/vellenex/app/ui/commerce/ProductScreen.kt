/*
 * Renders the detail page for one productId. It finds the product in the catalog, lets the user
 * pick a SKU and a quantity, shows a fit status and profile cards, and offers both add-to-bag and
 * buy-now. Buy-now reads the session's default address, asks JourneyStore for a merch order and
 * stores the result in the local `order` state. A non-null `order` makes the cashier sheet appear.
 * Paying hands the order to ProductScreenPurchase.mirrorAndNotify in a coroutine, and cancelling
 * calls JourneyStore.cancelOrder. All prices stay in fen and are converted to text only through
 * priceText.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.address.toShipTo
import com.vellenex.app.data.catalog.CatalogStore
import com.vellenex.app.data.content.ProductProfileRegistry
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.MockProductTheory
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.ui.mall.FitState
import com.vellenex.app.ui.mall.MerchCashierSheet
import com.vellenex.app.ui.mall.ProductVisualHeader
import com.vellenex.app.ui.mall.conditionIdOf
import com.vellenex.app.ui.mall.fitInfoOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** 分转「¥元.分」展示文本。 */
private fun priceText(fen: Int): String = "¥${fen / 100}.${(fen % 100).toString().padStart(2, '0')}"

/**
 * The callbacks are navigation hooks. onOpenAddresses runs when buy-now finds no address, and
 * onOpenOrders is passed on to the purchase step after payment.
 */
@Composable
fun ProductScreen(
    productId: String,
    onBack: () -> Unit,
    onOpenCart: () -> Unit,
    onOpenAddresses: () -> Unit,  // 立即购买前的地址选择入口
    onOpenOrders: () -> Unit,
) {
    val toast = LocalFsToast.current
    val loc = LocalLocator.current
    val scope = rememberCoroutineScope()

    val sessionId by SubjectSession.currentId.collectAsState()
    // The initial value comes from the current snapshot, so the first frame shows the real bag
    // count before the flow emits.
    val cart by FsStore.state.map { it.cart }.collectAsState(initial = FsStore.snapshot.cart)
    val jState by JourneyStore.state.collectAsState()

    // 刚在底栏下的本单；非 null 即拉起收银台
    var order by remember { mutableStateOf<JourneyOrder?>(null) }
    // Keyed on productId, so opening another product resets the quantity to 1.
    var qty by remember(productId) { mutableStateOf(1) }
    val products = CatalogStore.snapshot.products
    // `products` only serves as a remember key. The search itself runs over
    // mallProductsOrFallback, and a miss yields null, which leads to the empty state below.
    val product = remember(productId, products) {
        CatalogStore.mallProductsOrFallback.firstOrNull { it.id == productId }
    }
    // The pathwayId comes from the current subject's first case, falling back to its first
    // instance; if neither exists, conditionIdOf receives null. It is recomputed whenever the
    // journey state or the session id changes.
    val conditionId = remember(jState, sessionId) {
        conditionIdOf(
            jState.cases.firstOrNull { it.subjectId == sessionId }?.pathwayId
                ?: jState.instances.firstOrNull { it.subjectId == sessionId }?.pathwayId,
        )
    }
    val info = remember(product, conditionId) {
        // A null product counts as non-demo here, because `product?.demo == true` is false for
        // null.
        fitInfoOf(MockProductTheory.theoryOf(productId), conditionId, product?.demo == true)
    }
    // A null profile switches the body to the placeholder card near the end of the page.
    val profile = remember(productId) { ProductProfileRegistry.of(productId) }

    val skus = product?.skus ?: emptyList()
    // The first SKU marked isDefault is chosen, else the first SKU, else an empty id when the
    // product has no SKUs. Keying on productId and skus resets the choice whenever the product or
    // its SKU list changes.
    var selectedSkuId by remember(productId, skus) { mutableStateOf(skus.firstOrNull { it.isDefault }?.id ?: skus.firstOrNull()?.id ?: "") }
    val sku = remember(skus, selectedSkuId) { skus.firstOrNull { it.id == selectedSkuId } }
    // Example: a SKU priced 1990 gives 1990; a SKU priced 0 or null falls back to the product's
    // priceFen; if there is also no product, the price is 0.
    val unitFen = sku?.priceFen?.takeIf { it > 0 } ?: product?.priceFen ?: 0  // SKU 价优先；0=沿用 SPU 价
    // Only the exact status "out_of_stock" disables buying; a missing SKU counts as in stock.
    val outOfStock = sku?.stockStatus == "out_of_stock"

    // The sheet sits before the null-product check, but `order` is only ever set by buy-now, which
    // exists only for a non-null product. onPay clears `order` first, so the sheet closes before
    // the coroutine runs.
    order?.let { o ->
        MerchCashierSheet(
            order = o,
            onCancel = {
                JourneyStore.cancelOrder(o.id)
                order = null
                toast("已取消本单")
            },
            onPay = {
                order = null  // 关收银台
                scope.launch { ProductScreenPurchase.mirrorAndNotify(loc, o, toast, onOpenOrders) }
            },
        )
    }

    // The early return lets the code after it treat product as non-null, which addToCart and the
    // page body rely on.
    if (product == null) {
        FsScaffold(title = "商品详情", onBack = onBack) {
            FsEmptyState("商品不存在或已下架", "回发现页看看其他可选商品。", {
                FsButtonGhost("返回", onBack)
            })
        }
        return
    }

    // Captures the current qty, sku and unitFen at the moment of the click. When there is no SKU,
    // the SKU id and spec are sent as empty strings. The false branch's toast tells the user that
    // drugs and decoction pieces must go through the pharmacy section.
    fun addToCart(): Boolean {
        val ok = FsStore.addToCart(
            CartItem(product.id, product.name, unitFen, product.seller, qty, sku?.id ?: "", sku?.spec ?: ""),
        )
        val spec = sku?.spec?.takeIf { it.isNotBlank() }?.let { "（$it）" } ?: ""
        toast(if (ok) "已加入购物袋：${product.name}$spec × $qty" else "药品与饮片不进购物袋，请走医药专区")
        return ok
    }

    FsScaffold(
        title = product.name,
        onBack = onBack,
        actions = {
            val n = cart.sumOf { it.qty }
            FsChip(label = "购物袋（$n）", tone = FsTone.Jade, onClick = onOpenCart, strong = true)
        },
        bottomBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = FsTheme.space.pageH, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Disabled while out of stock. The Boolean returned by addToCart is not used here.
                FsButtonGhost(
                    if (outOfStock) "暂时缺货" else "加入购物袋",
                    { addToCart() },
                    Modifier.weight(1f),
                    !outOfStock,
                )
                // The label price is qty × unitFen. For example, 99 × 1990 = 197010 fen, shown as
                // ¥1970.10.
                FsButtonPrimary(
                    if (outOfStock) "暂时缺货" else "立即购买 · ${priceText(qty * unitFen)}",
                    {
                        val address = AddressBookStore.checkoutDefaultAddress(sessionId, sessionId)
                        // Without an address, no order is created; the user is sent to the address
                        // screen instead.
                        if (address == null) {
                            toast("请先添加收货地址，再购买")
                            onOpenAddresses()
                        } else {
                            // The line id is the SKU id when it is non-blank, else the product id.
                            // The name gets the spec appended in full-width parentheses only when
                            // the spec is non-blank.
                            val newOrder = JourneyStore.createMerchOrder(
                                sessionId,
                                listOf(
                                    CheckoutLine(
                                        sku?.id?.takeIf { it.isNotBlank() } ?: product.id,
                                        product.name + (sku?.spec?.takeIf { it.isNotBlank() }?.let { "（$it）" } ?: ""),
                                        "product",
                                        product.seller,
                                        unitFen,
                                        qty,
                                        true,
                                    ),
                                ),
                                shipTo = address.toShipTo(),
                            )
                            // A non-null order is stored in `order`, which opens the cashier sheet
                            // above.
                            if (newOrder == null) {
                                toast("下单失败，请稍后重试")
                            } else order = newOrder
                        }
                    },
                    !outOfStock,
                    Modifier.weight(1f),
                )
            }
        },
    ) {
        ProductVisualHeader(product, info, false)
        Text(product.name, color = FsTheme.colors.ink, style = FsTheme.type.headingSm)
        Text("${product.seller} · ${product.tag}", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.captionXs)
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                priceText(unitFen),
                color = FsTheme.colors.brand,
                style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.Bold),
            )
            Text(
                " / 件",
                modifier = Modifier.padding(bottom = 2.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // 单规格直接展示规格文字；多规格给出选择行
        if (skus.size == 1 && skus.first().spec.isNotBlank()) {
            Text("规格：${skus.first().spec}", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
        }
        // Tapping a chip changes selectedSkuId, which recomputes sku, unitFen and outOfStock, so
        // the price, the buttons and the highlighted chip all update. A single SKU with a blank
        // spec shows neither the spec line nor the chips.
        if (skus.size > 1) {
            Text("选择规格", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.caption)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(skus) { s ->
                    FsChip(
                        label = s.spec,
                        tone = if (s.id == selectedSkuId) FsTone.Jade else FsTone.Neutral,
                        onClick = { selectedSkuId = s.id },
                        strong = true,
                    )
                }
            }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("数量", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.caption)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Quantity is kept between 1 and 99; taps past either end are ignored.
                FsChip(label = "－", tone = FsTone.Neutral, onClick = { if (qty > 1) qty-- }, strong = true)
                Text("$qty", color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                FsChip(label = "＋", tone = FsTone.Neutral, onClick = { if (qty < 99) qty++ }, strong = true)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each of the four FitState values gets its own label, but the tone only distinguishes
            // Eligible and Blocked; NeedsReview and Unknown both use Gold.
            FsChip(
                label = when (info.state) {
                    FitState.Eligible -> "适配通过"
                    FitState.Blocked -> "不适用"
                    FitState.NeedsReview -> "待复核"
                    FitState.Unknown -> "未评估"
                },
                tone = when (info.state) {
                    FitState.Eligible -> FsTone.Jade
                    FitState.Blocked -> FsTone.Risk
                    else -> FsTone.Gold
                },
                strong = true,
            )
            if (product.demo) {
                FsChip(label = "示例商品", tone = FsTone.Gold, strong = true)
            }
        }
        // The reason line appears only when the reason is non-null and not blank.
        if (!info.reason.isNullOrBlank()) {
            Text(info.reason!!, color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
        }

        if (profile != null) {
            FsSectionCard("是什么") {
                Text(profile.positioning, color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
                Text(profile.specification, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            }
            // The card is shown when either list has entries, and each list shows at most its
            // first three items.
            if (profile.suitableFor.isNotEmpty() || profile.notSuitableFor.isNotEmpty()) {
                FsSectionCard("适合与不适合") {
                    if (profile.suitableFor.isNotEmpty()) {
                        Text(
                            "适合：" + profile.suitableFor.take(3).joinToString("；"),
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                    if (profile.notSuitableFor.isNotEmpty()) {
                        Text(
                            "不适合：" + profile.notSuitableFor.take(3).joinToString("；"),
                            color = FsTheme.colors.risk,
                            style = FsTheme.type.captionXs,
                        )
                    }
                }
            }
            if (profile.usage.isNotEmpty()) {
                FsSectionCard("怎么用") {
                    // Only the first three usage steps are shown.
                    profile.usage.take(3).forEach {
                        Text(it, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    }
                }
            }
            // The card appears if there are interactions or a non-blank storage note; interactions
            // are capped at two.
            if (profile.interactions.isNotEmpty() || profile.storage.isNotBlank()) {
                FsSectionCard("安全与储存") {
                    profile.interactions.take(2).forEach {
                        Text(it, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    }
                    if (profile.storage.isNotBlank()) {
                        Text(profile.storage, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
            }
        } else {
            FsSectionCard("资料补齐中") {
                Text("商品资料正在整理中。", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
            }
        }
        // This notice is always shown, whatever the product or profile.
        Text(
            "普通食品/用品不替代药品；药品与饮片不进购物袋，需走医药专区并完成审方。",
            color = FsTheme.colors.inkA(0.4f),
            style = FsTheme.type.captionXs,
        )
        Spacer(Modifier.height(8.dp))
    }
}
