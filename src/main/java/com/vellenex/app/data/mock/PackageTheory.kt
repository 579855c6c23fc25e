/*
 * Links a tier identifier to its per-condition variant notes, held as a list.
 */
package com.vellenex.app.data.mock

data class PackageTheory(
    val tierId: String,
    val conditionVariantNotes: List<PackageVariantNote>,
)
