package com.vellenex.app.data.clinical

/**
 * Clinical API: remote data holders for prescription orders, prescription
 * verification and supplement requests, and the exception raised when a health
 * subject is not bound to the current account.
 */
class ClinicalApi {
    /** 处方订单 */
    data class RemoteRxOrder(
        val id: String,
        val prescriptionId: String,
        val subjectId: String,
        val addressText: String,
        val status: String,
        val note: String?,
        val createdAt: String,
        val updatedAt: String
    )

    /** 处方验真结果 */
    data class RemoteRxVerify(
        val verified: Boolean,
        val reason: String?,
        val signerId: String?,
        val certSerial: String?,
        val signedAt: String?,
        val reviewStatus: String?
    )

    /** 补剂方案申请 */
    data class RemoteSupplementRequest(
        val requestId: String,
        val encounterId: String,
        val subjectId: String,
        val items: List<String>,
        val note: String,
        val status: String,
        val createdAt: String
    )

    /**
     * 健康主体尚未与当前账号绑定时抛出，提示用户先完成账号绑定。
     * 输出为调用方可直接展示的中文 [IllegalStateException]。
     */
    class SubjectNotBoundException :
        IllegalStateException("该健康主体尚未与当前账号绑定，请先完成绑定")
}
