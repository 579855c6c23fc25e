/*
 * Holds one process-wide set of flagged disease ids, exposed as a StateFlow and loaded from
 * SharedPreferences by init. mark adds an id and writes the comma-joined set back, and clear
 * empties both. Before init, prefs is null, so changes stay in memory only.
 */
package com.vellenex.app.data.tcm

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * D_STATE 全局态：已标记红旗的疾病 id 集合，以逗号分隔持久化在 SharedPreferences 中。
 */
object RedFlagStore {
    private const val PREFS_NAME = "vellenex_red_flag"
    private const val KEY_IDS = "d_state_ids"

    private var prefs: SharedPreferences? = null
    private val _ids = MutableStateFlow<Set<String>>(emptySet())
    val ids: StateFlow<Set<String>> = _ids

    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs = p
        // Blank pieces are dropped, so a stored "a,,b " loads as {a, b}.
        p.getString(KEY_IDS, null)?.let { raw ->
            _ids.value = raw.split(",").map { it.trim() }.filter { it.isNotBlank() }.toSet()
        }
    }

    fun isActive(diseaseId: String): Boolean = diseaseId in _ids.value

    fun mark(diseaseId: String) {
        if (diseaseId.isBlank()) return
        // Adding an id that is already marked leaves the set unchanged.
        val next = _ids.value + diseaseId
        _ids.value = next
        prefs?.edit()?.putString(KEY_IDS, next.joinToString(","))?.apply()
    }

    fun clear() {
        _ids.value = emptySet()
        prefs?.edit()?.remove(KEY_IDS)?.apply()
    }
}
