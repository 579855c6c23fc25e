/*
 * Keeps one app-wide cached list of erasure requests and exposes it read-only as a StateFlow.
 * refresh replaces the list from the server in the caller's scope and keeps the old list on
 * failure. submit and cancel call the API, then patch the cache with the returned record, so no
 * refresh is needed. Their failures come back as a Result rather than being thrown.
 */
package com.vellenex.app.data.privacy

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.CreateErasureRequest
import com.vellenex.app.api.ErasureRequestDto
import com.vellenex.app.api.ErasureSubjectRequest
import com.vellenex.app.api.VellenexApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object PrivacyRightsStore {
    private val _requests = MutableStateFlow<List<ErasureRequestDto>>(emptyList())
    val requests: StateFlow<List<ErasureRequestDto>> = _requests.asStateFlow()

    /**
     * Matches the exact status "pending" and returns null if no request has it. It defaults to the
     * cached list.
     */
    fun pending(items: List<ErasureRequestDto> = _requests.value): ErasureRequestDto? =
        items.firstOrNull { it.status == "pending" }

    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        scope.launch {
            runCatching { ApiClient.unwrap(api.erasureRequests(subjectId)) }
                .onSuccess { _requests.value = it }
        }
    }

    suspend fun submit(
        api: VellenexApi,
        subjectId: String,
        reason: String? = null,
    ): Result<ErasureRequestDto> = runCatching {
        val created = ApiClient.unwrap(
            api.createErasureRequest(
                CreateErasureRequest(subjectId, reason, true),
            ),
        )
        // Puts the new request first and drops any cached copy with the same id, so [A, B] plus B'
        // becomes [B', A].
        _requests.value = listOf(created) + _requests.value.filter { it.requestId != created.requestId }
        created
    }

    suspend fun cancel(
        api: VellenexApi,
        subjectId: String,
        requestId: String,
    ): Result<ErasureRequestDto> = runCatching {
        val updated = ApiClient.unwrap(api.cancelErasureRequest(requestId, ErasureSubjectRequest(subjectId)))
        // Replaces a matching entry in place and keeps the order. An id that isn't cached leaves
        // the list unchanged.
        _requests.value = _requests.value.map { if (it.requestId == updated.requestId) updated else it }
        updated
    }

    suspend fun exportJson(api: VellenexApi, subjectId: String): Result<String> = runCatching {
        // The export does not touch the cached list.
        ApiClient.unwrap(api.privacyExport(subjectId)).toString()
    }
}
