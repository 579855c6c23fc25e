/*
 * Immutable assessment entry for one case, typed by AssessmentKind; the three signing fields are
 * nullable, so they may be absent.
 */
package com.vellenex.app.data.mock

data class AssessmentRecord(
    val id: String,
    val caseId: String,
    val kind: AssessmentKind,
    val title: String,
    val detail: String,
    val source: String,
    val signedBy: String?,
    val signedAt: String?,
    val signedOrg: String?
)
