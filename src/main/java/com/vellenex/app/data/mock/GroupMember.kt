/*
 * Immutable member record in which activatedAt defaults to null and everUsed to false when
 * omitted.
 */
package com.vellenex.app.data.mock

data class GroupMember(
    val id: String,
    val name: String,
    val dept: String,
    val status: GroupMemberStatus,
    val activatedAt: String? = null,
    val everUsed: Boolean = false,
)
