/*
 * Loads the herb archive once from a manifest and numbered JSON shards read through ArchiveText,
 * keeps the result in one shared snapshot, and filters it in memory. Callers await ensureLoaded,
 * then pass the returned snapshot to search. current returns whatever snapshot exists without
 * loading.
 */
package com.vellenex.app.data.archive

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/** 本草方伎数据入口：延迟加载分片，内存检索。 */
object HerbArchive {

    private const val DIR = "herbs"

    /**
     * Volatile so the unlocked fast-path read in ensureLoaded sees a snapshot published by another
     * thread.
     */
    @Volatile
    private var snapshot: HerbArchiveSnapshot = HerbArchiveSnapshot()

    private val mutex = Mutex()

    fun current(): HerbArchiveSnapshot = snapshot

    suspend fun ensureLoaded(context: Context): HerbArchiveSnapshot {
        // Checked again under the mutex so concurrent callers run load only once; an empty load
        // stays unloaded, so a later call retries.
        if (snapshot.loaded) return snapshot
        return mutex.withLock {
            if (!snapshot.loaded) {
                snapshot = withContext(Dispatchers.IO) { load(context) }
            }
            snapshot
        }
    }

    private fun load(context: Context): HerbArchiveSnapshot {
        // An unreadable manifest yields an error snapshot with -1 marking the failure.
        val manifest = runCatching {
            JSONObject(ArchiveText.read(context, "$DIR/manifest.json"))
        }.getOrNull() ?: return HerbArchiveSnapshot(error = true, failedShards = listOf(-1))

        val shards = manifest.optInt("shards")
        val entries = ArrayList<HerbEntry>(manifest.optInt("total").coerceAtLeast(0))
        val failed = ArrayList<Int>()
        for (i in 0 until shards) {
            val root = runCatching {
                // Shard names are zero-padded to three digits, e.g. index 7 reads
                // herbs/shard-007.json; a shard without an items array is recorded as failed and
                // skipped.
                JSONObject(ArchiveText.read(context, "$DIR/shard-${i.toString().padStart(3, '0')}.json"))
            }.getOrNull()
            val items = root?.optJSONArray("items")
            if (items == null) { failed.add(i); continue }
            for (j in 0 until items.length()) {
                val o = items.optJSONObject(j) ?: continue
                // Items without a name are dropped; a blank dept falls into a placeholder
                // department.
                val name = o.optString("name").takeIf { it.isNotBlank() } ?: continue
                entries += HerbEntry(
                    id = o.optString("id"),
                    name = name,
                    dept = o.optString("dept").ifBlank { "未分部" },
                    category = o.optString("category"),
                    alias = o.optString("alias"),
                    nature = o.optString("nature"),
                    indications = o.optString("indications"),
                    note = o.optString("note"),
                    summary = o.optString("summary"),
                    sources = o.optJSONArray("sources").toStringList(),
                    text = o.optString("text"),
                )
            }
        }
        // Loaded whenever at least one entry was parsed, so partial shard failures still count as
        // loaded.
        return HerbArchiveSnapshot(
            loaded = entries.isNotEmpty(),
            entries = entries,
            byDept = entries.groupingBy { it.dept }.eachCount(),
            failedShards = failed,
            source = manifest.optString("source"),
            error = entries.isEmpty(),
        )
    }

    /**
     * Matches case-insensitively on name, alias, indications or summary, optionally within one
     * department; a blank query returns the first limit entries in load order.
     */
    fun search(snapshot: HerbArchiveSnapshot, query: String, dept: String? = null, limit: Int = 60): List<HerbEntry> {
        val q = query.trim()
        return snapshot.entries.asSequence()
            .filter { dept == null || it.dept == dept }
            .filter {
                q.isEmpty() || it.name.contains(q, true) || it.alias.contains(q, true) ||
                    it.indications.contains(q, true) || it.summary.contains(q, true)
            }
            .take(limit)
            .toList()
    }
}

/** JSON string array → its non-blank strings; a missing array gives an empty list. */
private fun JSONArray?.toStringList(): List<String> {
    if (this == null) return emptyList()
    return (0 until length()).mapNotNull { i -> optString(i).takeIf { it.isNotBlank() } }
}
