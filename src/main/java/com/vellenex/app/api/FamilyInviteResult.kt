/*
 * Carries one family invite's outcome and a display label for its status.
 */
package com.vellenex.app.api

data class FamilyInviteResult(
    val inviteId: String = "",
    val status: String = "pending",
    val phoneMasked: String = "",
    val expiresAt: String? = null,
) {
    /**
     * Unrecognised status codes are shown as the raw string.
     */
    fun getStatusLabel(): String = when (status) {
        "pending" -> "待对方接受"
        "accepted" -> "已接受"
        "revoked" -> "已撤回"
        "expired" -> "已过期"
        else -> status
    }
}
