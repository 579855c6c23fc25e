/*
 * Holds one pending consult id and one pending prescription id for another screen. Each id is
 * handed over once and then cleared.
 */
package com.vellenex.app.ui.clinical

/** 跨页焦点：待打开的复诊 / 处方单据 id，读取一次后即清空。 */
object ClinicalFocus {
    @Volatile private var pendingConsultId: String? = null
    @Volatile private var pendingRxId: String? = null
    /**
     * A blank id is stored as null, so offering "" or null clears any pending id.
     */
    fun offerConsult(id: String?) { pendingConsultId = id?.ifBlank { null } }
    fun consumeConsult(): String? { val v = pendingConsultId; pendingConsultId = null; return v }

    fun offerPrescription(id: String?) { pendingRxId = id?.ifBlank { null } }
    fun consumePrescription(): String? { val v = pendingRxId; pendingRxId = null; return v }
}
