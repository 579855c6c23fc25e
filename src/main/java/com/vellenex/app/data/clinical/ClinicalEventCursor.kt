/*
 * Remembers, per subject, the newest event createdAt in a private SharedPreferences file so later
 * fetches can resume after it. advance takes the largest createdAt from a batch and writes it only
 * when it beats the stored value. loadAfter and saveAfter ignore blank subjects and values. clear
 * drops one subject's entry.
 */
package com.vellenex.app.data.clinical

import android.content.Context
import android.content.SharedPreferences

/** Per-subject cursor holding the latest seen event `createdAt`. */
object ClinicalEventCursor {

    private const val PREFS = "vellenex_clinical_event_cursor"
    private const val KEY_AFTER = "after_"

    fun loadAfter(context: Context, subjectId: String): String? {
        if (subjectId.isBlank()) return null
        return prefs(context).getString(KEY_AFTER + subjectId, null)?.takeIf { it.isNotBlank() }
    }

    fun saveAfter(context: Context, subjectId: String, createdAt: String?) {
        if (subjectId.isBlank() || createdAt.isNullOrBlank()) return
        prefs(context).edit().putString(KEY_AFTER + subjectId, createdAt).apply()
    }

    fun advance(context: Context, subjectId: String, events: List<ClinicalApi.RemoteEvent>) {
        // Ordering is plain string comparison, so the cursor only moves forward. For example, with
        // "b" stored and "a" as the batch maximum, nothing is saved. An empty batch returns before
        // preferences are read.
        val latest = events.maxByOrNull { it.createdAt }?.createdAt ?: return
        val prev = loadAfter(context, subjectId)
        if (prev == null || latest > prev) {
            saveAfter(context, subjectId, latest)
        }
    }

    fun clear(context: Context, subjectId: String) {
        prefs(context).edit().remove(KEY_AFTER + subjectId).apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
