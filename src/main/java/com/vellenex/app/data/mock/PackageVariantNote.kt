/*
 * Pairs a condition identifier with a note; data class equality compares both values.
 */
package com.vellenex.app.data.mock

data class PackageVariantNote(
    val conditionId: String,
    val note: String,
)
