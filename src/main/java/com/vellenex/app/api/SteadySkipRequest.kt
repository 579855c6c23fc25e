package com.vellenex.app.api

/**
 * Body of steady/actions/{id}/skip; the reason comes back as the action's skip_reason.
 */
data class SteadySkipRequest(
    val reason: String,
)
