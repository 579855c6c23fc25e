/*
 * Immutable benefit record holding an id, name, scope, owner, and integer total and used counts.
 */
package com.vellenex.app.data.mock

data class GroupBenefit(
    val id: String,
    val name: String,
    val scope: String,
    val total: Int,
    val used: Int,
    val owner: String,
)
