/*
 * Bundles a SubjectProfile with its scope list and the family, healthAllowed and blocked flags.
 */
package com.vellenex.app.core.subject

data class SubjectGuardVerdict(
    val subject: SubjectProfile,
    val family: Boolean,
    val healthAllowed: Boolean,
    val scope: List<String>,
    val blocked: Boolean,
)
