package com.vellenex.app.data.archive

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Reader for the bundled pharmacopoeia medication dataset. The asset is read
 * once off the main thread and cached; [match] resolves raw medication names
 * against the loaded entries.
 */
object Pharmacopoeia {
    private const val ASSET = "pharmacopoeia_chp2020.json"
    @Volatile private var snapshot = PharmacopoeiaSnapshot()
    private val mutex = Mutex()

    fun current(): PharmacopoeiaSnapshot = snapshot

    suspend fun ensureLoaded(context: Context): PharmacopoeiaSnapshot {
        if (snapshot.loaded) return snapshot
        return mutex.withLock {
            // Checked again under the lock, so concurrent callers that all missed the fast path
            // load only once; a snapshot with loaded false (error or no rows) is retried on the
            // next call.
            if (!snapshot.loaded) {
                snapshot = withContext(Dispatchers.IO) { load(context) }
            }
            snapshot
        }
    }

    /** The asset is a `{items:[…]}` envelope. */
    internal fun load(context: Context): PharmacopoeiaSnapshot {
        // Any read or JSON failure yields an error snapshot instead of throwing.
        val root = runCatching {
            context.assets.open(ASSET).bufferedReader().use { JSONObject(it.readText()) }
        }.getOrNull() ?: return PharmacopoeiaSnapshot(error = true)
        val arr = root.optJSONArray("items") ?: return PharmacopoeiaSnapshot(error = true)
        val rows = ArrayList<PharmacopoeiaEntry>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val name = o.optString("name")
            if (name.isBlank()) continue
            rows.add(
                PharmacopoeiaEntry(
                    id = o.optInt("id"),
                    name = name,
                    pinyin = o.optString("pinyin"),
                    latin = o.optString("latin"),
                    nature = o.optString("nature"),
                    functions = o.optString("functions"),
                    source = o.optString("source"),
                ),
            )
        }
        // An empty items array counts as an error, not as a loaded empty dataset.
        return PharmacopoeiaSnapshot(
            loaded = rows.isNotEmpty(),
            entries = rows,
            source = root.optString("source"),
            fetchedAt = root.optString("fetchedAt"),
            error = rows.isEmpty(),
        )
    }

    /** Resolve a raw medication name (e.g. 大黄（酒制） → 大黄) to a pharmacopoeia entry; null = no resolvable monograph. */
    fun match(snapshot: PharmacopoeiaSnapshot, rawName: String): PharmacopoeiaEntry? {
        // Strip the bracketed processing note: fullwidth （...） first, then ASCII (...), then trim.
        val full = rawName.substringBefore("（").substringBefore("(").trim()
        // Single-character names return null, so the substring fallback below cannot match many
        // entries on one character.
        if (full.length < 2) return null
        // Exact matches win over substring matches; within each pass, list order decides.
        return snapshot.entries.firstOrNull { it.name == full || it.baseName == full }
            ?: snapshot.entries.firstOrNull { it.baseName.contains(full) || it.name.contains(full) }
    }
}
