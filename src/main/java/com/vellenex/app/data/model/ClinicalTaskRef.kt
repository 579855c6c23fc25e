/*
 * The three strings default to empty, while validUntil alone is nullable and defaults to null.
 */
package com.vellenex.app.data.model

data class ClinicalTaskRef(
    val rxId: String = "",
    val signedBy: String = "",
    val usage: String = "",
    val validUntil: String? = null,
)
