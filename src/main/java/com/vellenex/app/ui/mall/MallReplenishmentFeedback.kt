/*
 * Sends the AI commerce feedback endpoint an "add_to_cart" event for a replenishment item,
 * carrying the rec id, subject, SPU id and "maintain".
 */
package com.vellenex.app.ui.mall

import com.vellenex.app.api.AiFeedbackRequest
import com.vellenex.app.api.AiReplenishmentItemDto
import com.vellenex.app.api.ApiClient

/** 用户把补货建议加购后回传 AI 反馈；请求失败时忽略。 */
suspend fun sendReplenishmentFeedback(recId: String, backendSubject: String, item: AiReplenishmentItemDto) {
    // runCatching swallows any exception from the call, so a failed request never reaches the
    // caller.
    runCatching {
        // Arguments are positional, so their order must match AiFeedbackRequest's constructor.
        ApiClient.api.aiCommerceFeedback(
            AiFeedbackRequest(
                recId,
                backendSubject,
                "add_to_cart",
                item.spuId,
                "maintain",
            ),
        )
    }
}
