package com.vellenex.app.data.journey

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.OrderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Read projection of the server's orders, indexed by their external order id.
 *
 * [reachable] is true only after a successful fetch, so the UI can keep neutral placeholders
 * when the server couldn't be reached.
 */
object ServerOrderStore {

    private val _byExternalId = MutableStateFlow<Map<String, OrderDto>>(emptyMap())
    /** external order id -> server order, for orders linked to this subject. */
    val byExternalId: StateFlow<Map<String, OrderDto>> = _byExternalId

    private val _reachable = MutableStateFlow(false)
    /** True only after a successful fetch. False ⇒ unknown/offline (render neutral placeholders). */
    val reachable: StateFlow<Boolean> = _reachable

    /**
     * Null when the id is unknown or before any successful fetch.
     */
    fun forLocalOrder(localOrderId: String): OrderDto? = _byExternalId.value[localOrderId]

    /** Refresh the server orders for a subject. No-op without a subjectId. */
    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        // A blank subject leaves both flows unchanged.
        if (subjectId.isBlank()) return
        scope.launch {
            // Orders with a null or blank externalOrderId are dropped; if two share an id, toMap
            // keeps the later one. The whole map is replaced, not merged.
            runCatching { ApiClient.unwrap(api.serverOrders(subjectId)) }.onSuccess { page ->
                _byExternalId.value = page.items
                    .mapNotNull { dto -> dto.externalOrderId?.takeIf { it.isNotBlank() }?.let { it to dto } }
                    .toMap()
                _reachable.value = true
            }.onFailure {
                // The previous map is left in place, so callers should check reachable before
                // trusting it.
                _reachable.value = false
            }
        }
    }
}
