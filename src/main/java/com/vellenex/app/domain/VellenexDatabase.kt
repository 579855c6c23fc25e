/*
 * Declares the Room database over five entity tables, including three journey tables, and exposes
 * one DAO accessor each for samples, device bonds and journeys; Room generates the implementation.
 */
package com.vellenex.app.domain

import androidx.room.Database
import androidx.room.RoomDatabase
import com.vellenex.app.data.journey.JourneyDao
import com.vellenex.app.data.journey.JourneyOutboxEntity
import com.vellenex.app.data.journey.JourneyProjectionEntity
import com.vellenex.app.data.journey.JourneySyncStateEntity

/**
 * Schema version 6; with exportSchema false Room writes no schema JSON file.
 */
@Database(
    entities = [
        SampleEntity::class,
        DeviceBondEntity::class,
        JourneyProjectionEntity::class,
        JourneySyncStateEntity::class,
        JourneyOutboxEntity::class,
    ],
    version = 6,
    exportSchema = false,
)
abstract class VellenexDatabase : RoomDatabase() {
    abstract fun sampleDao(): SampleDao
    abstract fun deviceBondDao(): DeviceBondDao
    abstract fun journeyDao(): JourneyDao
}
