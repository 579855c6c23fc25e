/*
 * Immutable value for one after-sale policy; all six fields are non-null strings.
 */
package com.vellenex.app.data.mock

data class AfterSalePolicy(
    val category: String,
    val applyCondition: String,
    val completionNode: String,
    val refundRule: String,
    val owner: String,
    val exception: String
)
