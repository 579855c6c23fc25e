package com.vellenex.app.domain

import androidx.room.RoomDatabase
import com.vellenex.app.data.journey.JourneyDao

/**
 * Room database that exposes the sample, device bond and journey DAOs.
 */
abstract class VellenexDatabase : RoomDatabase() {
    abstract fun sampleDao(): SampleDao
    abstract fun deviceBondDao(): DeviceBondDao
    abstract fun journeyDao(): JourneyDao
}
