package com.vellenex.app.data.privacy

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Append-only, most-recent-first log of data-access events, persisted in SharedPreferences so it
 * survives process death. Capped at [MAX_ENTRIES]; observable through [state] and clearable.
 */
object AccessLogStore {

    // Access-log entry kinds.
    const val KIND_ACCESS_ALLOWED = "access_allowed"
    const val KIND_LOGIN_SUCCESS = "login_success"
    const val KIND_LOGIN_FAILURE = "login_failure"
    const val KIND_SUBJECT_SWITCH = "subject_switch"
    const val KIND_ACCESS_DENIED = "access_denied"
    const val KIND_EXPORT_REQUEST = "export_request"

    private const val MAX_ENTRIES = 200
    private const val PREFS = "vellenex_access_log"
    private const val KEY = "entries_v1"

    private val _state = MutableStateFlow<List<AccessLogEntry>>(emptyList())
    val state: StateFlow<List<AccessLogEntry>> = _state.asStateFlow()

    @Volatile private var prefs: SharedPreferences? = null
    private val gson = Gson()

    /** Binds the store to its preferences and restores the saved log; later calls do nothing. */
    @Synchronized
    fun attach(context: Context) {
        // Entries logged before attach stay in memory only and are replaced if a saved log is
        // restored.
        if (prefs != null) return // already attached
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).also { p ->
            p.getString(KEY, null)?.takeIf { it.isNotBlank() }?.let { json ->
                val type = object : TypeToken<List<AccessLogEntry>>() {}.type
                // A corrupt or unreadable saved log leaves the state empty instead of failing
                // startup.
                runCatching { gson.fromJson<List<AccessLogEntry>>(json, type) }
                    .getOrNull()?.let { _state.value = it }
            }
        }
    }

    @Synchronized
    fun log(
        actor: String,
        subjectId: String,
        subjectName: String,
        purpose: String,
        relation: String,
        validity: String,
        /** The access-log kind; defaults to blank. */
        kind: String = "",
    ) {
        if (subjectId.isBlank()) return // audit needs an identified subject
        val now = System.currentTimeMillis()
        // De-dupe a rapid re-fire of the identical view within 3 seconds.
        val top = _state.value.firstOrNull()
        // Only the newest entry is compared, and relation and kind are ignored, so a different
        // kind for the same actor, subject, purpose and validity within 3 seconds is also dropped.
        if (top != null && top.subjectId == subjectId && top.actor == actor && top.purpose == purpose &&
            top.validity == validity && now - top.atMillis < 3000
        ) return
        val entry = AccessLogEntry(
            id = "al-$now-${_state.value.size}",
            actor = actor,
            subjectId = subjectId,
            subjectName = subjectName,
            purpose = purpose,
            relation = relation,
            validity = validity,
            atMillis = now,
            kind = kind,
        )
        // Newest goes first; with 200 entries already stored, the oldest one falls off.
        _state.value = (listOf(entry) + _state.value).take(MAX_ENTRIES)
        persist()
    }

    @Synchronized
    fun clear() {
        _state.value = emptyList()
        // Removing the key means the next attach restores nothing.
        prefs?.edit()?.remove(KEY)?.apply()
    }

    // Rewrites the whole list.
    private fun persist() {
        // apply writes asynchronously; at most 200 entries are serialized each time.
        prefs?.edit()?.putString(KEY, gson.toJson(_state.value))?.apply()
    }
}
