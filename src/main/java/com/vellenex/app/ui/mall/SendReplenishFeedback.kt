/*
 * Reports one replenishment item as an "add_to_cart" event through the shared API client.
 */
package com.vellenex.app.ui.mall

import com.vellenex.app.api.AiFeedbackRequest
import com.vellenex.app.api.AiReplenishmentItemDto
import com.vellenex.app.api.ApiClient

suspend fun sendReplenishFeedback(recId: String, backendSubject: String?, item: AiReplenishmentItemDto) {
    // Failures are swallowed; the feedback is best-effort.
    runCatching {
        ApiClient.api.aiCommerceFeedback(
            AiFeedbackRequest(recId, backendSubject.orEmpty(), "add_to_cart", item.spuId, "maintain"),
        )
    }
}
