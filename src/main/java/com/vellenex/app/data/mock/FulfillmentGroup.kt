/*
 * Immutable record pairing an id, status text and its FulfillTone with item strings and
 * FulfillStep entries.
 */
package com.vellenex.app.data.mock

data class FulfillmentGroup(
    val id: String,
    val status: String,
    val statusTone: FulfillTone,
    val items: List<String>,
    val steps: List<FulfillStep>,
)
