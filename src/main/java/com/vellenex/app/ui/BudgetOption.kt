/*
 * Module-internal immutable record pairing a key with label, tier and description text.
 */
package com.vellenex.app.ui

internal data class BudgetOption(
    val key: String,
    val label: String,
    val tier: String,
    val desc: String,
)
