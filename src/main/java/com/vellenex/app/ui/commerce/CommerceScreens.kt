/*
 * Renders the mall's shopping screens: browsing, an AI advisor, the shopping bag and checkout,
 * along with helpers that format fen amounts and judge package cards. Every screen reads shared
 * app-wide stores instead of keeping its own copies. Products come from CatalogStore, the bag from
 * FsStore's cart state, the subject from SubjectSession, and goals and orders from JourneyStore.
 * Each add-to-bag goes through FsStore.addToCart, and its boolean result picks the toast. Checkout
 * runs in a fixed order: an address must exist, then JourneyStore creates a merch order, then the
 * cashier sheet shows it, and only paying hands the order and a bag snapshot to
 * submitCheckoutOrder.
 */
package com.vellenex.app.ui.commerce

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsModuleTabs
import com.vellenex.app.core.nav.PREFERRED_MODULE_TABS
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.address.toShipTo
import com.vellenex.app.data.catalog.CatalogStore
import com.vellenex.app.data.herbs.HerbalTeaCatalog
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.ui.mall.AiCartAttribution
import com.vellenex.app.ui.mall.CATEGORIES
import com.vellenex.app.ui.mall.MallAiBuyerSection
import com.vellenex.app.ui.mall.MallReplenishmentSection
import com.vellenex.app.ui.mall.MerchCashierSheet
import com.vellenex.app.ui.mall.ProductGrid
import com.vellenex.app.ui.mall.conditionIdOf
import com.vellenex.app.ui.mall.typeOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** 分（fen）→ 人民币展示。 */
internal fun yuanFen(fen: Int): String {
    // Integer division splits fen into whole yuan and a remainder, and the remainder is padded to
    // two digits, so 1205 gives "¥12.05" and 7 gives "¥0.07".
    val y = fen / 100
    val c = fen % 100
    return "¥$y.${c.toString().padStart(2, '0')}"
}

/** 套餐卡的适配结论：一句说明与适配词。 */
internal data class SuitableAdvice(val summary: String, val fitWord: String)

/** 适配结论按当前健康目标判定：套餐路径即当前目标路径为「适配」；有准入条件的待评估；其余可选。 */
internal val com.vellenex.app.data.model.PackageTier.suitableAdvice: SuitableAdvice
    get() {
        // Reads the subject id's value at call time rather than collecting it, and every access of
        // this property recomputes the goal. With no goal for the subject the pathway is empty,
        // which can never count as a match.
        val goalPathway = JourneyStore.goalFor(SubjectSession.currentId.value)?.pathwayId.orEmpty()
        // A blank pathKey falls back to the package id, so a package keyed only by id can still
        // match the goal pathway.
        val path = pathKey.ifBlank { id }
        // Order matters here: a package on the goal's pathway is "适配" even if it also has
        // eligibility conditions, and only non-matching packages with conditions become "待评估".
        val fit = when {
            goalPathway.isNotBlank() && goalPathway == path -> "适配"
            eligibility.isNotEmpty() -> "待评估"
            else -> "可选"
        }
        // The summary is the first non-blank of target, tagline and name.
        return SuitableAdvice(target.ifBlank { tagline.ifBlank { name } }, fit)
    }

/** 按周期折算的月均费用；没有价格时用价格说明。 */
internal val com.vellenex.app.data.model.PackageTier.monthlyCost: String
    get() {
        // A zero or negative cost shows the price note instead of a monthly figure, or a fixed
        // default when the note is blank.
        if (costFen <= 0) return priceNote.ifBlank { "价格以发布为准" }
        // Weeks convert to months at 4.345 per month and never go below one month. A 2-week
        // package at 9900 fen therefore shows "约 ¥99.00/月", and a missing duration also counts as
        // one month.
        val months = if (durationWeeks > 0) (durationWeeks / 4.345).coerceAtLeast(1.0) else 1.0
        // The quotient is truncated, not rounded: 60000 fen over 26 weeks is 60000 / 5.98… ≈
        // 10026.9, shown as "约 ¥100.26/月".
        return "约 ${yuanFen((costFen / months).toInt())}/月"
    }

/**
 * Maps the fit words produced by suitableAdvice to chip tones; "可选" and any other string fall to
 * Neutral.
 */
internal fun fsFitTone(fitWord: String): FsTone = when (fitWord) {
    "适配" -> FsTone.Jade
    "待评估" -> FsTone.Gold
    else -> FsTone.Neutral
}

/** MallProduct → 购物车条目。 */
private fun MallProduct.toCartItem(qty: Int = 1): CartItem =
    CartItem(productId = id, name = name, priceFen = priceFen, seller = seller, qty = qty)

// =====================================================================
// 发现 · 逛购 DiscoverScreen
// =====================================================================

@Composable
fun DiscoverScreen(
    onBack: () -> Unit,
    onOpenProduct: (String) -> Unit,
    onOpenCart: () -> Unit,
    onOpenAi: () -> Unit,
    onOpenPackages: () -> Unit,
    onTab: (String) -> Unit = { k -> if (k == "app/mall") onBack() }
) {
    // Toast callback that discoverAddToCart uses to report the outcome of each add.
    val toast = LocalFsToast.current
    // Filter, search text and sort order are remembered, so they survive recomposition but reset
    // once the screen leaves composition.
    var category by remember { mutableStateOf("all") }
    var search by remember { mutableStateOf("") }
    var sort by remember { mutableStateOf("default") }
    // The product list is refiltered and resorted on every recomposition rather than cached.
    val products = CatalogStore.mallProductsOrFallback
    // The query is trimmed and matched case-insensitively against name, seller and note, so " tea
    // " matches a product named "Green Tea". A blank query shows the whole category.
    val q = search.trim()
    val filtered = products.filter { p ->
        (category == "all" || typeOf(p) == category) &&
            (q.isEmpty() || p.name.contains(q, true) || p.seller.contains(q, true) || p.note.contains(q, true))
    }
    // "asc" and "desc" order by priceFen; "default" and any other key keep the catalog's own
    // order.
    val list = when (sort) {
        "asc" -> filtered.sortedBy { it.priceFen }
        "desc" -> filtered.sortedByDescending { it.priceFen }
        else -> filtered
    }

    val cart by FsStore.state.map { it.cart }.collectAsState(FsStore.snapshot.cart)
    val currentId by SubjectSession.currentId.collectAsState()
    val journeyState by JourneyStore.state.collectAsState()
    // Recomputed only when the journey state or subject changes. The first case for the subject
    // supplies the pathway, the first instance's pathway is used only when there is no case, and
    // with neither conditionIdOf receives null.
    val currentConditionId = remember(journeyState, currentId) {
        val journeyCase = journeyState.cases.firstOrNull { it.subjectId == currentId }
        val pathwayId = journeyCase?.pathwayId
            ?: journeyState.instances.firstOrNull { it.subjectId == currentId }?.pathwayId
        conditionIdOf(pathwayId)
    }

    FsScaffold(
        header = {
            Column(Modifier.fillMaxWidth()) {
                CommerceHeader(showSearch = false, onOpenCart = onOpenCart)
                Column(Modifier.padding(horizontal = 20.dp)) {
                    Text("商城 · 逛购".uppercase(), color = FsTheme.colors.inkFaint, style = FsTheme.type.eyebrow)
                    Text("逛购", color = FsTheme.colors.ink, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.padding(top = 6.dp))
                    Text(
                        "按类目浏览可购商品；处方药与饮片不进购物袋。",
                        color = FsTheme.colors.inkFaint,
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
                // Marks this route as current. The default onTab reacts only to the mall route, by
                // going back, and ignores every other tab.
                FsModuleTabs(PREFERRED_MODULE_TABS, currentRoute = "app/discover", onNavigate = onTab)
            }
        }
    ) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Tapping a chip replaces the category, and the active chip is the one whose key
            // equals the current category.
            items(CATEGORIES) { (c, label) ->
                FsChip(label, if (category == c) FsTone.Jade else FsTone.Neutral, { category = c }, active = category == c)
            }
        }
        FsField(value = search, onChange = { search = it }, placeholder = "搜索商品 / 卖家 / 用途")
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            items(listOf("default" to "综合", "asc" to "价格从低到高", "desc" to "价格从高到低")) { (k, l) ->
                FsChip(l, if (sort == k) FsTone.Jade else FsTone.Neutral, { sort = k }, active = sort == k)
            }
            // The AI chip always shows as active and only navigates; it does not change the sort.
            item { FsChip("AI 帮我选", FsTone.Gold, onOpenAi, active = true) }
        }
        // Wording and colour depend on whether the mall list came from the server, and show an
        // offline notice when it did not.
        Text(
            if (CatalogStore.mallFromServer) "价格与上架状态以最新发布为准；适配结论按当前健康目标判定。" else "离线：当前展示已核验的本地目录，联网后将自动更新价格与上架状态。",
            color = if (CatalogStore.mallFromServer) FsTheme.colors.inkA(0.45f) else FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs
        )
        val packages = CatalogStore.snapshot.packages
        Text("慢病套餐 · 按稳态匹配", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
        if (packages.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // At most eight packages are shown, and every card opens the package list rather
                // than a single package.
                val shown = packages.take(8)
                items(shown) { p ->
                    FsSectionCard(p.name, onClick = onOpenPackages) {
                            // Each read of suitableAdvice recomputes the advice, so a card
                            // evaluates it three times per package.
                            Text(p.suitableAdvice.summary, color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                FsChip(p.suitableAdvice.fitWord, fsFitTone(p.suitableAdvice.fitWord), {}, active = true)
                            }
                            Text(p.monthlyCost, color = FsTheme.colors.inkFaint, style = FsTheme.type.captionXs)
                    }
                }
            }
        } else {
            // With no packages, a plain button still leads to the package screen.
            FsButtonGhost("查看慢病套餐", onOpenPackages)
        }
        if (list.isEmpty()) {
            // Clearing resets both search and category, since either one can empty the result.
            FsEmptyState(
                title = "没有匹配的商品",
                hint = "换个关键词，或切回「全部」类目看看。",
                action = { FsButtonGhost("清除搜索", onClick = { search = ""; category = "all" }) }
            )
        } else {
            // Both add actions go through discoverAddToCart, and the second one then opens the bag
            // even when the add was refused. Both open actions go to the same product detail, and
            // the last argument is an empty set.
            ProductGrid(
                list,
                currentConditionId,
                { p -> discoverAddToCart(toast, p) },
                { p -> discoverAddToCart(toast, p); onOpenCart() },
                { p -> onOpenProduct(p.id) },
                { p -> onOpenProduct(p.id) },
                emptySet()
            )
        }
    }
}

// =====================================================================
// AI 导购 AiAdvisorScreen
// =====================================================================

@Composable
fun AiAdvisorScreen(
    onBack: () -> Unit,
    onOpenProduct: (String) -> Unit,
    onOpenCart: () -> Unit
) {
    val toast = LocalFsToast.current
    // Collected so both advisor sections recompose for whichever subject is selected.
    val subjectId by SubjectSession.currentId.collectAsState()
    FsScaffold(
        title = "AI 导购",
        onBack = onBack,
        actions = { FsChip("购物袋", FsTone.Jade, onOpenCart) }
    ) {
        Text(
            "先读今天的稳态方案，再给有限选择；不生成处方、穴位、药味或剂量。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs
        )
        // Both sections share one product source and subject and add through aiAdvisorAddToCart,
        // so the recommendation attribution travels with the item.
        MallAiBuyerSection(
            products = CatalogStore.mallProductsOrFallback,
            currentId = subjectId,
            onOpenDetail = { onOpenProduct(it.id) },
            onAddCart = { p, a -> aiAdvisorAddToCart(toast, p, a) }
        )
        MallReplenishmentSection(
            products = CatalogStore.mallProductsOrFallback,
            currentId = subjectId,
            onAddCart = { p, a -> aiAdvisorAddToCart(toast, p, a) }
        )
    }
}

private fun discoverAddToCart(toast: (String) -> Unit, product: MallProduct) {
    // A refused item gets the pharmacy hint instead of a confirmation.
    if (FsStore.addToCart(product.toCartItem())) {
        toast("已加入购物袋：${product.name}")
    } else {
        toast("药品与饮片不进购物袋，请走医药专区")
    }
}

private fun aiAdvisorAddToCart(
    toast: (String) -> Unit,
    product: MallProduct,
    a: AiCartAttribution?
) {
    // Copies the attribution's recommendation id and scene onto the item; without an attribution
    // both stay empty strings. The toasts match discoverAddToCart.
    if (FsStore.addToCart(product.toCartItem().copy(aiRecId = a?.recId.orEmpty(), aiScene = a?.scene.orEmpty()))) {
        toast("已加入购物袋：${product.name}")
    } else {
        toast("药品与饮片不进购物袋，请走医药专区")
    }
}

// =====================================================================
// 购物袋 CartScreen
// =====================================================================

@Composable
fun CartScreen(
    onBack: () -> Unit,
    onOpenMall: () -> Unit,
    onCheckout: () -> Unit
) {
    // Seeded with the store's snapshot, so the first frame shows the bag before the flow emits.
    val cart by FsStore.state.map { it.cart }.collectAsState(FsStore.snapshot.cart)
    // Total and count both weight by quantity: items of 1500 fen ×2 and 800 fen ×1 give "合计
    // ¥38.00" and a title count of 3.
    val total = cart.sumOf { it.priceFen * it.qty }
    val count = cart.sumOf { it.qty }

    // An empty bag gets no footer, so checkout cannot be started from here with nothing in it.
    FsScaffold(
        title = "购物袋（$count）",
        onBack = onBack,
        footer = if (cart.isEmpty()) null else {
            {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.pageH, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("合计 ${yuanFen(total)}", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                    FsButtonPrimary("去结算", onCheckout)
                }
            }
        }
    ) {
        if (cart.isEmpty()) {
            FsEmptyState(
                title = "购物袋是空的",
                hint = "普通商品可单独选购；药品与饮片不进购物袋，请走医药专区。",
                action = { FsButtonGhost("继续逛商城", onOpenMall) }
            )
        } else {
            // Remove, decrement and increment address the item by its key rather than by product
            // id.
            cart.forEach { item ->
                FsSectionCard(
                    title = item.name,
                    trailing = { FsChip("移除", FsTone.Neutral, { FsStore.removeFromCart(item.key) }, active = true) }
                ) {
                    // The spec line appears only for items that carry a spec name.
                    if (item.skuName.isNotBlank()) {
                        Text("规格：${item.skuName}", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
                    }
                    Text("${item.seller} · ${yuanFen(item.priceFen)} / 件", color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                            FsChip("－", FsTone.Neutral, {
                                // Decrementing from a quantity of 1 removes the item instead of
                                // storing a zero quantity.
                                if (item.qty <= 1) FsStore.removeFromCart(item.key) else FsStore.setCartQty(item.key, item.qty - 1)
                            }, active = true)
                            Text("${item.qty}", color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                            // This screen sets no upper limit on quantity.
                            FsChip("＋", FsTone.Neutral, { FsStore.setCartQty(item.key, item.qty + 1) }, active = true)
                        }
                        // The line subtotal is unit price times quantity, formatted the same way
                        // as the total.
                        Text(yuanFen(item.priceFen * item.qty), color = FsTheme.colors.brand, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                    }
                }
            }
            Text(
                "支付通道未接入真实商户号时只走沙箱，不产生真实扣款；订单与权益以订单记录为准。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }
    }
}

// =====================================================================
// 结算 CheckoutScreen（地址 → 商品明细 → 收银台）
// =====================================================================

@Composable
fun CheckoutScreen(
    onBack: () -> Unit,
    onOpenMall: () -> Unit,
    onOpenAddresses: () -> Unit,
    onDone: () -> Unit
) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val context = LocalContext.current
    // This scope is tied to the screen's composition, so a payment submission launched in it is
    // cancelled if the screen leaves composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val currentId by SubjectSession.currentId.collectAsState()
    val cart by FsStore.state.map { it.cart }.collectAsState(FsStore.snapshot.cart)
    val addressBook by AddressBookStore.state.collectAsState()
    // Recomputed when the address book or subject changes, so an address added elsewhere appears
    // on return and unblocks submission.
    val defaultAddress = remember(addressBook, currentId) {
        AddressBookStore.checkoutDefaultAddress(currentId, currentId)
    }
    // A non-null pending order is what shows the cashier sheet, and clearing it hides the sheet.
    var pendingOrder by remember { mutableStateOf<JourneyOrder?>(null) }
    var submitting by remember { mutableStateOf(false) }
    // The same fen total as the bag screen, shown here as the amount due.
    val total = cart.sumOf { it.priceFen * it.qty }

    // 有待支付订单时弹出收银台。
    pendingOrder?.let { order ->
        MerchCashierSheet(
            order = order,
            onCancel = {
                JourneyStore.cancelOrder(order.id)
                pendingOrder = null
                toast("已取消本单，商品仍在购物袋")
            },
            onPay = {
                pendingOrder = null
                val lines = cart
                scope.launch {
                    // pendingOrder is cleared first and the bag lines are captured at tap time.
                    // The sheet therefore closes at once, and submission uses the bag as it stood
                    // when payment was confirmed.
                    submitCheckoutOrder(
                        locator = locator,
                        order = order,
                        toast = toast,
                        cart = lines,
                        onDone = onDone,
                        currentId = currentId,
                        context = context
                    )
                }
            }
        )
    }

    FsScaffold(
        title = "结算",
        onBack = onBack,
        footer = if (cart.isEmpty()) null else {
            {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.pageH, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("应付 ${yuanFen(total)}", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                    // Each bag item becomes a line keyed by its sku id, or by its product id when
                    // the sku is blank. The spec is appended in full-width brackets, so "Tea" with
                    // spec "50g" becomes "Tea（50g）". Items found in HerbalTeaCatalog get kind
                    // "tea" and the rest "product", and every line is required.
                    FsButtonPrimary(
                        label = if (submitting) "提交中…" else "提交订单",
                        onClick = {
                            if (defaultAddress == null) {
                                // Without an address the tap stops here: it toasts, opens the
                                // address screen and creates no order.
                                toast("请先添加收货地址，再提交订单"); onOpenAddresses(); return@FsButtonPrimary
                            }
                            val lines = cart.map { l ->
                                CheckoutLine(
                                    id = l.skuId.ifBlank { l.productId },
                                    name = l.name + (l.skuName.takeIf { it.isNotBlank() }?.let { "（$it）" }.orEmpty()),
                                    kind = if (HerbalTeaCatalog.byId(l.productId) != null) "tea" else "product",
                                    seller = l.seller,
                                    priceFen = l.priceFen,
                                    quantity = l.qty,
                                    required = true
                                )
                            }
                            submitting = true
                            val order = JourneyStore.createMerchOrder(currentId, lines, shipTo = defaultAddress.toShipTo())
                            submitting = false
                            if (order == null) {
                                // A null order is reported as an empty bag, and the cashier sheet
                                // stays closed.
                                toast("购物袋为空，请先加入商品")
                            } else {
                                // Setting the order opens the cashier sheet on the next
                                // composition.
                                pendingOrder = order
                            }
                        },
                        enabled = !submitting
                    )
                }
            }
        }
    ) {
        if (cart.isEmpty()) {
            FsEmptyState(
                title = "没有可结算的商品",
                hint = "先去商城或发现选商品，再回到这里确认订单。",
                action = { FsButtonGhost("去商城", onOpenMall) }
            )
        } else {
            // The chip reads "添加" with no address and "更换" otherwise, and both labels open the
            // address screen.
            FsSectionCard(
                title = "收货地址",
                trailing = { FsChip(if (defaultAddress == null) "添加" else "更换", FsTone.Jade, onOpenAddresses, active = true) }
            ) {
                if (defaultAddress == null) {
                    Text(
                        "还没有收货地址。商城商品需要收货信息，添加后可继续结算。",
                        color = FsTheme.colors.inkA(0.55f),
                        style = FsTheme.type.captionXs
                    )
                } else {
                    Text(
                        "${defaultAddress.receiver} · ${defaultAddress.phone}",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Text(
                        "${defaultAddress.region} ${defaultAddress.detail}",
                        color = FsTheme.colors.inkA(0.55f),
                        style = FsTheme.type.captionXs
                    )
                }
            }
            // Lists each item with its quantity and line subtotal, which together make up the
            // footer's amount due.
            FsSectionCard("商品明细") {
                cart.forEach { l ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("${l.name} × ${l.qty}", color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
                        Text(yuanFen(l.priceFen * l.qty), color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.caption)
                    }
                }
            }
            FsSectionCard("收款与售后") {
                PaymentAndAfterSalesContent()
            }
        }
    }
}

/** 结算：收银台确认后提交订单。 */
private suspend fun submitCheckoutOrder(
    locator: ServiceLocator,
    order: JourneyOrder,
    toast: (String) -> Unit,
    cart: List<CartItem>,
    onDone: () -> Unit,
    currentId: String?,
    context: Context
) {
    // The order goes to the server through ServerOrderMirror; until the payment is confirmed the
    // order stays unpaid and the bag is kept.
    checkoutPurchase(locator, order, toast, cart, onDone, mutableStateOf(currentId.orEmpty()), context)
}
