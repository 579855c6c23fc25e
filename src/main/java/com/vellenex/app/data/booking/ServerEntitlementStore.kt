package com.vellenex.app.data.booking

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.ConsumeEntitlementRequest
import com.vellenex.app.api.EntitlementDto
import com.vellenex.app.api.VellenexApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The customer's server-backed entitlement inventory (OPC passes and
 * service bundles).
 *
 * A failed/unreachable read marks the inventory unknown rather than empty,
 * so consumers can tell "unknown" apart from "you have 0 left".
 *
 * Identity-bound: [refresh] resets the state when the subject changes, so a
 * fast account switch can't leak the previous customer's items.
 */
object ServerEntitlementStore {

    private val _items = MutableStateFlow<List<EntitlementDto>>(emptyList())
    val items: StateFlow<List<EntitlementDto>> = _items

    /**
     * Reachability of the authority (separate from availability): an empty
     * inventory + reachable=false is "unknown", not "you have nothing".
     */
    private val _reachable = MutableStateFlow(false)
    val reachable: StateFlow<Boolean> = _reachable

    /**
     * Volatile so the launched coroutine's subject check sees a switch made by another thread.
     */
    @Volatile
    private var loadedSubjectId: String? = null

    /** Refresh from the server for [subjectId]; blank subjects are ignored. */
    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        if (subjectId.isBlank()) return
        // Reset only on a subject change; refreshing the same subject keeps the current items
        // visible until the reply lands.
        if (loadedSubjectId != subjectId) {
            loadedSubjectId = subjectId
            _items.value = emptyList()
            _reachable.value = false
        }
        scope.launch {
            runCatching { ApiClient.unwrap(api.entitlements(subjectId)) }
                .onSuccess {
                    // A response that arrives after the subject changed is dropped, so a slow
                    // reply for the previous customer can't overwrite the new one's items.
                    if (loadedSubjectId == subjectId) {
                        _items.value = it.items
                        _reachable.value = true
                    }
                }
                .onFailure {
                    // The last known items stay, but reachable=false marks them as possibly stale.
                    if (loadedSubjectId == subjectId) _reachable.value = false
                }
        }
    }

    fun clear() {
        // Nulling the subject also makes any in-flight refresh discard its result.
        loadedSubjectId = null
        _items.value = emptyList()
        _reachable.value = false
    }

    /**
     * Active items of the given kinds that still have units left (or are
     * unlimited), soonest-expiring first; items without an expiry sort last.
     */
    fun usable(kinds: Set<String> = setOf("opc", "service")): List<EntitlementDto> =
        _items.value
            .filter {
                // A null remaining counts as zero, so only unlimited items pass without a count.
                it.activation == "active" &&
                    (it.unlimited || (it.remaining ?: 0) > 0) &&
                    it.kind in kinds
            }
            .sortedBy { it.validUntil ?: "9999-12-31" }

    /**
     * Claim one unit against [entitlementId] for the given reference, with an
     * idempotency key derived from [refType] and [refId].
     */
    suspend fun consume(
        api: VellenexApi,
        entitlementId: String,
        refType: String,
        refId: String,
    ): Result<EntitlementDto> {
        return runCatching {
            // A retry for the same reference reuses the same key rather than minting a new one.
            val result = ApiClient.unwrap(
                api.consumeEntitlement(
                    entitlementId,
                    ConsumeEntitlementRequest(amount = 1, refType = refType, refId = refId),
                    idempotencyKey = "ec-$refType-$refId",
                ),
            )
            // Reflect the updated entitlement locally now; the next refresh
            // corrects any drift.
            _items.value = _items.value.map {
                // An entitlement not already in the list is not added here.
                if (it.entitlementId == result.entitlement.entitlementId) result.entitlement else it
            }
            result.entitlement
        }
    }

    /**
     * Return one unit against [entitlementId] for the given reference. The
     * idempotency key is `rel-<refId>`.
     */
    suspend fun release(
        api: VellenexApi,
        entitlementId: String,
        refType: String,
        refId: String,
    ): Result<EntitlementDto> {
        return runCatching {
            val result = ApiClient.unwrap(
                api.releaseEntitlement(
                    entitlementId,
                    ConsumeEntitlementRequest(amount = 1, refType = refType, refId = refId),
                    idempotencyKey = "rel-$refId",
                ),
            )
            _items.value = _items.value.map {
                if (it.entitlementId == result.entitlement.entitlementId) result.entitlement else it
            }
            result.entitlement
        }
    }
}
