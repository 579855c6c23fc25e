/*
 * Builds the mall page from the catalog and the active subject's journey data, and runs the
 * purchase flow from product to paid order. Products pass through the wufa, domain, price and
 * keyword filters, then the type tab and the fit-only switch, then the sort. MallNormalization
 * then groups what is left, and the list and header sections render it. Sheets are drawn outside
 * the scaffold and each opens when its flag or nullable target is set. Buy-now and cart checkout
 * both set cashierOrder, and payment through locator.merchCheckout then sets submittedOrder, so
 * this chain of states orders the purchase flow.
 */
package com.vellenex.app.ui.mall

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.rememberCoroutineScope
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsModuleTabs
import com.vellenex.app.core.nav.PREFERRED_MODULE_TABS
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.address.toShipTo
import com.vellenex.app.data.catalog.CatalogStore
import com.vellenex.app.data.clinical.ChangeReviewStore
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.mock.MockProductTheory
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.care.MallNormalization
import com.vellenex.app.domain.care.PlanRecommendationEngine
import com.vellenex.app.domain.clinical.DataChangeReview
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.clinical.DrugTheorySheet
import com.vellenex.app.ui.commerce.CommerceHeader
import com.vellenex.app.ui.herbs.HerbalTeaIntent
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.map

/**
 * Navigation leaves through the callbacks; onNavigateModule takes route strings such as
 * "app/tasks" or "app/addresses". Everything else stays local to the screen or goes to the stores
 * it reads.
 */
@Composable
fun MallScreen(
  onOpenBrand: () -> Unit,
  onOpenDrugstore: () -> Unit,
  onOpenPackages: () -> Unit,
  onOpenModelmap: () -> Unit,
  onOpenHerbs: () -> Unit,
  onNavigateModule: (String) -> Unit,
) {
  // 商城筛选状态：类型 / 五法 / 领域 / 价格段 / 仅看符合，另有排序与搜索词。
  var typeFilter by remember { mutableStateOf("all") }
  var wufaFilter by remember { mutableStateOf("all") }
  var domainFilter by remember { mutableStateOf("all") }
  var priceBand by remember { mutableStateOf("all") }
  var fitOnly by remember { mutableStateOf(false) }
  var sort by remember { mutableStateOf(MallSort.Default) }
  var query by remember { mutableStateOf("") }
  var showFilterSheet by remember { mutableStateOf(false) }
  var showFoundationRules by remember { mutableStateOf(false) }
  // Each of these three nullable products drives one sheet: non-null opens it, and setting it back
  // to null closes it.
  var theoryTarget by remember { mutableStateOf<MallProduct?>(null) }
  var detailTarget by remember { mutableStateOf<MallProduct?>(null) }
  var pendingBuy by remember { mutableStateOf<MallProduct?>(null) }
  // 外部带入的商品 id：打开一次详情后即清空。
  LaunchedEffect(Unit) {
    // With Unit as the key this runs once per entry into composition, and clearing the id stops
    // the detail from reopening on a later visit. If no catalog product has the id, detailTarget
    // stays null and nothing opens.
    val initialProductId = MallIntent.initialProductId ?: return@LaunchedEffect
    MallIntent.initialProductId = null
    detailTarget = CatalogStore.mallProductsOrFallback.firstOrNull { it.id == initialProductId }
  }
  var showCart by remember { mutableStateOf(false) }
  var cashierOrder by remember { mutableStateOf<JourneyOrder?>(null) }
  // 收银单是否来自购物袋：决定取消时的提示文案。
  var orderFromCart by remember { mutableStateOf(true) }
  var submittedOrder by remember { mutableStateOf<JourneyOrder?>(null) }
  val toast = LocalFsToast.current
  val locator = LocalLocator.current
  val coroutineScope = rememberCoroutineScope()
  val context = LocalContext.current
  val activeSubjectId by SubjectSession.currentId.collectAsState()
  // One preferences file serves all subjects; ownedKey keeps each subject's owned set apart.
  val prefs = remember { context.getSharedPreferences("vellenex_mall", Context.MODE_PRIVATE) }
  // 已拥有商品按顾客分开保存。
  val ownedKey = "owned_products_$activeSubjectId"
  // Keyed on activeSubjectId, so switching subject rereads the owned set from that subject's key.
  var ownedIds by remember(activeSubjectId) {
    mutableStateOf(prefs.getStringSet(ownedKey, emptySet()) ?: emptySet())
  }

  fun toggleOwned(id: String) {
    // The Set minus and plus operators return a new set, so the state assignment triggers
    // recomposition and apply() writes asynchronously.
    val next = if (id in ownedIds) ownedIds - id else ownedIds + id
    ownedIds = next
    prefs.edit().putStringSet(ownedKey, next).apply()
  }

  // 顶栏购物袋 = 购物车商品件数合计。
  val cart by FsStore.state.map { it.cart }.collectAsState(initial = FsStore.snapshot.cart)
  val cartCount = cart.sumOf { it.qty }
  val mallProducts = CatalogStore.mallProductsOrFallback
  val journey by JourneyStore.state.collectAsState()
  // 当前顾客最近的 active 方案：已购买优先，其次按接受时间。
  val myInstance = journey.instances
    .filter { it.subjectId == activeSubjectId && it.status == "active" }
    .maxByOrNull { (if (it.planSource == "Purchased") 1L else 0L) * 10_000_000_000L + it.acceptedAtMillis }
  // 今日病症：病例的 pathway 优先，其次该顾客任一方案实例的 pathway。
  val myCase = journey.cases.firstOrNull { it.subjectId == activeSubjectId }
  // The fallback takes the subject's first instance whatever its status, unlike myInstance.
  val activePathwayId = myCase?.pathwayId
    ?: journey.instances.firstOrNull { it.subjectId == activeSubjectId }?.pathwayId
  val activeConditionId = conditionIdOf(activePathwayId)
  val foundationStatus = SleepFoundationRegistry.status
  val focusIds by DiseaseFocusStore.ids.collectAsState()
  val selectedFocusId by DiseaseFocusStore.selectedId.collectAsState()
  val myEvidence = journey.evidence
  val subjectEvidence = remember(myEvidence, activeSubjectId) {
    myEvidence.filter { it.subjectId == activeSubjectId }
  }
  // The recommendation is recomputed only when one of these keys changes.
  val myPlanRec = remember(activeSubjectId, journey, subjectEvidence, focusIds, selectedFocusId) {
    PlanRecommendationEngine.recommend(
      activeSubjectId,
      journey,
      subjectEvidence,
      foundationStatus,
      focusIds,
      selectedFocusId,
      MockFixtures.sleepTiers,
      MockFixtures.chronicPackages,
      MockFixtures.catalogTiers,
    )
  }
  // Null when there is no chosen instance or no order with its orderId.
  val selectedOrder = myInstance?.let { inst -> journey.orders.firstOrNull { it.id == inst.orderId } }
  // 待复核的资料变更若阻止购买，则给出下单拦截说明。
  val reviewChanges by ChangeReviewStore.changes.collectAsState()
  // A kind string that is not a DataChangeReview.Kind makes valueOf throw, runCatching turns that
  // into null, and that change never blocks. Only the first blocking change is reported.
  val blockingChange = reviewChanges.firstOrNull { c ->
    c.subjectId == activeSubjectId && (runCatching { DataChangeReview.Kind.valueOf(c.kind) }.getOrNull()
      ?.let { DataChangeReview.blocksPurchase(it) } ?: false)
  }
  val blockReason = blockingChange?.let { c ->
    val kindLabel = runCatching { DataChangeReview.Kind.valueOf(c.kind).label }.getOrElse { "资料" }
    "新增" + kindLabel + "「" + c.detail + "」：复核完成前不可下单"
  }
  // The gate is only passed to the foundation rules sheet.
  val gate = SleepFoundationRegistry.gateFor(foundationStatus)
  // 五法 / 领域 / 价格段 + 名称/描述/卖家关键词筛选；类型页签另在下面筛。
  val filtered = mallProducts.filter { p ->
    val wufaOk = wufaFilter == "all" || wufaOfProduct(p).name == wufaFilter
    val domainOk = domainFilter == "all" || domainOfProduct(p).name == domainFilter
    val priceOk = inPriceBand(p, priceBand)
    // The needle is trimmed, so a query of only spaces matches every product.
    val needle = query.trim()
    val queryOk = needle.isEmpty() ||
      p.name.contains(needle, ignoreCase = true) ||
      p.note.contains(needle, ignoreCase = true) ||
      p.seller.contains(needle, ignoreCase = true)
    wufaOk && domainOk && priceOk && queryOk
  }
  // 各类型页签的商品计数。
  val typeCounts = CATEGORIES.filter { it.first != "all" }
    .associate { (key, _) -> key to filtered.count { typeOf(it) == key } }
  // 符合度按“今日病症”算。
  val listed = filtered
    .filter { p ->
      val typeOk = typeFilter == "all" || typeOf(p) == typeFilter
      // Fit-only keeps a product only when its theory profile gives FitState.Eligible for today's
      // condition.
      typeOk && (!fitOnly ||
        fitInfoOf(MockProductTheory.theoryOf(p.id), activeConditionId, p.demo).state == FitState.Eligible)
    }
  // 排序：默认在地基未达绿色时按地基角色排序；价↑/价↓ 按售价排。
  val displayed = when (sort) {
    MallSort.PriceAsc -> listed.sortedBy { it.priceFen }
    MallSort.PriceDesc -> listed.sortedByDescending { it.priceFen }
    // When the foundation is Green the catalog order is kept. Otherwise sortedBy is stable, so
    // products with the same role keep their relative order. getValue throws if a role is missing
    // from FOUNDATION_ROLE_RANK.
    MallSort.Default -> if (foundationStatus == SleepFoundationRegistry.FoundationStatus.Green) {
      listed
    } else {
      listed.sortedBy { FOUNDATION_ROLE_RANK.getValue(foundationRoleOfProduct(it.id)) }
    }
  }
  // 收敛分组：按“今日病症”判定符合度与命中，交给 MallNormalization 折叠。
  val grouped = remember(displayed, activeConditionId) {
    MallNormalization.normalize(
      displayed.map { p ->
        val theory = MockProductTheory.theoryOf(p.id)
        val fit = fitInfoOf(theory, activeConditionId, p.demo)
        // Each candidate carries eligibility, whether an alternative exists, and the foundation
        // role rank that MallNormalization uses when it folds.
        MallNormalization.Candidate(
          p.id,
          p.name,
          p.priceFen,
          fit.state == FitState.Eligible,
          fit.alt != null,
          FOUNDATION_ROLE_RANK.getValue(foundationRoleOfProduct(p.id)),
        )
      },
    )
  }
  // 病症输入门：只匹配已发布的病症。
  val diseaseMatch = remember(query) {
    // Recomputed only when the query changes; only diseases with status "published" can be hit.
    MallNormalization.diseaseHit(query, TcmCatalog.diseases.filter { it.status == "published" }.map { it.name })
  }
  // 筛选徽（已选非默认数）。
  val activeFilterCount = listOf(
    domainFilter != "all", wufaFilter != "all", priceBand != "all", fitOnly,
  ).count { it }
  FsScaffold(
    header = {
      Column(modifier = Modifier.fillMaxWidth()) {
        CommerceHeader(
          onSearch = { onNavigateModule("app/discover") },
          onOpenCart = { showCart = true },
        )
        Column(modifier = Modifier.padding(horizontal = 20.dp)) {
          Text(
            "商城 · 今日匹配".uppercase(),
            color = FsTheme.colors.inkFaint,
            style = FsTheme.type.eyebrow,
          )
          Text(
            "今日匹配",
            modifier = Modifier.padding(top = 6.dp),
            color = FsTheme.colors.ink,
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.SemiBold),
          )
          Text(
            "按今日状态匹配可购商品；逛购与跨境分轨，处方药走方案 · 医疗服务。",
            modifier = Modifier.padding(top = 8.dp),
            color = FsTheme.colors.inkFaint,
            style = FsTheme.type.captionXs,
          )
        }
        FsModuleTabs(PREFERRED_MODULE_TABS, "app/mall", onNavigateModule)
      }
    },
  ) {
    MallHomeHeader(
      cartCount,
      query,
      { query = it },
      sort,
      { sort = it },
      activeFilterCount,
      { showFilterSheet = true },
      typeFilter,
      typeCounts,
      filtered.size,
      { typeFilter = it },
      displayed.size,
      {
        // The header's clear resets the sheet filters and the query but keeps the type tab.
        domainFilter = "all"; wufaFilter = "all"; priceBand = "all"; fitOnly = false
        query = ""
      },
      onOpenModelmap,
      { showCart = true },
      onNavigateModule,
    )

    MallFoundationGateBanner(foundationStatus, { showFoundationRules = true })

    MallDiseaseSearchGate(diseaseMatch, onNavigateModule)

    MallNormalizedCard(grouped)

    MallPlanSupplySection(
      myPlanRec,
      myInstance,
      selectedOrder,
      onOpenPackages,
      { onNavigateModule("app/tasks") },
    )

    // A null slug opens the herbal tea module without preselecting a tea.
    MallHerbalTeaSection { slug ->
      if (slug != null) HerbalTeaIntent.open(slug)
      onNavigateModule("app/herbal-tea")
    }

    MallReplenishmentSection(
      mallProducts,
      activeSubjectId,
      { p, attribution -> tryAddMallCart(p, toast, attribution?.recId, attribution?.scene) },
    )

    MallAiBuyerSection(
      mallProducts,
      activeSubjectId,
      { product -> detailTarget = product },
      { p, attribution -> tryAddMallCart(p, toast, attribution?.recId, attribution?.scene) },
    )

    MallProductListSection(
      displayed,
      activeConditionId,
      activeFilterCount,
      typeFilter,
      foundationStatus,
      ownedIds,
      { product -> tryAddMallCart(product, toast) },
      { product -> pendingBuy = product },
      { product -> theoryTarget = product },
      { product -> detailTarget = product },
      {
        // The list's empty-state reset also clears the type tab, unlike the header's clear.
        typeFilter = "all"; wufaFilter = "all"; domainFilter = "all"; priceBand = "all"; fitOnly = false
        query = ""
      },
    )

    MallEntryRow(onOpenPackages, onOpenDrugstore)

    MallInfoSections(onOpenHerbs, onOpenBrand, onNavigateModule)
  }

  // The sheet's reset leaves the query and type tab untouched.
  MallFilterSheet(
    showFilterSheet,
    domainFilter,
    wufaFilter,
    priceBand,
    fitOnly,
    displayed.size,
    { domainFilter = it },
    { wufaFilter = it },
    { priceBand = it },
    { fitOnly = it },
    {
      domainFilter = "all"; wufaFilter = "all"; priceBand = "all"; fitOnly = false
    },
    { showFilterSheet = false },
  )

  MallFoundationRulesSheet(showFoundationRules, foundationStatus, gate, { showFoundationRules = false })

  MallProductDetailHost(
    detailTarget,
    activeConditionId,
    ownedIds,
    onOpenPackages,
    { detailTarget = null },
    { p ->
      tryAddMallCart(p, toast)
      // The detail closes after adding so the toast from tryAddMallCart is the feedback.
      detailTarget = null
    },
    { p ->
      pendingBuy = p
      detailTarget = null
    },
    {
      detailTarget = null
      onNavigateModule("app/support")
    },
    {
      detailTarget = null
      onNavigateModule("app/clinical/safety")
    },
    { toggleOwned(it) },
  )

  val theoryProduct = theoryTarget
  if (theoryProduct != null) {
    val profile = MockProductTheory.theoryOf(theoryProduct.id)
    if (profile != null) {
      DrugTheorySheet(profile, theoryProduct.name, { theoryTarget = null })
    }
  }

  val buyProduct = pendingBuy
  if (buyProduct != null) {
    // The block check runs at confirm time. On a block pendingBuy is not cleared, so the sheet
    // stays open with the toast.
    BuyNowSheet(buyProduct, { pendingBuy = null }) { qty ->
      if (blockReason != null) {
        toast("资料更新待复核：$blockReason")
      } else {
        val order = createMallBuyNowOrder(
          activeSubjectId,
          buyProduct,
          qty,
          myInstance?.pathwayId ?: "",
          myInstance?.packageName ?: "",
        )
        pendingBuy = null
        if (order == null) {
          toast("下单失败，请稍后重试")
        } else {
          // Marks a buy-now order, so cancelling it does not mention the bag.
          orderFromCart = false
          cashierOrder = order
        }
      }
    }
  }

  MallCartSheet(
    showCart,
    cart,
    blockReason,
    { showCart = false },
    {
      // 结算需先有默认收货地址；购物袋条目转为结构化结算行。
      val address = AddressBookStore.checkoutDefaultAddress(activeSubjectId, activeSubjectId)
      // Checkout needs a default address; without one the user is sent to the address book and no
      // order is made.
      if (address != null) {
        val lines = cart.map { item ->
          val skuSuffix = item.skuName.takeIf { it.isNotBlank() }?.let { "（$it）" } ?: ""
          CheckoutLine(
            item.skuId.takeIf { it.isNotBlank() } ?: item.productId,
            item.name + skuSuffix,
            "product",
            item.seller,
            item.priceFen,
            item.qty,
            true,
          )
        }
        // A null result is reported as an empty bag.
        val order = JourneyStore.createMerchOrder(
          activeSubjectId,
          lines,
          myInstance?.pathwayId ?: "",
          myInstance?.packageName ?: "",
          address.toShipTo(),
        )
        if (order == null) {
          toast("购物袋为空，请先加入商品")
        } else {
          // The cart sheet closes only when an order exists, and the cashier opens in its place.
          showCart = false
          orderFromCart = true
          cashierOrder = order
        }
      } else {
        toast("请先添加收货地址，再结算")
        onNavigateModule("app/addresses")
      }
    },
    onOpenDrugstore,
  )

  val cashier = cashierOrder
  if (cashier != null) {
    MerchCashierSheet(
      cashier,
      {
        // The order is cancelled in JourneyStore. The message depends on where it came from, and
        // the flag is then reset to false.
        JourneyStore.cancelOrder(cashier.id)
        cashierOrder = null
        toast(if (orderFromCart) "已取消本单，商品仍在购物袋" else "已取消本单")
        orderFromCart = false
      },
      {
        // The cashier closes before payment finishes. paidLines is the cart value held by this
        // composition at the time of the tap.
        cashierOrder = null
        val paidLines = cart
        // The coroutine runs in the screen's remembered scope, so it is cancelled if the screen
        // leaves composition before pay returns.
        coroutineScope.launch {
          val paid = locator.merchCheckout.pay(activeSubjectId, cashier, paidLines)
          if (paid) {
            // On success submittedOrder opens the submitted sheet; on failure only a toast is
            // shown and the cashier does not reopen.
            orderFromCart = false
            submittedOrder = cashier
          } else {
            toast("支付未完成，请稍后重试")
          }
        }
      },
    )
  }

  val submitted = submittedOrder
  if (submitted != null) {
    // Dismissing clears submittedOrder; the sheet can also navigate through onNavigateModule.
    OrderSubmittedSheet(submitted, { submittedOrder = null }, onNavigateModule)
  }
}
