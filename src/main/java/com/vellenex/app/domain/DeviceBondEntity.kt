/*
 * Room row for one bonded device, keyed by its MAC, holding identity, version details, battery
 * level, sync timing and a state string, with nullable columns left empty when unknown.
 */
package com.vellenex.app.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "device_bonds")
data class DeviceBondEntity(
    @PrimaryKey val mac: String,
    val deviceId: String?,
    val name: String,
    val vendor: String,
    val model: String?,
    val firmware: String?,
    val sdkVersion: String,
    val serialNo: String?,
    val boundSinceMillis: Long?,
    val lastSyncAtMillis: Long?,
    val batteryPercent: Int?,
    val capabilitiesJson: String?,
    val state: String,
)
