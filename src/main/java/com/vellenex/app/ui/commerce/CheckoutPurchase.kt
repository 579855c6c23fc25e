/*
 * Completes a paid merchandise order: the order is first mirrored to the server, then
 * AI-recommended items get a purchase feedback call, catalog tea items get a tea job, and the cart
 * is cleared before onDone runs. Tea job ids combine the order id and the item's list position, so
 * the third item of order A gets tea-job-A-2, and a skuId ending in -granule picks granule,
 * otherwise decoction.
 */
package com.vellenex.app.ui.commerce

import android.content.Context
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.AiFeedbackRequest
import com.vellenex.app.data.herbs.HerbalTeaCatalog
import com.vellenex.app.data.herbs.TeaJobStore
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore
import com.vellenex.app.ui.mall.steadyBackendSubject

internal suspend fun checkoutPurchase(
    locator: ServiceLocator,
    cashier: JourneyOrder,
    toast: (String) -> Unit,
    purchased: List<CartItem>,
    onDone: () -> Unit,
    currentIdState: State<String>,
    context: Context,
) {
    // A null mirror result ends the call here, so the cart is not cleared and no tea jobs are
    // recorded.
    ServerOrderMirror.mirrorMerch(locator.api, cashier) ?: run {
        toast("\u8ba2\u5355\u786e\u8ba4\u4e2d\uff0c\u8ba2\u5355\u5df2\u4fdd\u7559\uff1b\u8bf7\u7a0d\u540e\u5728\u8ba2\u5355\u4e2d\u5fc3\u5237\u65b0")
        return
    }
    for (item in purchased.filter { it.aiRecId.isNotBlank() }) {
        // runCatching swallows each failure, so one rejected feedback call never stops later items
        // or the checkout.
        runCatching {
            locator.api.aiCommerceFeedback(
                AiFeedbackRequest(
                    item.aiRecId,
                    steadyBackendSubject(currentIdState.value),
                    "purchase",
                    item.productId,
                    item.aiScene.takeIf { it.isNotBlank() },
                ),
            )
        }
    }
    // 纯零售（无中药）不生成工单。
    purchased.forEachIndexed { index, item ->
        HerbalTeaCatalog.byId(item.productId)?.let { sku ->
            TeaJobStore.recordFromOrder(
                context,
                "tea-job-${cashier.id}-$index",
                sku.id,
                sku.name,
                if (item.skuId.endsWith("-granule")) "granule" else "decoction",
                item.aiScene,
                item.priceFen,
            )
        }
    }
    FsStore.clearCart()
    toast("\u652f\u4ed8\u5b8c\u6210\uff0c\u8ba2\u5355\u5df2\u4e0a\u8d26")
    onDone()
}
