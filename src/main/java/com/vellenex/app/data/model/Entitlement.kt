package com.vellenex.app.data.model

/**
 * A purchased product instance with its activation state and quota counters.
 *
 * `total` is the quota granted and `used` the quota consumed.
 */
data class Entitlement(
    val id: String = "",
    val name: String = "",
    val provider: String = "",
    val total: Int = 0,
    val used: Int = 0,
    val validUntil: String = "",
    val activation: EntitlementActivation = EntitlementActivation.Claimed,
    /** Raw activation value as received. */
    val activationRaw: String = "",
    /** Owner of the entitlement. */
    val owner: String = "",
    /** Entitled instance. */
    val instanceId: String? = null,
    /** Order associated with this entitlement. */
    val orderId: String? = null,
    val kind: String? = null,
    /** Subject this entitlement pairs to. */
    val subjectId: String? = null,
    val createdAtMillis: Long = 0,
)
