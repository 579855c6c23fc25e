/*
 * Loads text entries for an archive directory from a manifest and numbered JSON shards, and keeps
 * one snapshot per directory in memory. ensureLoaded returns a cached loaded snapshot, or else
 * loads on the IO dispatcher under a mutex and stores the result; current only reads the cache.
 * search filters a snapshot's entries.
 */
package com.vellenex.app.data.archive

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

object LiteratureArchive {
    const val CASES = "cases"
    const val CLASSICS = "classics"

    private val mutex = Mutex()
    private val cache = linkedMapOf<String, LiteratureSnapshot>()

    /**
     * Never loads or caches; an unknown directory yields an empty, unloaded snapshot.
     */
    fun current(dir: String): LiteratureSnapshot = cache[dir] ?: LiteratureSnapshot(dir)

    suspend fun ensureLoaded(context: Context, dir: String): LiteratureSnapshot {
        // A stored snapshot with loaded false, such as a failed load, is passed over here, so the
        // next call loads again.
        cache[dir]?.takeIf { it.loaded }?.let { return it }
        return mutex.withLock {
            // Another caller may have finished loading while we waited for the lock.
            cache[dir]?.takeIf { it.loaded }?.let { return it }
            withContext(Dispatchers.IO) { load(context, dir) }.also { cache[dir] = it }
        }
    }

    private fun load(context: Context, dir: String): LiteratureSnapshot {
        // An unreadable or invalid manifest ends loading with error set and a single -1 in
        // failedShards.
        val manifest = runCatching {
            JSONObject(ArchiveText.read(context, "$dir/manifest.json"))
        }.getOrNull() ?: return LiteratureSnapshot(dir = dir, failedShards = listOf(-1), error = true)

        // A missing shards count reads as 0, so no shard is read and the result has error set.
        val totalShards = manifest.optInt("shards")
        val estimated = manifest.optInt("total").coerceAtLeast(0)
        val entries = ArrayList<LiteratureEntry>(estimated)
        var failed = ArrayList<Int>()
        // Shard 7 reads shard-007.json; a shard whose file or items array can't be read is
        // recorded and skipped.
        repeat(totalShards) { shard ->
            val file = "$dir/shard-${shard.toString().padStart(3, '0')}.json"
            val items = runCatching { JSONObject(ArchiveText.read(context, file)).optJSONArray("items") }.getOrNull()
            if (items == null) {
                failed.add(shard)
                return@repeat
            }
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                val body = item.optString("text")
                if (body.isBlank()) continue
                entries.add(
                    LiteratureEntry(
                        id = item.optString("id"),
                        title = item.optString("title").ifBlank { item.optString("book") },
                        book = item.optString("book"),
                        volume = item.optString("volume"),
                        category = item.optString("category"),
                        text = body
                    )
                )
            }
        }
        // Counts entries per book, grouping blank books under one fixed placeholder key.
        val books = entries.groupingBy { entry -> entry.book.ifBlank { "未注出处" } }.eachCount()
        return LiteratureSnapshot(
            dir = dir,
            loaded = entries.isNotEmpty(),
            error = entries.isEmpty(),
            failedShards = failed,
            source = manifest.optString("source"),
            sampledFrom = manifest.optInt("sampledFrom"),
            entries = entries,
            byBook = books
        )
    }

    /**
     * Case-insensitive, keeps entry order and returns at most limit matches; a blank query matches
     * every entry.
     */
    fun search(snapshot: LiteratureSnapshot, query: String, limit: Int = 50): List<LiteratureEntry> {
        val needle = query.trim()
        return snapshot.entries.asSequence().filter { item ->
            needle.isEmpty() ||
                item.title.contains(needle, true) ||
                item.book.contains(needle, true) ||
                item.category.contains(needle, true) ||
                item.text.contains(needle, true)
        }.take(limit).toList()
    }
}
