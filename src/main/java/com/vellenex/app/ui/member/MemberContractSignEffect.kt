/*
 * Signs one member batch, writes the returned subscription into detail and toasts the batch
 * number; any exception is logged and toasted instead of propagating.
 */
package com.vellenex.app.ui.member

import android.util.Log
import androidx.compose.runtime.MutableState
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.MemberBatchDto
import com.vellenex.app.api.MemberSubscriptionDto
import com.vellenex.app.api.SignMemberBatchRequest

suspend fun memberContractSignEffect(
    locator: ServiceLocator,
    batch: MemberBatchDto,
    relation: String,
    name: String,
    toast: (String) -> Unit,
    detail: MutableState<MemberSubscriptionDto?>,
    busy: MutableState<Boolean>,
) {
    try {
        val resp = ApiClient.unwrap(
            locator.api.signMemberBatch(
                batch.batchId,
                SignMemberBatchRequest(relation, name),
                idem("sign"),
            ),
        )
        // The response replaces the shown subscription.
        detail.value = resp
        toast("第 ${batch.seq} 期已签收，交付进度已更新")
    } catch (e: Exception) {
        Log.w("MemberScreens", "sign batch failed: ${e.message}")
        toast("签收失败，请稍后重试")
    } finally {
        // Cleared on both outcomes; busy is never set true here, so the caller raises it before
        // calling.
        busy.value = false
    }
}
