/*
 * Reloads the after-sale case detail by passing the same loading, error, id and item states
 * unchanged to loadAfterSaleDetail.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto

internal suspend fun refreshAfterSaleDetail(
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    caseId: String,
    item: MutableState<AfterSaleCaseDto?>
) {
    loadAfterSaleDetail(loading, error, caseId, item)
}
