/*
 * Immutable internal value for one item, holding its identity, basis entries, fit and price text,
 * plus optional links and caveats that default to null or an empty contraindication list.
 */
package com.vellenex.app.ui.health

internal data class RecItem(
    val id: String,
    val kind: String,
    val name: String,
    val basis: List<RecBasis>,
    val gapType: String?,
    val fit: String,
    val optional: Boolean,
    val priceFrom: String,
    val refPath: String,
    val mallProductId: String? = null,
    val templateRef: String? = null,
    val counterEvidence: String? = null,
    val stopCondition: String? = null,
    val contraindications: List<String> = emptyList(),
)
