/*
 * Cancels an after-sale case through the API, shows the result as a toast, reloads the detail only
 * on success, and clears the working flag afterwards.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.ApiClient

internal suspend fun cancelAfterSaleRequest(
    dto: AfterSaleCaseDto,
    toast: (String) -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    caseId: String,
    item: MutableState<AfterSaleCaseDto?>,
    working: MutableState<Boolean>
) {
    // runCatching turns exceptions from the call or from unwrap into a failure. The request uses
    // dto.caseId, but the reload uses the caseId parameter.
    val result = runCatching { ApiClient.unwrap(ApiClient.api.cancelAfterSale(dto.caseId)) }
    result.onSuccess {
        toast("已取消售后申请")
        loadAfterSaleDetail(loading, error, caseId, item)
    }.onFailure { throwable ->
        toast(throwable.message ?: "取消失败，请稍后重试")
    }
    // Runs after either branch, so working is reset on success and failure alike.
    working.value = false
}
