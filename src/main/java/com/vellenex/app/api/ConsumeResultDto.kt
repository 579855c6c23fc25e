/*
 * Pairs an entitlement with a consumption record, both default-constructed when omitted.
 */
package com.vellenex.app.api

data class ConsumeResultDto(
    val entitlement: EntitlementDto = EntitlementDto(),
    val consumption: ConsumptionDto = ConsumptionDto()
)
