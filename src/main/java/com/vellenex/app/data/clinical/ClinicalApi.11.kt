package com.vellenex.app.data.clinical

class ClinicalApi {

    /**
     * Only validUntil and reviewNote may be null; dates stay as raw strings for callers to parse.
     */
    data class RemotePrescription(
        val id: String, val encounterId: String, val subjectId: String,
        val doctorName: String, val org: String, val status: String,
        /** 审核状态与审核意见（意见可为空） */
        val reviewStatus: String, val reviewNote: String?,
        val items: List<RemoteRxItem>, val doses: Int, val amountFen: Int,
        val usageText: String, val validUntil: String?, val issuedAt: String,
    )

    /** 病历记录。 */
    data class RemoteRecord(
        val id: String, val encounterId: String, val subjectId: String,
        val doctorName: String, val org: String, val version: Int,
        val chiefComplaint: String, val presentIllness: String, val fourExam: String,
        val syndrome: String, val treatment: String, val formula: String,
        val advice: String, val followUp: String, val signedAt: String,
    )

    /**
     * Dose is text with a separate unit; each item has its own doses and amountFen alongside the
     * prescription's.
     */
    data class RemoteRxItem(
        val name: String, val processing: String, val dose: String,
        val unit: String, val doses: Int, val usage: String, val amountFen: Int,
    )
}
