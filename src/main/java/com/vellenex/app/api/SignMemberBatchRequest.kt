package com.vellenex.app.api

/**
 * 会员分期签收：签收人与本人的关系和签收人姓名。
 */
data class SignMemberBatchRequest(
    val relation: String,
    val name: String,
)
