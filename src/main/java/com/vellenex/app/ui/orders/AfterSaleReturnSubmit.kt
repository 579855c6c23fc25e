/*
 * Submits the trimmed return carrier and tracking number for an after-sale case and shows a toast
 * with the outcome. On success it reloads the case, and in every case it then clears the working
 * flag.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.ReturnShipRequest

suspend fun submitAfterSaleReturn(
    dto: AfterSaleCaseDto,
    carrier: MutableState<String>,
    trackingNo: MutableState<String>,
    toast: (String) -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    caseId: String,
    item: MutableState<AfterSaleCaseDto?>,
    working: MutableState<Boolean>,
) {
    val result = runCatching {
        // The request is keyed by dto.caseId, but the reload afterwards uses the caseId parameter,
        // so callers must keep the two equal.
        ApiClient.unwrap(ApiClient.api.shipAfterSaleReturn(dto.caseId, ReturnShipRequest(carrier.value.trim(), trackingNo.value.trim())))
    }
    // On success the case is reloaded so the screen shows the new state
    result.onSuccess {
        toast("退货物流已提交")
        loadAfterSaleCase(loading, error, caseId, item)
    }
    result.onFailure { toast(it.message ?: "提交失败，请稍后重试") }
    // This runs after both outcomes, and only once the success reload has finished, because that
    // reload suspends.
    working.value = false
}
