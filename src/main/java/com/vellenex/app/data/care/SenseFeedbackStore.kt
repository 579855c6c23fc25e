/*
 * Keeps user feedback as a newest-first list in memory, mirrored to a private SharedPreferences
 * JSON string. attach loads the stored list once. add attaches itself, prepends the new entry,
 * trims the list to 80, publishes it to the StateFlow and then writes the whole list back.
 * latestFor and recentFor read only the in-memory list, so they return nothing until attach or add
 * has run.
 */
package com.vellenex.app.data.care

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * 用户反馈的本地存储。
 *
 * - 每条反馈绑定到 subjectId。
 * - 使用独立的 prefs 文件持久化。
 * - 纯本地，不上传。
 * - StateFlow 在 attach 后可被 UI 观察。
 */
object SenseFeedbackStore {
    private const val PREFS = "vellenex_sense_feedback"
    private const val KEY = "items"

    private val _items = MutableStateFlow<List<SenseFeedback>>(emptyList())

    /** 最新→最旧反馈流。 */
    val items: StateFlow<List<SenseFeedback>> = _items.asStateFlow()

    @Volatile private var attached = false

    fun attach(context: Context) {
        // Double-checked locking: the volatile flag lets later calls skip the lock, and the second
        // check stops two threads from both loading.
        if (attached) return
        synchronized(this) {
            if (attached) return
            val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY, "[]").orEmpty()
            _items.value = parse(raw)
            attached = true
        }
    }

    /** 给定 subjectId 的最新反馈。 */
    fun latestFor(subjectId: String): SenseFeedback? =
        _items.value.filter { it.subjectId == subjectId }.maxByOrNull { it.atMillis }

    /** 给定 subjectId 最近 N 条反馈。 */
    fun recentFor(subjectId: String, limit: Int = 5): List<SenseFeedback> =
        _items.value.filter { it.subjectId == subjectId }.sortedByDescending { it.atMillis }.take(limit)

    /** 保存反馈；FIFO 最多 80 条。 */
    fun add(context: Context, subjectId: String, tone: SenseTone, note: String = "", nowMillis: Long = System.currentTimeMillis()): SenseFeedback {
        attach(context)
        // The id comes from the timestamp, so two adds in the same millisecond get equal ids; the
        // note is trimmed and then cut to 120 characters.
        val fb = SenseFeedback("sense-$nowMillis", subjectId, tone, note.trim().take(120), nowMillis)
        // Prepending keeps the newest first; with 80 already stored, adding one drops the oldest
        // and leaves 80.
        val next = (listOf(fb) + _items.value).take(80)
        _items.value = next
        persist(context, next)
        return fb
    }

    private fun persist(context: Context, list: List<SenseFeedback>) {
        val arr = JSONArray()
        list.forEach { f ->
            arr.put(
                JSONObject()
                    .put("id", f.id)
                    .put("subjectId", f.subjectId)
                    .put("tone", f.tone.name)
                    .put("note", f.note)
                    .put("atMillis", f.atMillis),
            )
        }
        // apply() writes asynchronously, and the StateFlow has already changed, so observers see
        // new data before it reaches disk.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, arr.toString())
            .apply()
    }

    private fun parse(raw: String): List<SenseFeedback> = runCatching {
        val arr = JSONArray(raw)
        (0 until arr.length()).mapNotNull { i ->
            val o = arr.getJSONObject(i)
            // An entry with a missing or unknown tone name is dropped; any other parse failure
            // yields an empty list.
            val tone = runCatching { SenseTone.valueOf(o.getString("tone")) }.getOrNull() ?: return@mapNotNull null
            SenseFeedback(
                id = o.optString("id"),
                subjectId = o.optString("subjectId"),
                tone = tone,
                note = o.optString("note"),
                atMillis = o.optLong("atMillis"),
            )
        }
    }.getOrDefault(emptyList())

    @androidx.annotation.VisibleForTesting
    internal fun resetForTest() {
        // Only memory is cleared; the prefs file stays, so the next attach reloads it.
        _items.value = emptyList()
        attached = false
    }
}
