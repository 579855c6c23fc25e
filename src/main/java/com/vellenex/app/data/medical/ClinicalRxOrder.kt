package com.vellenex.app.data.medical

/** One pharmacy order linked to a clinical prescription. */
data class ClinicalRxOrder(
    val id: String,
    val prescriptionId: String,
    val status: String,
    val note: String?,
    val addressText: String,
    val updatedAt: String,
    val subjectId: String = "",
)
