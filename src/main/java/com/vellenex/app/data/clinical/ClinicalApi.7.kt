package com.vellenex.app.data.clinical

/**
 * All timestamps here stay plain strings, never parsed.
 */
class ClinicalApi {
    /**
     * tempTrace falls back to "not_connected" when omitted; releasedAt may be null, while
     * createdAt and updatedAt are always required.
     */
    data class RemoteDecoction(
        val decoctionId: String,
        val prescriptionId: String,
        val subjectId: String,
        val status: String,
        val doses: Int,
        val specialNote: String,
        val operatorId: String,
        val releasedAt: String?,
        val createdAt: String,
        val updatedAt: String,
        val tempTrace: String = "not_connected"
    )

    data class RemoteDispatch(
        val dispatchId: String,
        val alertKey: String,
        val title: String,
        val body: String,
        val status: String,
        val error: String?,
        val createdAt: String
    )

    /**
     * orderId and releasedAt may be null; every other field, including items, must be supplied.
     */
    data class RemoteDispensing(
        val dispensingId: String,
        val prescriptionId: String,
        val orderId: String?,
        val subjectId: String,
        val status: String,
        val operatorId: String,
        val checkerId: String,
        val releasedAt: String?,
        val items: List<RemoteDispensingItem>,
        val createdAt: String,
        val updatedAt: String
    )
}
