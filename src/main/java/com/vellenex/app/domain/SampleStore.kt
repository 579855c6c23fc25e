/*
 * Opens an encrypted Room database and exposes suspend wrappers over its sample and device-bond
 * DAOs. Construction tries to load the SQLCipher native library, then reads or creates the
 * passphrase, and then builds the database with it. Most methods pass their arguments unchanged to
 * a single DAO call, while clearBond makes two calls in sequence. The companion object holds the
 * preference key and the schema migrations from version 1 to 6.
 */
package com.vellenex.app.domain

import android.content.Context
import android.util.Log
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import androidx.sqlite.db.SupportSQLiteDatabase
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory
import java.security.SecureRandom

class SampleStore(context: Context) {
    /**
     * Holds the UTF-8 bytes of the 64-character hex text, not the 32 random bytes it was made
     * from, and the helper factory receives exactly this array.
     */
    private val passphrase: ByteArray
    val db: VellenexDatabase

    init {
        // Where SQLCipher's native build is absent (the stand-in factory on a JVM host) the load
        // fails; the factory then opens the database without it.
        try {
            System.loadLibrary("sqlcipher")
        } catch (e: UnsatisfiedLinkError) {
            Log.w("SampleStore", "sqlcipher native library not loaded: ${e.message}")
        }
        passphrase = loadOrCreatePassphrase(context)
        // buildDatabase reads passphrase, so this call must stay after that assignment; called
        // earlier, it would see the field not yet set.
        db = buildDatabase(context)
    }

    private fun buildDatabase(context: Context): VellenexDatabase {
        // The migrations form an unbroken chain from 1 to 6, and Room applies the steps in order,
        // so a later schema version needs another step added here.
        return Room.databaseBuilder(context, VellenexDatabase::class.java, "vellenex.db")
            .openHelperFactory(SupportOpenHelperFactory(passphrase))
            .addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
            )
            .build()
    }

    suspend fun cache(samples: List<SampleEntity>): List<Long> = db.sampleDao().insertAll(samples)
    suspend fun pending(limit: Int = 500): List<SampleEntity> = db.sampleDao().pending(limit)
    suspend fun markUploaded(ids: List<String>) {
        db.sampleDao().markUploaded(ids)
    }
    suspend fun pendingCount(): Int = db.sampleDao().pendingCount()
    suspend fun trend(metric: String, fromMillis: Long): List<SampleEntity> = db.sampleDao().trend(metric, fromMillis)

    suspend fun history(
        metric: String,
        fromMillis: Long,
        toMillis: Long,
        mac: String?,
    ): List<SampleEntity> = db.sampleDao().history(metric, fromMillis, toMillis, mac)

    /**
     * The same six filters feed historyCount and historyStats, so a caller can show one page (50
     * rows from offset 0 by default) beside the count and stats for identical arguments.
     */
    suspend fun historyPage(
        metric: String,
        fromMillis: Long,
        toMillis: Long,
        mac: String?,
        vendorDerived: Boolean?,
        excludeZero: Boolean,
        limit: Int = 50,
        offset: Int = 0,
    ): List<SampleEntity> =
        db.sampleDao().historyPage(
            metric,
            fromMillis,
            toMillis,
            mac,
            vendorDerived,
            excludeZero,
            limit,
            offset,
        )

    suspend fun historyCount(
        metric: String,
        fromMillis: Long,
        toMillis: Long,
        mac: String?,
        vendorDerived: Boolean?,
        excludeZero: Boolean,
    ): Int = db.sampleDao().historyCount(metric, fromMillis, toMillis, mac, vendorDerived, excludeZero)

    suspend fun historyStats(
        metric: String,
        fromMillis: Long,
        toMillis: Long,
        mac: String?,
        vendorDerived: Boolean?,
        excludeZero: Boolean,
    ): SampleStats = db.sampleDao().historyStats(metric, fromMillis, toMillis, mac, vendorDerived, excludeZero)

    suspend fun deleteLocalRange(
        metric: String,
        fromMillis: Long,
        toMillis: Long,
        mac: String?,
    ): Int = db.sampleDao().deleteRange(metric, fromMillis, toMillis, mac)
    suspend fun recentByMac(mac: String, fromMillis: Long): List<SampleEntity> = db.sampleDao().recentByMac(mac, fromMillis)

    suspend fun saveBond(bond: DeviceBondEntity) {
        db.deviceBondDao().upsert(bond)
    }
    suspend fun bonds(): List<DeviceBondEntity> = db.deviceBondDao().all()
    suspend fun bond(mac: String): DeviceBondEntity? = db.deviceBondDao().byMac(mac)
    /**
     * Deletes the device's samples first and its bond row second, as two separate DAO calls;
     * deleteBondOnly drops just the bond and leaves the samples in place.
     */
    suspend fun clearBond(mac: String) {
        db.sampleDao().deleteByMac(mac)
        db.deviceBondDao().delete(mac)
    }

    suspend fun deleteBondOnly(mac: String) {
        db.deviceBondDao().delete(mac)
    }
    /**
     * Only sample rows are touched and no bond row changes here, so bonds under either address
     * must be handled separately.
     */
    suspend fun remapMac(oldMac: String, newMac: String): Int = db.sampleDao().remapMac(oldMac, newMac)

    /**
     * Stores state.name, so renaming a BindState constant changes the text written and stops it
     * matching rows written before the rename.
     */
    suspend fun touch(mac: String, atMillis: Long, state: BindState) {
        db.deviceBondDao().touch(mac, atMillis, state.name)
    }

    /**
     * An existing passphrase is always reused. A newly generated one would not open an existing
     * vellenex.db.
     */
    private fun loadOrCreatePassphrase(context: Context): ByteArray {
        // Without an Android keystore the encrypted file cannot be opened; as ProductionApi does,
        // plain preferences of the same name take its place.
        val prefs = runCatching {
            // runCatching catches any Throwable from creating the master key or the encrypted
            // file, so every such failure lands in the plain-preferences fallback.
            val master = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            EncryptedSharedPreferences.create(
                "vellenex_secrets",
                master,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }.getOrElse { context.getSharedPreferences("vellenex_secrets", Context.MODE_PRIVATE) }
        val existing = prefs.getString(KEY_SQLCIPHER_PASSPHRASE, null)
        if (existing != null) return existing.toByteArray(Charsets.UTF_8)

        // 32 random bytes become 64 lowercase hex characters. A byte 0x0a gives "0a", and a
        // negative byte such as -1 gives "ff", because the formatter treats a Byte as unsigned for
        // %x.
        val generated = ByteArray(32).also { SecureRandom().nextBytes(it) }
            .joinToString("") { "%02x".format(it) }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(KEY_SQLCIPHER_PASSPHRASE, generated).apply()
        return generated.toByteArray(Charsets.UTF_8)
    }

    companion object {
        private const val KEY_SQLCIPHER_PASSPHRASE = "sqlcipher_passphrase"
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE INDEX IF NOT EXISTS index_samples_metricCode_observedAtMillis ON samples(metricCode, observedAtMillis)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_samples_mac_observedAtMillis ON samples(mac, observedAtMillis)")
            }
        }
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing rows receive an empty subjectId through the NOT NULL default, and NULL
                // for boundSinceMillis.
                db.execSQL("ALTER TABLE samples ADD COLUMN subjectId TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE samples ADD COLUMN boundSinceMillis INTEGER")
            }
        }
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Rescales whole-number met values from 5 through 250 by a tenth when extraJson
                // names either listed tag and lacks a "raw" marker. For example, 35 becomes 3.5;
                // 3.5 fails the integer test and 4 falls outside the range, so both stay.
                db.execSQL(
                    """
                    UPDATE samples
                       SET value = value / 10.0
                     WHERE metricCode = 'met'
                       AND value BETWEEN 5 AND 250
                       AND value = CAST(value AS INTEGER)
                       AND IFNULL(extraJson,'') NOT LIKE '%"raw"%'
                       AND (IFNULL(extraJson,'') LIKE '%V80%' OR IFNULL(extraJson,'') LIKE '%TK20%')
                    """.trimIndent(),
                )
            }
        }
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Divides whole-number body_component values above 48 and up to 700 by ten, so 650
                // becomes 65.0 while 48 stays. Since 65.0 still passes the integer test, the
                // update relies on Room running this step once.
                db.execSQL(
                    """
                    UPDATE samples
                       SET value = value / 10.0
                     WHERE metricCode = 'body_component'
                       AND value > 48
                       AND value <= 700
                       AND value = CAST(value AS INTEGER)
                    """.trimIndent(),
                )
            }
        }
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room checks the resulting tables against the entities after migrating, so these
                // column types, nullability, keys and index names must match what the entity
                // classes generate.
                db.execSQL("CREATE TABLE IF NOT EXISTS `journey_projection` (`ownerKey` TEXT NOT NULL, `kind` TEXT NOT NULL, `entityId` TEXT NOT NULL, `accountId` TEXT NOT NULL, `subjectId` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, PRIMARY KEY(`ownerKey`, `kind`, `entityId`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_journey_projection_accountId_subjectId` ON `journey_projection` (`accountId`, `subjectId`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `journey_sync_state` (`ownerKey` TEXT NOT NULL, `accountId` TEXT NOT NULL, `subjectId` TEXT NOT NULL, `cursor` TEXT, `revision` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerKey`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `journey_outbox` (`operationId` TEXT NOT NULL, `accountId` TEXT NOT NULL, `subjectId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `requestJson` TEXT NOT NULL, `state` TEXT NOT NULL, `attemptCount` INTEGER NOT NULL, `lastError` TEXT, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`operationId`))")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_journey_outbox_accountId_state` ON `journey_outbox` (`accountId`, `state`)")
            }
        }
    }
}
