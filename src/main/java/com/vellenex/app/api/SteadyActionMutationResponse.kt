/*
 * Pairs an updated action with its plan; either may be null.
 */
package com.vellenex.app.api

data class SteadyActionMutationResponse(
    val action: SteadyActionDto? = null,
    val plan: SteadyPlanDto? = null,
)
