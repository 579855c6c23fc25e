/*
 * Room data access for the samples table, where a null uploaded_at marks a row as not yet
 * uploaded. Rows enter through insertAll, are drained oldest first by pending, and leave the
 * backlog once markUploaded stamps them. Read queries share one filter pattern: a null metric or
 * vendorDerived skips that filter, excludeZero drops non-positive values, and an empty mac skips
 * the device filter. historyPage and historyCount must keep identical WHERE clauses so paging
 * stays consistent.
 */
package com.vellenex.app.domain

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SampleDao {
    /**
     * IGNORE skips rows that hit a unique or primary-key conflict, and Room returns -1 in their
     * slot, so callers can tell new rows from duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(samples: List<SampleEntity>): List<Long>

    /**
     * Oldest first and capped at limit, so an uploader sends the backlog in time order before
     * calling markUploaded with the same client_sample_id values.
     */
    @Query("SELECT * FROM samples WHERE uploaded_at IS NULL ORDER BY observed_at LIMIT :limit")
    suspend fun pending(limit: Int): List<SampleEntity>

    @Query("SELECT COUNT(*) FROM samples WHERE uploaded_at IS NULL")
    suspend fun pendingCount(): Int

    /**
     * Stamps the current UTC time as an ISO-8601 string with milliseconds, which removes these
     * rows from pending and pendingCount; ids with no matching row are ignored.
     */
    @Query("UPDATE samples SET uploaded_at = strftime('%Y-%m-%dT%H:%M:%fZ','now') WHERE client_sample_id IN (:ids)")
    suspend fun markUploaded(ids: List<String>)

    /**
     * Sorted ascending with a fixed 720-row cap, so over a long range this returns the earliest
     * 720 readings after from, not the latest.
     */
    @Query("SELECT * FROM samples WHERE metric = :metric AND observed_at >= :from ORDER BY observed_at ASC LIMIT 720")
    suspend fun trend(metric: String, from: Long): List<SampleEntity>

    /**
     * BETWEEN includes both bounds; past 20000 matches, only the oldest 20000 come back.
     */
    @Query("SELECT * FROM samples WHERE ( :metric IS NULL OR metric = :metric ) AND observed_at BETWEEN :from AND :to AND ( :mac = '' OR device_mac = :mac ) ORDER BY observed_at ASC LIMIT 20000")
    suspend fun history(metric: String?, from: Long, to: Long, mac: String?): List<SampleEntity>

    // 直接 SQL 折叠聚合：一次 SQLite 扫描拿本地权威 min/max/avg/total/count，无 Kotlin 折叠、无行数上限。
    @Query("SELECT metric, COUNT(*) AS cnt, MIN(value) AS mn, MAX(value) AS mx, AVG(value) AS av, SUM(value) AS total FROM samples WHERE metric = :metric AND observed_at BETWEEN :from AND :to AND ( :vendorDerived IS NULL OR vendor_derived = :vendorDerived ) AND ( :excludeZero = 0 OR value > 0 ) AND ( :mac = '' OR device_mac = :mac ) GROUP BY metric")
    suspend fun historyStats(
        metric: String, from: Long, to: Long, mac: String?,
        vendorDerived: Boolean?, excludeZero: Boolean,
    ): SampleStats

    // Purges scoped to one device.
    @Query("DELETE FROM samples WHERE device_mac = :mac AND metric = :metric AND observed_at BETWEEN :from AND :to")
    suspend fun deleteRange(metric: String, from: Long, to: Long, mac: String?): Int

    /**
     * Removes every row for the device, whatever its metric or time.
     */
    @Query("DELETE FROM samples WHERE device_mac = :mac")
    suspend fun deleteByMac(mac: String)

    /**
     * Oldest first from the start time, with no row cap.
     */
    @Query("SELECT rowid, * FROM samples WHERE device_mac = :mac AND observed_at >= :from ORDER BY observed_at")
    suspend fun recentByMac(mac: String, from: Long): List<SampleEntity>

    // Moves a device's rows to a new MAC; UPDATE OR IGNORE skips rows that would collide.
    @Query("UPDATE OR IGNORE samples SET device_mac = :newMac WHERE device_mac = :oldMac")
    suspend fun remapMac(oldMac: String, newMac: String): Int

    /**
     * Paginated read for the health-history list. LIMIT/OFFSET pushes paging into SQLite so only one page
     * of rows is materialised per read.
     */
    @Query("""
        SELECT * FROM samples
        WHERE (:metric IS NULL OR metric = :metric)
          AND observed_at BETWEEN :from AND :to
          AND (:vendorDerived IS NULL OR vendor_derived = :vendorDerived)
          AND (:excludeZero = 0 OR value > 0)
          AND (:mac = '' OR device_mac = :mac)
        ORDER BY observed_at DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Newest first; for example, limit 50 with offset 100 returns rows 101 to 150, which is the
     * third page.
     */
    suspend fun historyPage(
        metric: String?, from: Long, to: Long,
        mac: String?, vendorDerived: Boolean?, excludeZero: Boolean,
        limit: Int, offset: Int,
    ): List<SampleEntity>

    /**
     * Matching count for the same WHERE as [historyPage], so a paged screen knows whether more rows remain.
     */
    @Query("""
        SELECT COUNT(*) FROM samples
        WHERE (:metric IS NULL OR metric = :metric)
          AND observed_at BETWEEN :from AND :to
          AND (:vendorDerived IS NULL OR vendor_derived = :vendorDerived)
          AND (:excludeZero = 0 OR value > 0)
          AND (:mac = '' OR device_mac = :mac)
    """)
    /**
     * With a count of 230 and a limit of 50, pages sit at offsets 0, 50, 100, 150 and 200, and the
     * last page holds 30 rows.
     */
    suspend fun historyCount(
        metric: String?, from: Long, to: Long,
        mac: String?, vendorDerived: Boolean?, excludeZero: Boolean,
    ): Int
}
