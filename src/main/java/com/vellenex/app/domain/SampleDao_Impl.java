/*
 * Stores and reads SampleEntity rows in the samples table and runs each query and update through
 * Room's suspending helper. Each method builds or holds its SQL, then gives
 * DBUtil.performSuspending a block that prepares a statement on the supplied connection, binds
 * arguments by 1-based position, steps it and closes it in a finally. Reads ask for a read-only
 * connection with no transaction, and writes ask for a writable one inside a transaction. One
 * insert adapter, built in the constructor, binds fifteen columns per entity, and each list query
 * rebuilds entities from those same columns, looked up by name. The history family (page, count,
 * stats, range delete) repeats one WHERE shape so that their results describe the same set of
 * rows.
 */
package com.vellenex.app.domain;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements SampleDao over the database passed to the constructor. Apart from that handle and the
 * insert adapter it keeps no fields, so each call carries all of its inputs in its arguments.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SampleDao_Impl implements SampleDao {
  // Every method passes this to performSuspending, which supplies the connection. This class never
  // opens or keeps a connection of its own.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertAll call. It holds the INSERT text and
  // the per-entity binding.
  private final EntityInsertAdapter<SampleEntity> __insertAdapterOfSampleEntity;

  // The adapter is created eagerly, so the SQL text and bind layout are fixed for the life of this
  // instance.
  public SampleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSampleEntity = new EntityInsertAdapter<SampleEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR IGNORE makes SQLite skip a row that the table's constraints reject, such as a
        // duplicate key, instead of failing the whole batch. The fifteen ? markers match the
        // column list one to one, and the bind positions below depend on that order.
        return "INSERT OR IGNORE INTO `samples` (`sourceSampleId`,`mac`,`vendor`,`metricCode`,`value`,`observedAtMillis`,`receivedAtMillis`,`origin`,`vendorDerived`,`qualityCode`,`algorithmVersion`,`extraJson`,`uploaded`,`subjectId`,`boundSinceMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity with the shared statement. Position n must receive the n-th column
      // of the INSERT list, so adding a column means editing the query and these binds together.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final SampleEntity entity) {
        // Each nullable String goes through the same check, so SQL NULL is bound instead of
        // passing a Java null to bindText.
        if (entity.getSourceSampleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getSourceSampleId());
        }
        if (entity.getMac() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getMac());
        }
        if (entity.getVendor() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getVendor());
        }
        if (entity.getMetricCode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getMetricCode());
        }
        // The value and the two timestamps are primitives, so they are bound directly with no null
        // branch.
        statement.bindDouble(5, entity.getValue());
        statement.bindLong(6, entity.getObservedAtMillis());
        statement.bindLong(7, entity.getReceivedAtMillis());
        if (entity.getOrigin() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getOrigin());
        }
        // Booleans are stored as integers: true as 1 and false as 0. The readers below treat any
        // nonzero value as true.
        final int _tmp = entity.getVendorDerived() ? 1 : 0;
        statement.bindLong(9, _tmp);
        if (entity.getQualityCode() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getQualityCode());
        }
        if (entity.getAlgorithmVersion() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getAlgorithmVersion());
        }
        if (entity.getExtraJson() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getExtraJson());
        }
        // The uploaded flag uses the same 1/0 encoding. pending and pendingCount select uploaded =
        // 0, so an entity inserted with false is what those queries return until markUploaded sets
        // the flag to 1.
        final int _tmp_1 = entity.getUploaded() ? 1 : 0;
        statement.bindLong(13, _tmp_1);
        if (entity.getSubjectId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getSubjectId());
        }
        // boundSinceMillis is a boxed Long, so it can be absent. Null is stored as SQL NULL and
        // reads back as null rather than 0.
        if (entity.getBoundSinceMillis() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getBoundSinceMillis());
        }
      }
    };
  }

  // Inserts the whole list in one write transaction, so the batch is committed together. The
  // result is the list of ids the adapter collects for the entities.
  @Override
  public Object insertAll(final List<SampleEntity> samples,
      final Continuation<? super List<Long>> $completion) {
    // false/true asks for a writable connection inside a transaction. As a Kotlin suspend
    // function, this method (and every other one here) returns either the result or the coroutine
    // suspension marker, which is why the return type is Object.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfSampleEntity.insertAndReturnIdsList(_connection, samples);
    }, $completion);
  }

  // Returns rows not yet uploaded, oldest observation first, up to limit rows.
  @Override
  public Object pending(final int limit, final Continuation<? super List<SampleEntity>> $completion) {
    // The LIMIT placeholder takes the limit argument. In SQLite, a negative limit removes the cap
    // and 0 returns no rows. For example, with 500 pending rows and limit 100, this returns the
    // 100 with the smallest observedAtMillis. Rows with equal timestamps come back in no fixed
    // order.
    final String _sql = "SELECT * FROM samples WHERE uploaded = 0 ORDER BY observedAtMillis ASC LIMIT ?";
    // true/false asks for a read-only connection with no transaction, the same as every query
    // below.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // A new statement is prepared on each call and closed in the finally, so it is released even
      // when binding or reading throws.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, limit);
        // Column positions are looked up by name once, before the loop, because SELECT * returns
        // columns in table order. A column missing from the result throws here, before any row is
        // read.
        final int _columnIndexOfSourceSampleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceSampleId");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final int _columnIndexOfVendor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendor");
        final int _columnIndexOfMetricCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metricCode");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfObservedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "observedAtMillis");
        final int _columnIndexOfReceivedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receivedAtMillis");
        final int _columnIndexOfOrigin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "origin");
        final int _columnIndexOfVendorDerived = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorDerived");
        final int _columnIndexOfQualityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qualityCode");
        final int _columnIndexOfAlgorithmVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "algorithmVersion");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extraJson");
        final int _columnIndexOfUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uploaded");
        final int _columnIndexOfSubjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectId");
        final int _columnIndexOfBoundSinceMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boundSinceMillis");
        // When no row matches, the result is this empty list and never null.
        final List<SampleEntity> _result = new ArrayList<SampleEntity>();
        // Each step() moves to the next row and returns false once the rows run out, which ends
        // the loop.
        while (_stmt.step()) {
          final SampleEntity _item;
          final String _tmpSourceSampleId;
          // Each nullable text column is checked with isNull first, so a NULL cell becomes Java
          // null rather than text.
          if (_stmt.isNull(_columnIndexOfSourceSampleId)) {
            _tmpSourceSampleId = null;
          } else {
            _tmpSourceSampleId = _stmt.getText(_columnIndexOfSourceSampleId);
          }
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          final String _tmpVendor;
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null;
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor);
          }
          final String _tmpMetricCode;
          if (_stmt.isNull(_columnIndexOfMetricCode)) {
            _tmpMetricCode = null;
          } else {
            _tmpMetricCode = _stmt.getText(_columnIndexOfMetricCode);
          }
          final double _tmpValue;
          // The value and the timestamps are read without a null check. SQLite returns 0 or 0.0
          // for a NULL cell in these reads.
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          final long _tmpObservedAtMillis;
          _tmpObservedAtMillis = _stmt.getLong(_columnIndexOfObservedAtMillis);
          final long _tmpReceivedAtMillis;
          _tmpReceivedAtMillis = _stmt.getLong(_columnIndexOfReceivedAtMillis);
          final String _tmpOrigin;
          if (_stmt.isNull(_columnIndexOfOrigin)) {
            _tmpOrigin = null;
          } else {
            _tmpOrigin = _stmt.getText(_columnIndexOfOrigin);
          }
          final boolean _tmpVendorDerived;
          final int _tmp;
          // Turns the stored integer back into a boolean: 0 is false and any other value is true,
          // so a stored 1 or 2 both read as true.
          _tmp = (int) (_stmt.getLong(_columnIndexOfVendorDerived));
          _tmpVendorDerived = _tmp != 0;
          final String _tmpQualityCode;
          if (_stmt.isNull(_columnIndexOfQualityCode)) {
            _tmpQualityCode = null;
          } else {
            _tmpQualityCode = _stmt.getText(_columnIndexOfQualityCode);
          }
          final String _tmpAlgorithmVersion;
          if (_stmt.isNull(_columnIndexOfAlgorithmVersion)) {
            _tmpAlgorithmVersion = null;
          } else {
            _tmpAlgorithmVersion = _stmt.getText(_columnIndexOfAlgorithmVersion);
          }
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          final boolean _tmpUploaded;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfUploaded));
          _tmpUploaded = _tmp_1 != 0;
          final String _tmpSubjectId;
          if (_stmt.isNull(_columnIndexOfSubjectId)) {
            _tmpSubjectId = null;
          } else {
            _tmpSubjectId = _stmt.getText(_columnIndexOfSubjectId);
          }
          final Long _tmpBoundSinceMillis;
          if (_stmt.isNull(_columnIndexOfBoundSinceMillis)) {
            _tmpBoundSinceMillis = null;
          } else {
            _tmpBoundSinceMillis = _stmt.getLong(_columnIndexOfBoundSinceMillis);
          }
          // The arguments follow the entity constructor's order, which is also the INSERT column
          // order. Swapping two arguments of the same type, such as the two timestamps, would
          // still compile but would mix up the data.
          _item = new SampleEntity(_tmpSourceSampleId,_tmpMac,_tmpVendor,_tmpMetricCode,_tmpValue,_tmpObservedAtMillis,_tmpReceivedAtMillis,_tmpOrigin,_tmpVendorDerived,_tmpQualityCode,_tmpAlgorithmVersion,_tmpExtraJson,_tmpUploaded,_tmpSubjectId,_tmpBoundSinceMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts rows with uploaded = 0, the same condition pending uses, so callers can size upload
  // batches against it.
  @Override
  public Object pendingCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM samples WHERE uploaded = 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) always yields one row holding a number, which is 0 when nothing is pending. The
        // null results only cover a missing row or a NULL cell.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The long count is narrowed to int for the Integer result.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns every row for one metric from a start time onward, oldest first, with no upper bound
  // and no LIMIT.
  @Override
  public Object trend(final String metric, final long from,
      final Continuation<? super List<SampleEntity>> $completion) {
    // The >= makes from inclusive. Because there is no LIMIT, the list grows with the stored
    // history for that metric.
    final String _sql = "SELECT * FROM samples WHERE metricCode = ? AND observedAtMillis >= ? ORDER BY observedAtMillis ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null metric binds NULL. Since metricCode = NULL is never true in SQL, a null metric
        // returns an empty list, not every metric.
        if (metric == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, metric);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        // Same name-based column lookup as in pending.
        final int _columnIndexOfSourceSampleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceSampleId");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final int _columnIndexOfVendor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendor");
        final int _columnIndexOfMetricCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metricCode");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfObservedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "observedAtMillis");
        final int _columnIndexOfReceivedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receivedAtMillis");
        final int _columnIndexOfOrigin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "origin");
        final int _columnIndexOfVendorDerived = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorDerived");
        final int _columnIndexOfQualityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qualityCode");
        final int _columnIndexOfAlgorithmVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "algorithmVersion");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extraJson");
        final int _columnIndexOfUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uploaded");
        final int _columnIndexOfSubjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectId");
        final int _columnIndexOfBoundSinceMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boundSinceMillis");
        final List<SampleEntity> _result = new ArrayList<SampleEntity>();
        // Rows are decoded exactly as in pending. Any change to the entity's fields has to be
        // repeated in each of these loops.
        while (_stmt.step()) {
          final SampleEntity _item;
          final String _tmpSourceSampleId;
          if (_stmt.isNull(_columnIndexOfSourceSampleId)) {
            _tmpSourceSampleId = null;
          } else {
            _tmpSourceSampleId = _stmt.getText(_columnIndexOfSourceSampleId);
          }
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          final String _tmpVendor;
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null;
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor);
          }
          final String _tmpMetricCode;
          if (_stmt.isNull(_columnIndexOfMetricCode)) {
            _tmpMetricCode = null;
          } else {
            _tmpMetricCode = _stmt.getText(_columnIndexOfMetricCode);
          }
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          final long _tmpObservedAtMillis;
          _tmpObservedAtMillis = _stmt.getLong(_columnIndexOfObservedAtMillis);
          final long _tmpReceivedAtMillis;
          _tmpReceivedAtMillis = _stmt.getLong(_columnIndexOfReceivedAtMillis);
          final String _tmpOrigin;
          if (_stmt.isNull(_columnIndexOfOrigin)) {
            _tmpOrigin = null;
          } else {
            _tmpOrigin = _stmt.getText(_columnIndexOfOrigin);
          }
          final boolean _tmpVendorDerived;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfVendorDerived));
          _tmpVendorDerived = _tmp != 0;
          final String _tmpQualityCode;
          if (_stmt.isNull(_columnIndexOfQualityCode)) {
            _tmpQualityCode = null;
          } else {
            _tmpQualityCode = _stmt.getText(_columnIndexOfQualityCode);
          }
          final String _tmpAlgorithmVersion;
          if (_stmt.isNull(_columnIndexOfAlgorithmVersion)) {
            _tmpAlgorithmVersion = null;
          } else {
            _tmpAlgorithmVersion = _stmt.getText(_columnIndexOfAlgorithmVersion);
          }
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          final boolean _tmpUploaded;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfUploaded));
          _tmpUploaded = _tmp_1 != 0;
          final String _tmpSubjectId;
          if (_stmt.isNull(_columnIndexOfSubjectId)) {
            _tmpSubjectId = null;
          } else {
            _tmpSubjectId = _stmt.getText(_columnIndexOfSubjectId);
          }
          final Long _tmpBoundSinceMillis;
          if (_stmt.isNull(_columnIndexOfBoundSinceMillis)) {
            _tmpBoundSinceMillis = null;
          } else {
            _tmpBoundSinceMillis = _stmt.getLong(_columnIndexOfBoundSinceMillis);
          }
          _item = new SampleEntity(_tmpSourceSampleId,_tmpMac,_tmpVendor,_tmpMetricCode,_tmpValue,_tmpObservedAtMillis,_tmpReceivedAtMillis,_tmpOrigin,_tmpVendorDerived,_tmpQualityCode,_tmpAlgorithmVersion,_tmpExtraJson,_tmpUploaded,_tmpSubjectId,_tmpBoundSinceMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns one metric's rows inside a closed time window, optionally for a single device, oldest
  // first.
  @Override
  public Object history(final String metric, final long from, final long to, final String mac,
      final Continuation<? super List<SampleEntity>> $completion) {
    // BETWEEN includes both ends: from 1000 and to 2000 keeps rows at 1000 and at 2000. If from is
    // greater than to, nothing matches. The clause (? IS NULL OR mac = ?) makes the device filter
    // optional: a null mac disables it, and any other value requires an exact match.
    final String _sql = "SELECT * FROM samples WHERE metricCode = ? AND observedAtMillis BETWEEN ? AND ? AND (? IS NULL OR mac = ?) ORDER BY observedAtMillis ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (metric == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, metric);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, to);
        _argIndex = 4;
        // mac is bound at both 4 and 5 because each ? is a separate parameter. With mac null,
        // position 4 makes the clause true for every row. With mac "X", position 4 is not null, so
        // position 5 decides the match.
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _argIndex = 5;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        // Same column lookup and per-row decoding as the other list queries.
        final int _columnIndexOfSourceSampleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceSampleId");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final int _columnIndexOfVendor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendor");
        final int _columnIndexOfMetricCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metricCode");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfObservedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "observedAtMillis");
        final int _columnIndexOfReceivedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receivedAtMillis");
        final int _columnIndexOfOrigin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "origin");
        final int _columnIndexOfVendorDerived = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorDerived");
        final int _columnIndexOfQualityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qualityCode");
        final int _columnIndexOfAlgorithmVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "algorithmVersion");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extraJson");
        final int _columnIndexOfUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uploaded");
        final int _columnIndexOfSubjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectId");
        final int _columnIndexOfBoundSinceMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boundSinceMillis");
        final List<SampleEntity> _result = new ArrayList<SampleEntity>();
        while (_stmt.step()) {
          final SampleEntity _item;
          final String _tmpSourceSampleId;
          if (_stmt.isNull(_columnIndexOfSourceSampleId)) {
            _tmpSourceSampleId = null;
          } else {
            _tmpSourceSampleId = _stmt.getText(_columnIndexOfSourceSampleId);
          }
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          final String _tmpVendor;
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null;
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor);
          }
          final String _tmpMetricCode;
          if (_stmt.isNull(_columnIndexOfMetricCode)) {
            _tmpMetricCode = null;
          } else {
            _tmpMetricCode = _stmt.getText(_columnIndexOfMetricCode);
          }
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          final long _tmpObservedAtMillis;
          _tmpObservedAtMillis = _stmt.getLong(_columnIndexOfObservedAtMillis);
          final long _tmpReceivedAtMillis;
          _tmpReceivedAtMillis = _stmt.getLong(_columnIndexOfReceivedAtMillis);
          final String _tmpOrigin;
          if (_stmt.isNull(_columnIndexOfOrigin)) {
            _tmpOrigin = null;
          } else {
            _tmpOrigin = _stmt.getText(_columnIndexOfOrigin);
          }
          final boolean _tmpVendorDerived;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfVendorDerived));
          _tmpVendorDerived = _tmp != 0;
          final String _tmpQualityCode;
          if (_stmt.isNull(_columnIndexOfQualityCode)) {
            _tmpQualityCode = null;
          } else {
            _tmpQualityCode = _stmt.getText(_columnIndexOfQualityCode);
          }
          final String _tmpAlgorithmVersion;
          if (_stmt.isNull(_columnIndexOfAlgorithmVersion)) {
            _tmpAlgorithmVersion = null;
          } else {
            _tmpAlgorithmVersion = _stmt.getText(_columnIndexOfAlgorithmVersion);
          }
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          final boolean _tmpUploaded;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfUploaded));
          _tmpUploaded = _tmp_1 != 0;
          final String _tmpSubjectId;
          if (_stmt.isNull(_columnIndexOfSubjectId)) {
            _tmpSubjectId = null;
          } else {
            _tmpSubjectId = _stmt.getText(_columnIndexOfSubjectId);
          }
          final Long _tmpBoundSinceMillis;
          if (_stmt.isNull(_columnIndexOfBoundSinceMillis)) {
            _tmpBoundSinceMillis = null;
          } else {
            _tmpBoundSinceMillis = _stmt.getLong(_columnIndexOfBoundSinceMillis);
          }
          _item = new SampleEntity(_tmpSourceSampleId,_tmpMac,_tmpVendor,_tmpMetricCode,_tmpValue,_tmpObservedAtMillis,_tmpReceivedAtMillis,_tmpOrigin,_tmpVendorDerived,_tmpQualityCode,_tmpAlgorithmVersion,_tmpExtraJson,_tmpUploaded,_tmpSubjectId,_tmpBoundSinceMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Applies the history filter plus two optional filters and returns one page, newest first.
  @Override
  public Object historyPage(final String metric, final long from, final long to, final String mac,
      final Boolean vendorDerived, final boolean excludeZero, final int limit, final int offset,
      final Continuation<? super List<SampleEntity>> $completion) {
    // DESC puts the most recent match first. With limit 20 and offset 40, the page holds the 41st
    // through 60th newest matches. The clause (? = 0 OR value > 0) keeps every row when
    // excludeZero is false. When it is true, it drops rows whose value is zero or negative.
    final String _sql = "SELECT * FROM samples WHERE metricCode = ? AND observedAtMillis BETWEEN ? AND ? AND (? IS NULL OR mac = ?) AND (? IS NULL OR vendorDerived = ?) AND (? = 0 OR value > 0) ORDER BY observedAtMillis DESC LIMIT ? OFFSET ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (metric == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, metric);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, to);
        _argIndex = 4;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _argIndex = 5;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        // vendorDerived is tri-state. Null binds NULL at positions 6 and 7 and disables the
        // filter. True binds 1 and false binds 0, compared against the stored integer flag.
        _argIndex = 6;
        final Integer _tmp;
        if (vendorDerived == null) {
          _tmp = null;
        } else {
          _tmp = vendorDerived ? 1 : 0;
        }
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        // Position 7 repeats position 6, just as position 5 repeats the mac at 4. Both must carry
        // the same value for the optional test to work.
        _argIndex = 7;
        final Integer _tmp_1;
        if (vendorDerived == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = vendorDerived ? 1 : 0;
        }
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 8;
        // excludeZero is passed as 1 or 0 into the ? = 0 test.
        final int _tmp_2 = excludeZero ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_2);
        _argIndex = 9;
        // limit and offset are bound last, at positions 9 and 10, to match where their
        // placeholders sit at the end of the SQL.
        _stmt.bindLong(_argIndex, limit);
        _argIndex = 10;
        _stmt.bindLong(_argIndex, offset);
        // Same column lookup as the other list queries.
        final int _columnIndexOfSourceSampleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceSampleId");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final int _columnIndexOfVendor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendor");
        final int _columnIndexOfMetricCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metricCode");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfObservedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "observedAtMillis");
        final int _columnIndexOfReceivedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receivedAtMillis");
        final int _columnIndexOfOrigin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "origin");
        final int _columnIndexOfVendorDerived = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorDerived");
        final int _columnIndexOfQualityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qualityCode");
        final int _columnIndexOfAlgorithmVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "algorithmVersion");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extraJson");
        final int _columnIndexOfUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uploaded");
        final int _columnIndexOfSubjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectId");
        final int _columnIndexOfBoundSinceMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boundSinceMillis");
        final List<SampleEntity> _result = new ArrayList<SampleEntity>();
        while (_stmt.step()) {
          final SampleEntity _item;
          final String _tmpSourceSampleId;
          if (_stmt.isNull(_columnIndexOfSourceSampleId)) {
            _tmpSourceSampleId = null;
          } else {
            _tmpSourceSampleId = _stmt.getText(_columnIndexOfSourceSampleId);
          }
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          final String _tmpVendor;
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null;
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor);
          }
          final String _tmpMetricCode;
          if (_stmt.isNull(_columnIndexOfMetricCode)) {
            _tmpMetricCode = null;
          } else {
            _tmpMetricCode = _stmt.getText(_columnIndexOfMetricCode);
          }
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          final long _tmpObservedAtMillis;
          _tmpObservedAtMillis = _stmt.getLong(_columnIndexOfObservedAtMillis);
          final long _tmpReceivedAtMillis;
          _tmpReceivedAtMillis = _stmt.getLong(_columnIndexOfReceivedAtMillis);
          final String _tmpOrigin;
          if (_stmt.isNull(_columnIndexOfOrigin)) {
            _tmpOrigin = null;
          } else {
            _tmpOrigin = _stmt.getText(_columnIndexOfOrigin);
          }
          final boolean _tmpVendorDerived;
          final int _tmp_3;
          // The decoding is unchanged. The temporaries are numbered from _tmp_3 only because _tmp
          // through _tmp_2 already hold the bound filter values.
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfVendorDerived));
          _tmpVendorDerived = _tmp_3 != 0;
          final String _tmpQualityCode;
          if (_stmt.isNull(_columnIndexOfQualityCode)) {
            _tmpQualityCode = null;
          } else {
            _tmpQualityCode = _stmt.getText(_columnIndexOfQualityCode);
          }
          final String _tmpAlgorithmVersion;
          if (_stmt.isNull(_columnIndexOfAlgorithmVersion)) {
            _tmpAlgorithmVersion = null;
          } else {
            _tmpAlgorithmVersion = _stmt.getText(_columnIndexOfAlgorithmVersion);
          }
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          final boolean _tmpUploaded;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfUploaded));
          _tmpUploaded = _tmp_4 != 0;
          final String _tmpSubjectId;
          if (_stmt.isNull(_columnIndexOfSubjectId)) {
            _tmpSubjectId = null;
          } else {
            _tmpSubjectId = _stmt.getText(_columnIndexOfSubjectId);
          }
          final Long _tmpBoundSinceMillis;
          if (_stmt.isNull(_columnIndexOfBoundSinceMillis)) {
            _tmpBoundSinceMillis = null;
          } else {
            _tmpBoundSinceMillis = _stmt.getLong(_columnIndexOfBoundSinceMillis);
          }
          _item = new SampleEntity(_tmpSourceSampleId,_tmpMac,_tmpVendor,_tmpMetricCode,_tmpValue,_tmpObservedAtMillis,_tmpReceivedAtMillis,_tmpOrigin,_tmpVendorDerived,_tmpQualityCode,_tmpAlgorithmVersion,_tmpExtraJson,_tmpUploaded,_tmpSubjectId,_tmpBoundSinceMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Uses the same WHERE as historyPage without ordering or paging, so it gives the total that page
  // offsets walk through. For example, a count of 45 with limit 20 gives pages at offsets 0, 20
  // and 40, and the last page holds 5 rows. A filter change in one method must be made in the
  // other.
  @Override
  public Object historyCount(final String metric, final long from, final long to, final String mac,
      final Boolean vendorDerived, final boolean excludeZero, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM samples WHERE metricCode = ? AND observedAtMillis BETWEEN ? AND ? AND (? IS NULL OR mac = ?) AND (? IS NULL OR vendorDerived = ?) AND (? = 0 OR value > 0)";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (metric == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, metric);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, to);
        _argIndex = 4;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _argIndex = 5;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _argIndex = 6;
        final Integer _tmp;
        if (vendorDerived == null) {
          _tmp = null;
        } else {
          _tmp = vendorDerived ? 1 : 0;
        }
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 7;
        final Integer _tmp_1;
        if (vendorDerived == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = vendorDerived ? 1 : 0;
        }
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 8;
        final int _tmp_2 = excludeZero ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_2);
        final Integer _result;
        // Reads the single COUNT(*) row the same way pendingCount does.
        if (_stmt.step()) {
          final Integer _tmp_3;
          if (_stmt.isNull(0)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = (int) (_stmt.getLong(0));
          }
          _result = _tmp_3;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Computes min, max, average and count in one query over the same filtered rows as historyPage
  // and historyCount.
  @Override
  public Object historyStats(final String metric, final long from, final long to, final String mac,
      final Boolean vendorDerived, final boolean excludeZero,
      final Continuation<? super SampleStats> $completion) {
    // With no matching rows, MIN, MAX and AVG are NULL and COUNT is 0, which is why the first
    // three map to nullable Double. For values 2, 4 and 9 the result is min 2, max 9, avg 5.0,
    // count 3. With excludeZero set, zeros no longer pull the min or the average down.
    final String _sql = "SELECT MIN(value) AS minValue, MAX(value) AS maxValue, AVG(value) AS avgValue, COUNT(*) AS count FROM samples WHERE metricCode = ? AND observedAtMillis BETWEEN ? AND ? AND (? IS NULL OR mac = ?) AND (? IS NULL OR vendorDerived = ?) AND (? = 0 OR value > 0)";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (metric == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, metric);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, to);
        _argIndex = 4;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _argIndex = 5;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _argIndex = 6;
        final Integer _tmp;
        if (vendorDerived == null) {
          _tmp = null;
        } else {
          _tmp = vendorDerived ? 1 : 0;
        }
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 7;
        final Integer _tmp_1;
        if (vendorDerived == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = vendorDerived ? 1 : 0;
        }
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 8;
        final int _tmp_2 = excludeZero ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_2);
        final SampleStats _result;
        if (_stmt.step()) {
          // Results are read by position (0 through 3) in SELECT-list order, not by alias, so
          // reordering the SELECT list means moving these indexes too.
          final Double _tmpMin;
          if (_stmt.isNull(0)) {
            _tmpMin = null;
          } else {
            _tmpMin = _stmt.getDouble(0);
          }
          final Double _tmpMax;
          if (_stmt.isNull(1)) {
            _tmpMax = null;
          } else {
            _tmpMax = _stmt.getDouble(1);
          }
          final Double _tmpAvg;
          if (_stmt.isNull(2)) {
            _tmpAvg = null;
          } else {
            _tmpAvg = _stmt.getDouble(2);
          }
          final int _tmpCount;
          // COUNT is never NULL, so it is read without a null check.
          _tmpCount = (int) (_stmt.getLong(3));
          _result = new SampleStats(_tmpMin,_tmpMax,_tmpAvg,_tmpCount);
        } else {
          // The result is null only if the aggregate query returned no row at all.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns one device's rows since from, newest first, across all metrics.
  @Override
  public Object recentByMac(final String mac, final long from,
      final Continuation<? super List<SampleEntity>> $completion) {
    final String _sql = "SELECT * FROM samples WHERE mac = ? AND observedAtMillis >= ? ORDER BY observedAtMillis DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // There is no IS NULL guard here, unlike in history, so a null mac matches no rows and
        // returns an empty list.
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        final int _columnIndexOfSourceSampleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sourceSampleId");
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final int _columnIndexOfVendor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendor");
        final int _columnIndexOfMetricCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metricCode");
        final int _columnIndexOfValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _columnIndexOfObservedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "observedAtMillis");
        final int _columnIndexOfReceivedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receivedAtMillis");
        final int _columnIndexOfOrigin = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "origin");
        final int _columnIndexOfVendorDerived = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendorDerived");
        final int _columnIndexOfQualityCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qualityCode");
        final int _columnIndexOfAlgorithmVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "algorithmVersion");
        final int _columnIndexOfExtraJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extraJson");
        final int _columnIndexOfUploaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uploaded");
        final int _columnIndexOfSubjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectId");
        final int _columnIndexOfBoundSinceMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boundSinceMillis");
        final List<SampleEntity> _result = new ArrayList<SampleEntity>();
        while (_stmt.step()) {
          final SampleEntity _item;
          final String _tmpSourceSampleId;
          if (_stmt.isNull(_columnIndexOfSourceSampleId)) {
            _tmpSourceSampleId = null;
          } else {
            _tmpSourceSampleId = _stmt.getText(_columnIndexOfSourceSampleId);
          }
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          final String _tmpVendor;
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null;
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor);
          }
          final String _tmpMetricCode;
          if (_stmt.isNull(_columnIndexOfMetricCode)) {
            _tmpMetricCode = null;
          } else {
            _tmpMetricCode = _stmt.getText(_columnIndexOfMetricCode);
          }
          final double _tmpValue;
          _tmpValue = _stmt.getDouble(_columnIndexOfValue);
          final long _tmpObservedAtMillis;
          _tmpObservedAtMillis = _stmt.getLong(_columnIndexOfObservedAtMillis);
          final long _tmpReceivedAtMillis;
          _tmpReceivedAtMillis = _stmt.getLong(_columnIndexOfReceivedAtMillis);
          final String _tmpOrigin;
          if (_stmt.isNull(_columnIndexOfOrigin)) {
            _tmpOrigin = null;
          } else {
            _tmpOrigin = _stmt.getText(_columnIndexOfOrigin);
          }
          final boolean _tmpVendorDerived;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfVendorDerived));
          _tmpVendorDerived = _tmp != 0;
          final String _tmpQualityCode;
          if (_stmt.isNull(_columnIndexOfQualityCode)) {
            _tmpQualityCode = null;
          } else {
            _tmpQualityCode = _stmt.getText(_columnIndexOfQualityCode);
          }
          final String _tmpAlgorithmVersion;
          if (_stmt.isNull(_columnIndexOfAlgorithmVersion)) {
            _tmpAlgorithmVersion = null;
          } else {
            _tmpAlgorithmVersion = _stmt.getText(_columnIndexOfAlgorithmVersion);
          }
          final String _tmpExtraJson;
          if (_stmt.isNull(_columnIndexOfExtraJson)) {
            _tmpExtraJson = null;
          } else {
            _tmpExtraJson = _stmt.getText(_columnIndexOfExtraJson);
          }
          final boolean _tmpUploaded;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfUploaded));
          _tmpUploaded = _tmp_1 != 0;
          final String _tmpSubjectId;
          if (_stmt.isNull(_columnIndexOfSubjectId)) {
            _tmpSubjectId = null;
          } else {
            _tmpSubjectId = _stmt.getText(_columnIndexOfSubjectId);
          }
          final Long _tmpBoundSinceMillis;
          if (_stmt.isNull(_columnIndexOfBoundSinceMillis)) {
            _tmpBoundSinceMillis = null;
          } else {
            _tmpBoundSinceMillis = _stmt.getLong(_columnIndexOfBoundSinceMillis);
          }
          _item = new SampleEntity(_tmpSourceSampleId,_tmpMac,_tmpVendor,_tmpMetricCode,_tmpValue,_tmpObservedAtMillis,_tmpReceivedAtMillis,_tmpOrigin,_tmpVendorDerived,_tmpQualityCode,_tmpAlgorithmVersion,_tmpExtraJson,_tmpUploaded,_tmpSubjectId,_tmpBoundSinceMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets uploaded = 1 on rows whose sourceSampleId is in ids. After that, pending and pendingCount
  // no longer return those rows.
  @Override
  public Object markUploaded(final List<String> ids, final Continuation<? super Unit> $completion) {
    // The SQL is built before the block runs because the number of placeholders depends on the
    // list length. For example, 3 ids produce IN (?,?,?).
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("UPDATE samples SET uploaded = 1 WHERE sourceSampleId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binds ids in list order starting at position 1. The list is read twice, once for its
        // size above and once for its elements here, so it must not change between the two reads.
        // A null id binds NULL, which IN never matches. A duplicate id just matches the same row
        // again.
        for (String _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // One step runs the UPDATE, which returns no rows. Ids that match no row are ignored
        // without an error.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes the rows that history would return for the same arguments and returns the count the
  // connection reports.
  @Override
  public Object deleteRange(final String metric, final long from, final long to, final String mac,
      final Continuation<? super Integer> $completion) {
    // The WHERE matches history's, so calling history first with the same arguments lists exactly
    // what this call removes.
    final String _sql = "DELETE FROM samples WHERE metricCode = ? AND observedAtMillis BETWEEN ? AND ? AND (? IS NULL OR mac = ?)";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (metric == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, metric);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, from);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, to);
        _argIndex = 4;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _argIndex = 5;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        // The changed-row count is read on the same connection right after step, before anything
        // else runs on it, and becomes the Integer result.
        _stmt.step();
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes every row for one device across all metrics and times. It returns nothing, so the
  // caller cannot tell how many rows were removed. A null mac matches and deletes nothing.
  @Override
  public Object deleteByMac(final String mac, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM samples WHERE mac = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Moves all rows from oldMac to newMac and returns the changed-row count.
  @Override
  public Object remapMac(final String oldMac, final String newMac,
      final Continuation<? super Integer> $completion) {
    // The SET placeholder comes first, so newMac binds at position 1 and oldMac at position 2.
    // Swapping them would move rows in the opposite direction. A null oldMac matches nothing, and
    // a null newMac clears mac on the matched rows. When both are equal, the rows are rewritten
    // unchanged but still counted.
    final String _sql = "UPDATE samples SET mac = ? WHERE mac = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (newMac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, newMac);
        }
        _argIndex = 2;
        if (oldMac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, oldMac);
        }
        _stmt.step();
        // The count is read the same way as in deleteRange, right after the UPDATE steps.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Every field maps directly to text, integer or real storage, so no type converters are needed
  // and the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
