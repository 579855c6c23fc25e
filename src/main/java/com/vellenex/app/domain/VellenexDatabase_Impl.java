package com.vellenex.app.domain;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import com.vellenex.app.data.journey.JourneyDao;
import com.vellenex.app.data.journey.JourneyDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.Generated;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

@Generated(
    value = "androidx.room.RoomProcessor"
)
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class VellenexDatabase_Impl extends VellenexDatabase {
  private volatile SampleDao _sampleDao;

  private volatile DeviceBondDao _deviceBondDao;

  private volatile JourneyDao _journeyDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(6, "cb31d0caa1048989c9d8f1386e51a610", "cb31d0caa1048989c9d8f1386e51a610") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `samples` (`sourceSampleId` TEXT NOT NULL, `mac` TEXT NOT NULL, `vendor` TEXT NOT NULL, `metricCode` TEXT NOT NULL, `value` REAL NOT NULL, `observedAtMillis` INTEGER NOT NULL, `receivedAtMillis` INTEGER NOT NULL, `origin` TEXT NOT NULL, `vendorDerived` INTEGER NOT NULL, `qualityCode` TEXT NOT NULL, `algorithmVersion` TEXT, `extraJson` TEXT, `uploaded` INTEGER NOT NULL, `subjectId` TEXT NOT NULL, `boundSinceMillis` INTEGER, PRIMARY KEY(`sourceSampleId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_samples_metricCode_observedAtMillis` ON `samples` (`metricCode`, `observedAtMillis`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_samples_mac_observedAtMillis` ON `samples` (`mac`, `observedAtMillis`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `device_bonds` (`mac` TEXT NOT NULL, `deviceId` TEXT, `name` TEXT NOT NULL, `vendor` TEXT NOT NULL, `model` TEXT, `firmware` TEXT, `sdkVersion` TEXT NOT NULL, `serialNo` TEXT, `boundSinceMillis` INTEGER, `lastSyncAtMillis` INTEGER, `batteryPercent` INTEGER, `capabilitiesJson` TEXT, `state` TEXT NOT NULL, PRIMARY KEY(`mac`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `journey_projection` (`ownerKey` TEXT NOT NULL, `kind` TEXT NOT NULL, `entityId` TEXT NOT NULL, `accountId` TEXT NOT NULL, `subjectId` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, PRIMARY KEY(`ownerKey`, `kind`, `entityId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_journey_projection_accountId_subjectId` ON `journey_projection` (`accountId`, `subjectId`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `journey_sync_state` (`ownerKey` TEXT NOT NULL, `accountId` TEXT NOT NULL, `subjectId` TEXT NOT NULL, `cursor` TEXT, `revision` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`ownerKey`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `journey_outbox` (`operationId` TEXT NOT NULL, `accountId` TEXT NOT NULL, `subjectId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `requestJson` TEXT NOT NULL, `state` TEXT NOT NULL, `attemptCount` INTEGER NOT NULL, `lastError` TEXT, `createdAtMillis` INTEGER NOT NULL, `updatedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`operationId`))");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_journey_outbox_accountId_state` ON `journey_outbox` (`accountId`, `state`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cb31d0caa1048989c9d8f1386e51a610')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `samples`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `device_bonds`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `journey_projection`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `journey_sync_state`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `journey_outbox`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsSamples = new HashMap<String, TableInfo.Column>(15);
        _columnsSamples.put("sourceSampleId", new TableInfo.Column("sourceSampleId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("mac", new TableInfo.Column("mac", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("vendor", new TableInfo.Column("vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("metricCode", new TableInfo.Column("metricCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("observedAtMillis", new TableInfo.Column("observedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("receivedAtMillis", new TableInfo.Column("receivedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("vendorDerived", new TableInfo.Column("vendorDerived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("qualityCode", new TableInfo.Column("qualityCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("algorithmVersion", new TableInfo.Column("algorithmVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("extraJson", new TableInfo.Column("extraJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("subjectId", new TableInfo.Column("subjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSamples.put("boundSinceMillis", new TableInfo.Column("boundSinceMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSamples = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSamples = new HashSet<TableInfo.Index>(2);
        _indicesSamples.add(new TableInfo.Index("index_samples_metricCode_observedAtMillis", false, Arrays.asList("metricCode", "observedAtMillis"), Arrays.asList("ASC", "ASC")));
        _indicesSamples.add(new TableInfo.Index("index_samples_mac_observedAtMillis", false, Arrays.asList("mac", "observedAtMillis"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSamples = new TableInfo("samples", _columnsSamples, _foreignKeysSamples, _indicesSamples);
        final TableInfo _existingSamples = TableInfo.Companion.read(connection, "samples");
        if (!_infoSamples.equals(_existingSamples)) {
          return new RoomOpenDelegate.ValidationResult(false, "samples(com.vellenex.app.domain.SampleEntity).\n"
              + " Expected:\n" + _infoSamples + "\n"
              + " Found:\n" + _existingSamples);
        }
        final Map<String, TableInfo.Column> _columnsDeviceBonds = new HashMap<String, TableInfo.Column>(13);
        _columnsDeviceBonds.put("mac", new TableInfo.Column("mac", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("vendor", new TableInfo.Column("vendor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("model", new TableInfo.Column("model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("firmware", new TableInfo.Column("firmware", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("sdkVersion", new TableInfo.Column("sdkVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("serialNo", new TableInfo.Column("serialNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("boundSinceMillis", new TableInfo.Column("boundSinceMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("lastSyncAtMillis", new TableInfo.Column("lastSyncAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("batteryPercent", new TableInfo.Column("batteryPercent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("capabilitiesJson", new TableInfo.Column("capabilitiesJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceBonds.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysDeviceBonds = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesDeviceBonds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceBonds = new TableInfo("device_bonds", _columnsDeviceBonds, _foreignKeysDeviceBonds, _indicesDeviceBonds);
        final TableInfo _existingDeviceBonds = TableInfo.Companion.read(connection, "device_bonds");
        if (!_infoDeviceBonds.equals(_existingDeviceBonds)) {
          return new RoomOpenDelegate.ValidationResult(false, "device_bonds(com.vellenex.app.domain.DeviceBondEntity).\n"
              + " Expected:\n" + _infoDeviceBonds + "\n"
              + " Found:\n" + _existingDeviceBonds);
        }
        final Map<String, TableInfo.Column> _columnsJourneyProjection = new HashMap<String, TableInfo.Column>(6);
        _columnsJourneyProjection.put("ownerKey", new TableInfo.Column("ownerKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyProjection.put("kind", new TableInfo.Column("kind", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyProjection.put("entityId", new TableInfo.Column("entityId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyProjection.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyProjection.put("subjectId", new TableInfo.Column("subjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyProjection.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysJourneyProjection = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesJourneyProjection = new HashSet<TableInfo.Index>(1);
        _indicesJourneyProjection.add(new TableInfo.Index("index_journey_projection_accountId_subjectId", false, Arrays.asList("accountId", "subjectId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoJourneyProjection = new TableInfo("journey_projection", _columnsJourneyProjection, _foreignKeysJourneyProjection, _indicesJourneyProjection);
        final TableInfo _existingJourneyProjection = TableInfo.Companion.read(connection, "journey_projection");
        if (!_infoJourneyProjection.equals(_existingJourneyProjection)) {
          return new RoomOpenDelegate.ValidationResult(false, "journey_projection(com.vellenex.app.data.journey.JourneyProjectionEntity).\n"
              + " Expected:\n" + _infoJourneyProjection + "\n"
              + " Found:\n" + _existingJourneyProjection);
        }
        final Map<String, TableInfo.Column> _columnsJourneySyncState = new HashMap<String, TableInfo.Column>(6);
        _columnsJourneySyncState.put("ownerKey", new TableInfo.Column("ownerKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneySyncState.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneySyncState.put("subjectId", new TableInfo.Column("subjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneySyncState.put("cursor", new TableInfo.Column("cursor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneySyncState.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneySyncState.put("updatedAtMillis", new TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysJourneySyncState = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesJourneySyncState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJourneySyncState = new TableInfo("journey_sync_state", _columnsJourneySyncState, _foreignKeysJourneySyncState, _indicesJourneySyncState);
        final TableInfo _existingJourneySyncState = TableInfo.Companion.read(connection, "journey_sync_state");
        if (!_infoJourneySyncState.equals(_existingJourneySyncState)) {
          return new RoomOpenDelegate.ValidationResult(false, "journey_sync_state(com.vellenex.app.data.journey.JourneySyncStateEntity).\n"
              + " Expected:\n" + _infoJourneySyncState + "\n"
              + " Found:\n" + _existingJourneySyncState);
        }
        final Map<String, TableInfo.Column> _columnsJourneyOutbox = new HashMap<String, TableInfo.Column>(10);
        _columnsJourneyOutbox.put("operationId", new TableInfo.Column("operationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("subjectId", new TableInfo.Column("subjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("requestJson", new TableInfo.Column("requestJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("attemptCount", new TableInfo.Column("attemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJourneyOutbox.put("updatedAtMillis", new TableInfo.Column("updatedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysJourneyOutbox = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesJourneyOutbox = new HashSet<TableInfo.Index>(1);
        _indicesJourneyOutbox.add(new TableInfo.Index("index_journey_outbox_accountId_state", false, Arrays.asList("accountId", "state"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoJourneyOutbox = new TableInfo("journey_outbox", _columnsJourneyOutbox, _foreignKeysJourneyOutbox, _indicesJourneyOutbox);
        final TableInfo _existingJourneyOutbox = TableInfo.Companion.read(connection, "journey_outbox");
        if (!_infoJourneyOutbox.equals(_existingJourneyOutbox)) {
          return new RoomOpenDelegate.ValidationResult(false, "journey_outbox(com.vellenex.app.data.journey.JourneyOutboxEntity).\n"
              + " Expected:\n" + _infoJourneyOutbox + "\n"
              + " Found:\n" + _existingJourneyOutbox);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "samples", "device_bonds", "journey_projection", "journey_sync_state", "journey_outbox");
  }

  @Override
  public void clearAllTables() {
    super.performClear(false, "samples", "device_bonds", "journey_projection", "journey_sync_state", "journey_outbox");
  }

  @Override
  @NonNull
  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new HashMap<KClass<?>, List<KClass<?>>>();
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(SampleDao.class), __kotlinClasses(SampleDao_Impl.getRequiredConverters()));
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(DeviceBondDao.class), __kotlinClasses(DeviceBondDao_Impl.getRequiredConverters()));
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(JourneyDao.class), __kotlinClasses(JourneyDao_Impl.getRequiredConverters()));
    return _typeConvertersMap;
  }

  @NonNull
  private static List<KClass<?>> __kotlinClasses(@NonNull final List<Class<?>> classes) {
    final List<KClass<?>> _result = new ArrayList<KClass<?>>(classes.size());
    for (Class<?> _item : classes) {
      _result.add(JvmClassMappingKt.getKotlinClass(_item));
    }
    return _result;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    final Set<KClass<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<KClass<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> createAutoMigrations(
      @NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public SampleDao sampleDao() {
    if (_sampleDao != null) {
      return _sampleDao;
    } else {
      synchronized(this) {
        if(_sampleDao == null) {
          _sampleDao = new SampleDao_Impl(this);
        }
        return _sampleDao;
      }
    }
  }

  @Override
  public DeviceBondDao deviceBondDao() {
    if (_deviceBondDao != null) {
      return _deviceBondDao;
    } else {
      synchronized(this) {
        if(_deviceBondDao == null) {
          _deviceBondDao = new DeviceBondDao_Impl(this);
        }
        return _deviceBondDao;
      }
    }
  }

  @Override
  public JourneyDao journeyDao() {
    if (_journeyDao != null) {
      return _journeyDao;
    } else {
      synchronized(this) {
        if(_journeyDao == null) {
          _journeyDao = new JourneyDao_Impl(this);
        }
        return _journeyDao;
      }
    }
  }
}
