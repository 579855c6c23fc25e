package com.vellenex.app.ble

import com.vellenex.app.domain.CapabilitySpec

/**
 * A band we've connected to before.
 */
data class SavedBond(
    val mac: String,
    val name: String,
    val vendor: String,
    /** Device model; null when unknown. */
    val model: String?,
    /** Firmware version; null when unknown. */
    val firmware: String?,
    /** The band's feature catalog. */
    val capabilities: List<CapabilitySpec>
)
