package com.vellenex.app.data.clinical

import com.vellenex.app.domain.clinical.Escalation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Client referral store. [prepare] builds an open case from a red-flag hit; [submit] moves it
 * to `referred` with a receipt; [close] closes it.
 */
object ReferralStore {
    private val _cases = MutableStateFlow<List<Escalation.Case>>(emptyList())
    val cases: StateFlow<List<Escalation.Case>> = _cases.asStateFlow()
    /**
     * Only the latest prepared case is held here. It does not appear in cases until submitted.
     */
    private var pending: Escalation.Case? = null

    @Synchronized
    fun prepare(subjectId: String, redFlag: String?): Escalation.Case? {
        val c = Escalation.build(subjectId, redFlag)
        // A new prepare replaces any earlier pending case, whatever its subject.
        pending = c
        return c
    }

    fun pendingFor(subjectId: String): Escalation.Case? =
        pending?.takeIf { it.subjectId == subjectId && it.status == "open" }

    fun activeFor(subjectId: String): Escalation.Case? =
        _cases.value.firstOrNull { it.subjectId == subjectId && it.status != "closed" }

    /** Submit the (edited) packet to the target tier; returns the referred case (with receipt). */
    @Synchronized
    fun submit(
        c: Escalation.Case,
        tierCode: String,
        packet: List<String>,
        nowMillis: Long = System.currentTimeMillis(),
    ): Escalation.Case {
        val referred = Escalation.overrideTier(c, tierCode).copy(
            packetKeys = packet,
            status = "referred",
            receiptNo = Escalation.receiptNo(c.subjectId, nowMillis),
        )
        // The referred case goes to the front and replaces any entry with the same id. As a
        // result, activeFor returns the most recently submitted case that is not closed.
        _cases.value = listOf(referred) + _cases.value.filterNot { it.id == referred.id }
        // Pending is cleared even if it held a different case than c.
        pending = null
        return referred
    }

    @Synchronized
    fun close(caseId: String) {
        _cases.value = _cases.value.map {
            // An unknown caseId leaves the list unchanged.
            if (it.id == caseId) it.copy(status = "closed") else it
        }
    }

    /** The patient arrived: marks the case as arrived and clears any no-show reason. */
    @Synchronized
    fun markArrived(caseId: String, arrivedAtMillis: Long = System.currentTimeMillis()) {
        _cases.value = _cases.value.map {
            if (it.id == caseId) {
                it.copy(status = "arrived", arrivedAtMillis = arrivedAtMillis, closedReason = null)
            } else {
                it
            }
        }
    }

    /** The patient did not arrive: closes the case as a no-show. */
    @Synchronized
    fun closeNoShow(caseId: String) {
        _cases.value = _cases.value.map {
            if (it.id == caseId) it.copy(status = "closed", closedReason = "no_show") else it
        }
    }
}
