package com.vellenex.app.ui.herbs

/**
 * Herb tab 筛选器。
 */
data class HerbFilters(
    val legalClass: String? = null,
    val daodi: String? = null,
    val channel: String? = null,
    val rx: Boolean? = null,
    val controlled: Boolean? = null,
)
