/*
 * Groups one patient's case identifier with its episodes, shared evidence and merge record.
 */
package com.vellenex.app.data.mock

data class MultiCaseData(
    val patient: MultiCasePatient,
    val caseId: String,
    val episodes: List<EpisodeRef>,
    val sharedEvidence: List<SharedEvidence>,
    val hdebMerge: HdebMerge,
)
