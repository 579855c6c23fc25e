/*
 * Loads the formula archive from sharded JSON assets and serves it as an in-memory snapshot with a
 * plain search. ensureLoaded checks the volatile snapshot, then re-checks under the mutex so that
 * only one coroutine parses, on the IO dispatcher. A result with no entries is stored with loaded
 * false, so later calls retry.
 */
package com.vellenex.app.data.archive

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

object FormulaArchive {
    private const val DIR = "formulas"
    private val mutex = Mutex()
    @Volatile private var snapshot = FormulaArchiveSnapshot()

    fun current(): FormulaArchiveSnapshot = snapshot

    suspend fun ensureLoaded(context: Context): FormulaArchiveSnapshot {
        if (snapshot.loaded) return snapshot
        return mutex.withLock {
            if (snapshot.loaded) snapshot else withContext(Dispatchers.IO) { load(context) }.also { snapshot = it }
        }
    }

    private fun load(context: Context): FormulaArchiveSnapshot {
        val manifest = runCatching {
            JSONObject(ArchiveText.read(context, "$DIR/manifest.json"))
        }.getOrNull() ?: return FormulaArchiveSnapshot(loaded = false, failedShards = listOf(-1), error = true)
        val shards = manifest.optInt("shards")
        // The total is clamped at zero because a negative ArrayList capacity throws.
        val list = ArrayList<FormulaEntry>(manifest.optInt("total").coerceAtLeast(0))
        val missing = mutableListOf<Int>()
        repeat(shards) { index ->
            val payload = runCatching {
                // Shard names are zero-padded to three digits, so index 7 reads shard-007.json or
                // its .gz variant.
                JSONObject(ArchiveText.read(context, "$DIR/shard-${index.toString().padStart(3, '0')}.json"))
            }.getOrNull()
            val raw = payload?.optJSONArray("items")
            // A shard that fails to read or lacks an items array is added to missing, and the
            // remaining shards still load.
            if (raw == null) missing += index else for (i in 0 until raw.length()) {
                val item = raw.optJSONObject(i) ?: continue
                // Entries with a blank name are skipped, as are items that are not objects.
                val name = item.optString("name").ifBlank { continue }
                list += FormulaEntry(
                    item.optString("id"),
                    name,
                    item.optString("category"),
                    item.optString("effect"),
                    item.optString("indication"),
                    item.optString("composition"),
                    item.optString("method"),
                )
            }
        }
        return FormulaArchiveSnapshot(
            loaded = list.isNotEmpty(),
            entries = list,
            byCategory = list.groupingBy { it.category.ifBlank { "未分类" } }.eachCount(),
            failedShards = missing,
            error = list.isEmpty(),
            source = manifest.optString("source"),
        )
    }

    fun search(snapshot: FormulaArchiveSnapshot, query: String, limit: Int = 60): List<FormulaEntry> {
        // An empty query matches every entry, so the first limit entries are returned; otherwise
        // the search is a case-insensitive substring match on name, indication, effect or
        // composition.
        val q = query.trim()
        return snapshot.entries.asSequence().filter { q.isEmpty() || it.name.contains(q, true) || it.indication.contains(q, true) || it.effect.contains(q, true) || it.composition.contains(q, true) }.take(limit).toList()
    }
}
