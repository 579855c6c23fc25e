/*
 * Keeps a process-wide list of at most three focused disease ids and one optional selected id,
 * exposed as StateFlows and stored in SharedPreferences as a comma-joined string. init must run
 * first to load stored values; until then prefs is null, so changes update the flows but are not
 * saved. select and toggle write through on each change. Removing an id from focus also closes its
 * self plans in JourneyStore for the current subject.
 */
package com.vellenex.app.data.tcm

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.journey.JourneyStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Up to [MAX_FOCUS] disease ids the user focuses on, with one optionally selected.
 * Both are persisted in SharedPreferences.
 */
object DiseaseFocusStore {
    private const val PREFS_NAME = "vellenex_disease_focus"
    private const val KEY_IDS = "focus_ids"
    private const val KEY_SELECTED = "selected_id"
    private const val MAX_FOCUS = 3

    private var prefs: SharedPreferences? = null

    private val mutableIds = MutableStateFlow<List<String>>(emptyList())
    val ids: StateFlow<List<String>> = mutableIds

    private val mutableSelected = MutableStateFlow<String?>(null)
    val selectedId: StateFlow<String?> = mutableSelected

    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs = p
        // With no stored id list, init returns before reading the selected id, so both flows keep
        // their current values.
        val stored = p.getString(KEY_IDS, null) ?: return
        mutableIds.value = stored.split(",").map { it.trim() }.filter { it.isNotBlank() }.take(MAX_FOCUS)
        val storedSelected = p.getString(KEY_SELECTED, null)
        mutableSelected.value = storedSelected?.takeIf { it in mutableIds.value }
    }

    fun isFocused(id: String): Boolean = id in mutableIds.value

    fun select(id: String?) {
        // An id that is not currently focused is treated as null, which clears the stored
        // selection.
        val safe = id?.takeIf { it in mutableIds.value }
        mutableSelected.value = safe
        if (safe == null) {
            prefs?.edit()?.remove(KEY_SELECTED)?.apply()
        } else {
            prefs?.edit()?.putString(KEY_SELECTED, safe)?.apply()
        }
    }

    fun toggle(id: String) {
        val cur = mutableIds.value
        // Adding keeps only the newest three: focus [a,b,c] plus d gives [b,c,d], and a lands in
        // removed.
        val next = if (id in cur) cur - id else (cur + id).takeLast(MAX_FOCUS)
        // Diseases removed from focus → close their self plans
        val removed = cur.filter { it !in next }
        mutableIds.value = next
        prefs?.edit()?.putString(KEY_IDS, next.joinToString(","))?.apply()
        // Keep selected consistent: clear only when it was deselected; do not auto-pick.
        if (mutableSelected.value != null && mutableSelected.value !in next) {
            select(null)
        }
        if (removed.isNotEmpty()) {
            val sid = SubjectSession.currentId.value
            removed.forEach { JourneyStore.closeSelfPlansForDisease(sid, it) }
        }
    }

    fun clear() {
        mutableIds.value = emptyList()
        mutableSelected.value = null
        prefs?.edit()?.remove(KEY_IDS)?.remove(KEY_SELECTED)?.apply()
    }
}
