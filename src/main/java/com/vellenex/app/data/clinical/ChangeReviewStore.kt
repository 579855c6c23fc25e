/*
 * Keeps a newest-first list of pending data corrections in a StateFlow and writes the whole list
 * to SharedPreferences as one JSON string after each change. init must run first: until it sets
 * prefs, record and remove change only memory, and save writes nothing. record, remove and clear
 * are synchronized, so their read-modify-write of the list runs one at a time. pending filters the
 * in-memory list by subject.
 */
package com.vellenex.app.data.clinical

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.domain.clinical.DataChangeReview
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 变更复核 — on-device ledger of data corrections pending review, persisted as JSON
 * in SharedPreferences.
 */
object ChangeReviewStore {

    /** kind is the [DataChangeReview.Kind] name; at is ISO LocalDate. */
    data class Change(
        val id: String = "",
        val subjectId: String = "",
        val kind: String = "Allergy",
        val detail: String = "",
        val at: String = "",
    )

    private const val PREFS_NAME = "vellenex_change_review"
    private const val KEY_CHANGES = "changes"

    private val gson = Gson()
    private var prefs: SharedPreferences? = null

    private val _changes = MutableStateFlow<List<Change>>(emptyList())
    val changes: StateFlow<List<Change>> = _changes.asStateFlow()

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // With no stored JSON, init returns early and keeps the current list. If the JSON cannot
        // be parsed, runCatching swallows the error and the list is left unchanged.
        val json = prefs?.getString(KEY_CHANGES, null) ?: return
        runCatching {
            val type = object : TypeToken<List<Change>>() {}.type
            gson.fromJson<List<Change>>(json, type)
        }.onSuccess { _changes.value = it ?: emptyList() }
    }

    fun pending(subjectId: String): List<Change> = _changes.value.filter { it.subjectId == subjectId }

    /** Record a correction; returns it. No-op (null) if the subject or detail is blank. */
    @Synchronized
    fun record(subjectId: String, kind: DataChangeReview.Kind, detail: String): Change? {
        if (subjectId.isBlank() || detail.isBlank()) return null
        val change = Change(
            id = "cr-${UUID.randomUUID()}",
            subjectId = subjectId,
            kind = kind.name,
            detail = detail.trim(),
            at = LocalDate.now().toString(),
        )
        // Prepending keeps the list newest first, and the random UUID in each id keeps ids
        // distinct, so remove deletes only the entry it names.
        _changes.value = listOf(change) + _changes.value
        save()
        return change
    }

    @Synchronized
    fun remove(id: String) {
        _changes.value = _changes.value.filterNot { it.id == id }
        save()
    }

    @Synchronized
    fun clear() {
        _changes.value = emptyList()
        // clear removes the key instead of storing an empty array, so a later init finds no JSON
        // and returns early.
        prefs?.edit()?.remove(KEY_CHANGES)?.apply()
    }

    private fun save() {
        prefs?.edit()?.putString(KEY_CHANGES, gson.toJson(_changes.value))?.apply()
    }
}
