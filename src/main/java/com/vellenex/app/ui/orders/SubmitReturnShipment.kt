/*
 * Submits the return carrier and tracking number for an after-sale case, shows the result as a
 * toast, reloads the detail on success, and then clears the working flag.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.ReturnShipRequest

internal suspend fun submitReturnShipment(
    dto: AfterSaleCaseDto,
    carrier: MutableState<String>,
    trackingNo: MutableState<String>,
    toast: (String) -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    caseId: String,
    item: MutableState<AfterSaleCaseDto?>,
    working: MutableState<Boolean>
) {
    // Both fields are trimmed before sending, so a value of "  SF  " is sent as "SF". Any
    // exception becomes a failure instead of propagating.
    val result = runCatching {
        ApiClient.unwrap(
            ApiClient.api.shipAfterSaleReturn(
                dto.caseId,
                ReturnShipRequest(
                    carrier.value.trim(),
                    trackingNo.value.trim()
                )
            )
        )
    }
    result.onSuccess {
        toast("退货物流已提交")
        loadAfterSaleDetail(loading, error, caseId, item)
    }.onFailure { throwable ->
        toast(throwable.message ?: "提交失败，请稍后重试")
    }
    // Reached after either branch, so the working flag is reset even when submission fails.
    working.value = false
}
