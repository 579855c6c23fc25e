/*
 * Every field has a default, so ClinicalBranch() gives NotStarted, None and empty strings.
 */
package com.vellenex.app.data.model

data class ClinicalBranch(
    val encounterStatus: EncounterStatus = EncounterStatus.NotStarted,
    val prescriptionStatus: PrescriptionStatus = PrescriptionStatus.None,
    val orgName: String = "",
    val note: String = "",
)
