/*
 * Bundles all of the mall screen's inputs into one function object of the column-content shape, so
 * mallScreenContent can be invoked later with a ColumnScope, a Composer and an Int. Plain values
 * and lists are fixed at construction, but the MutableState fields are shared by reference. The
 * content therefore reads and writes the same sheet, cart, cashier, order, tab, search and
 * feedback flags that its creator holds, and changes made while rendering are visible there.
 * Nothing is computed here; invoke only forwards.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.domain.care.MallNormalization
import com.vellenex.app.domain.care.PlanRecommendation
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * The constructor takes plain values and lists first, then callbacks, then State holders. The
 * nullable ones (activePlan, livePackage, and the order and product states) may be null and are
 * passed on as they are, so the content must handle null.
 */
internal class MallScreenLambda23(
    private val `$tab`: Int,
    private val `$cart`: Int,
    private val `$labels`: Map<String, String>,
    private val `$targets`: List<MallTarget>,
    private val `$featured`: List<MallProduct>,
    private val `$onBack`: () -> Unit,
    private val `$onSelect`: (String) -> Unit,
    private val `$status`: SleepFoundationRegistry.FoundationStatus,
    private val `$liveScene`: String,
    private val `$astReady`: MallNormalization.Group,
    private val `$activePlan`: PlanRecommendation?,
    private val `$livePackage`: PackageInstance?,
    private val `$order`: JourneyOrder,
    private val `$onPay`: () -> Unit,
    private val `$items`: List<CartItem>,
    private val `$onSetQty`: (CartItem) -> Unit,
    private val `$buyaxis`: String,
    private val `$onCartCheckout`: () -> Unit,
    private val `$onCartDismiss`: () -> Unit,
    private val `$onCashierDismiss`: () -> Unit,
    private val `$showSheet`: MutableState<MallProduct?>,
    private val `$showCart`: MutableState<Boolean>,
    private val `$showCashier`: MutableState<Boolean>,
    private val `$cashierFromCart`: MutableState<Boolean>,
    private val `$paidOrder`: MutableState<JourneyOrder?>,
    private val `$pendingOrder`: MutableState<JourneyOrder?>,
    private val `$selectedTab`: MutableState<Int>,
    private val `$searchText`: MutableState<String>,
    private val `$feedbackOpen`: MutableState<Boolean>,
    private val `$showRecommend`: MutableState<Boolean>,
    private val `$currentId$delegate`: State<String>,
    private val `$tabIndex$delegate`: MutableState<Int>,
    private val `$expanded$delegate`: MutableState<MallProduct?>,
    private val `$scrollOffset$delegate`: MutableState<Float>,
    private val `$showDetail$delegate`: MutableState<Boolean>,
) : Function3<ColumnScope?, Composer?, Int?, Unit> {
  // Each call reuses the same captured state objects, so repeated invocations across
  // recompositions work on one shared set of flags rather than fresh ones.
  public override fun invoke(
    p0: ColumnScope?,
    p1: Composer?,
    p2: Int?,
  ) {
    // Every captured field is passed under its own name. The ColumnScope becomes
    // `$this$MallScreen`, and a null call-time Int is replaced by 0 for changed. Reordering or
    // dropping an argument here changes what the content receives.
    mallScreenContent(
        `$tab` = `$tab`,
        `$cart` = `$cart`,
        `$labels` = `$labels`,
        `$targets` = `$targets`,
        `$featured` = `$featured`,
        `$onBack` = `$onBack`,
        `$onSelect` = `$onSelect`,
        `$status` = `$status`,
        `$liveScene` = `$liveScene`,
        `$astReady` = `$astReady`,
        `$activePlan` = `$activePlan`,
        `$livePackage` = `$livePackage`,
        `$order` = `$order`,
        `$onPay` = `$onPay`,
        `$items` = `$items`,
        `$onSetQty` = `$onSetQty`,
        `$buyaxis` = `$buyaxis`,
        `$onCartCheckout` = `$onCartCheckout`,
        `$onCartDismiss` = `$onCartDismiss`,
        `$onCashierDismiss` = `$onCashierDismiss`,
        `$showSheet` = `$showSheet`,
        `$showCart` = `$showCart`,
        `$showCashier` = `$showCashier`,
        `$cashierFromCart` = `$cashierFromCart`,
        `$paidOrder` = `$paidOrder`,
        `$pendingOrder` = `$pendingOrder`,
        `$selectedTab` = `$selectedTab`,
        `$searchText` = `$searchText`,
        `$feedbackOpen` = `$feedbackOpen`,
        `$showRecommend` = `$showRecommend`,
        `$currentId$delegate` = `$currentId$delegate`,
        `$tabIndex$delegate` = `$tabIndex$delegate`,
        `$expanded$delegate` = `$expanded$delegate`,
        `$scrollOffset$delegate` = `$scrollOffset$delegate`,
        `$showDetail$delegate` = `$showDetail$delegate`,
        `$this$MallScreen` = p0,
        composer = p1,
        changed = p2 ?: 0,
    )
  }
}
