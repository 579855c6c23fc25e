/*
 * Room access to the device_bonds table, keyed by MAC: read one bond or all bonds, update sync
 * time and state in place, or delete one.
 */
package com.vellenex.app.domain

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DeviceBondDao {
    /**
     * REPLACE means inserting a bond whose MAC is already stored overwrites that whole row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(bond: DeviceBondEntity)

    @Query("SELECT * FROM device_bonds WHERE mac = :mac")
    suspend fun byMac(mac: String): DeviceBondEntity?

    @Query("SELECT * FROM device_bonds ORDER BY boundSinceMillis")
    suspend fun all(): List<DeviceBondEntity>

    @Query("UPDATE device_bonds SET lastSyncAtMillis = :at, state = :state WHERE mac = :mac")
    suspend fun touch(mac: String, at: Long, state: String)

    @Query("DELETE FROM device_bonds WHERE mac = :mac")
    suspend fun delete(mac: String)
}
