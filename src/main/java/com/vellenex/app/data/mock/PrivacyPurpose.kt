/*
 * Immutable record of one data-use purpose, listing its fields, legal basis and two consent flags.
 */
package com.vellenex.app.data.mock

data class PrivacyPurpose(
    val id: String,
    val purpose: String,
    val fields: String,
    val legalBasis: String,
    val required: Boolean,
    val separateConsent: Boolean,
    val note: String,
)
