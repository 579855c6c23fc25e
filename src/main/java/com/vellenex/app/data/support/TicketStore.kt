/*
 * Keeps one process-wide list of support tickets for a single subject and publishes it, with a
 * loading flag and an error message, as read-only StateFlows. attach restores the last saved list
 * from SharedPreferences, and refresh replaces it from the API for a given subject. create and
 * resolve move the returned ticket to the front of the list, while detail and reply leave the
 * shared state unchanged. Every change to the list is saved as JSON, but only after attach has
 * supplied the preferences.
 */
package com.vellenex.app.data.support

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.CreateTicketRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.ReplyTicketRequest
import com.vellenex.app.api.TicketDetailDto
import com.vellenex.app.api.TicketDto
import com.vellenex.app.api.TicketStatusRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object TicketStore {
    private val _tickets = MutableStateFlow<List<TicketDto>>(emptyList())
    val tickets: StateFlow<List<TicketDto>> = _tickets.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private var prefs: SharedPreferences? = null
    private val gson = Gson()

    /**
     * Marks which subject the current list belongs to, so responses for any other subject are
     * discarded.
     */
    @Volatile
    private var loadedSubjectId: String? = null

    /**
     * Status codes not listed here are returned unchanged as their own label.
     */
    fun statusLabel(status: String): String = when (status) {
        "open" -> "待响应"
        "in_progress" -> "处理中"
        "waiting_user" -> "等待你"
        "resolved" -> "已解决"
        "closed" -> "已关闭"
        else -> status
    }

    fun attach(context: Context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key or JSON that fails to parse leaves the current list as it is.
        val json = prefs?.getString(KEY_LIST, null) ?: return
        _tickets.value = runCatching {
            val type = object : TypeToken<List<TicketDto>>() {}.type
            gson.fromJson<List<TicketDto>>(json, type)
        }.getOrNull() ?: return
    }

    fun refresh(api: VellenexApi, subjectId: String, scope: CoroutineScope) {
        if (subjectId.isBlank()) return
        // loadedSubjectId starts as null, so the first refresh also clears a list restored by
        // attach. Switching subjects empties the list at once, so no other subject's tickets are
        // shown.
        if (loadedSubjectId != subjectId) {
            loadedSubjectId = subjectId
            _tickets.value = emptyList()
            _error.value = null
        }
        scope.launch {
            _loading.value = true
            runCatching {
                ApiClient.unwrap(api.tickets(subjectId))
            }.onSuccess { page ->
                if (loadedSubjectId != subjectId) return@onSuccess
                _tickets.value = page.items
                _error.value = null
                persist(page.items)
            }.onFailure { error ->
                if (loadedSubjectId == subjectId) {
                    // A null or blank exception message is replaced with the fixed network hint.
                    _error.value = error.message?.takeIf { it.isNotBlank() } ?: "工单列表加载失败，请检查网络"
                }
            }
            _loading.value = false
        }
    }

    fun clearCache() {
        loadedSubjectId = null
        _tickets.value = emptyList()
        _error.value = null
        _loading.value = false
        // Deletes the saved list as well, so a later attach restores nothing.
        prefs?.edit()?.remove(KEY_LIST)?.apply()
    }

    suspend fun create(api: VellenexApi, request: CreateTicketRequest): Result<TicketDto> = runCatching {
        ApiClient.unwrap(api.createTicket(request)).also { item ->
            upsert(item)
        }
    }

    suspend fun detail(api: VellenexApi, ticketId: String, subjectId: String): Result<TicketDetailDto> = runCatching {
        ApiClient.unwrap(api.ticket(ticketId, subjectId))
    }

    suspend fun reply(api: VellenexApi, ticketId: String, subjectId: String, body: String): Result<Unit> = runCatching {
        ApiClient.unwrap(api.replyTicket(ticketId, ReplyTicketRequest(subjectId, body)))
    }

    /** 用户确认问题已解决，将工单标记为已解决 */
    suspend fun resolve(
        api: VellenexApi,
        ticketId: String,
        subjectId: String,
        note: String = "用户确认解决",
    ): Result<TicketDto> = runCatching {
        ApiClient.unwrap(
            api.setTicketStatus(ticketId, TicketStatusRequest(subjectId, "resolved", note)),
        ).also { upsert(it) }
    }

    private fun upsert(item: TicketDto) {
        // For example, [A, B, C] with a new B' becomes [B', A, C].
        val updated = listOf(item) + _tickets.value.filter { it.ticketId != item.ticketId }
        _tickets.value = updated
        persist(updated)
    }

    private fun persist(items: List<TicketDto>) {
        // Does nothing while prefs is null, that is, before attach.
        prefs?.edit()?.putString(KEY_LIST, gson.toJson(items))?.apply()
    }

    private const val PREFS = "vellenex_tickets"
    private const val KEY_LIST = "tickets_json"
}
