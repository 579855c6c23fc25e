package com.vellenex.app.ui.conditions

/**
 * Equality compares every field, including seed and each bundle line, so two cards that differ
 * only in seed are not equal.
 */
data class ConditionPackageCard(
    val id: String,
    val name: String,
    val tier: String,
    val priceFen: Int,
    val priceNote: String,
    val pathway: String,
    val delivery: String,
    val bundle: List<ConditionBundleLine>,
    /** Marks a seed card; false unless set. */
    val seed: Boolean = false,
)
