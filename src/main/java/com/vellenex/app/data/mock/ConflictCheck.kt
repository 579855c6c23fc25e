/*
 * Holds one conflict check with its status, decision owner and an optional stale target that
 * defaults to null.
 */
package com.vellenex.app.data.mock

data class ConflictCheck(
    val id: String,
    val type: String,
    val desc: String,
    val status: ConflictStatus,
    val systemAction: String,
    val decisionOwner: String,
    val staleTarget: String? = null,
)
