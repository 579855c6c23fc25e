package com.vellenex.app.domain

/**
 * A capability as shown on a dashboard tile: the metric, whether it is measured or
 * vendor-derived, and an optional note on its applicability.
 */
data class CapabilitySpec(
    val metric: Metric? = null,
    /** True = device-native reading; false = vendor-computed. */
    val measured: Boolean = false,
    val sampling: String = "",
    val supported: Boolean = true,
    val cLevel: Boolean = false,
    val applicabilityNote: String? = null,
    val code: String = "",
    val name: String = "",
    val category: CapabilityCategory = CapabilityCategory.DATA,
    val statusLabel: String = "",
) {
    /**
     * Only two strings are possible, chosen by measured; a spec built with the defaults reports
     * "vendor_derived" until measured is set true.
     */
    val derivedKind: String get() = if (measured) "measured" else "vendor_derived"

    /** The name, or the metric's display text, or the code, whichever is first available. */
    val display: String get() = name.ifBlank { metric?.display ?: code }
}
