/*
 * Detects proxy purchases, where an order's payer and recipient differ, and supplies the fixed
 * stage, waiting and next-action texts and the notice shown while the entitlement waits to be
 * claimed.
 */
package com.vellenex.app.domain.care

import com.vellenex.app.data.journey.JourneyOrder

/**
 * 代购认领：付款人与使用人不同时为代购，权益保留为「待认领」，
 * 案例待办切到「待使用人认领」，不启动服务、不生成任务。
 */
object ProxyClaim {

    /** 付款人与使用人均非空且不同即为代购。 */
    fun isProxy(order: JourneyOrder): Boolean {
        val p = order.payerSubjectId.trim()
        val u = order.recipientSubjectId.trim()
        // Trimming comes first, so " u1" and "u1" count as the same person; a blank ID on either
        // side is never a proxy.
        return p.isNotEmpty() && u.isNotEmpty() && p != u
    }

    /** 案例阶段：资料准备。 */
    fun caseStage(): String = "资料准备"

    /** 待办句：提示等待使用人认领。 */
    fun caseWaiting(): String = "待使用人认领"

    /** 下一动作：使用人本人认领后启动。 */
    fun caseNextAction(): String = "使用人本人认领后开始"

    /** 认领权人。 */
    const val CLAIM_BY: String = "使用人本人认领"

    /** 代购支付后的提示文案。 */
    const val NOTICE: String =
        "代购已付款：权益保留为「待认领」，服务不启动、不生成任务；需使用人本人认领后开始。"
}
