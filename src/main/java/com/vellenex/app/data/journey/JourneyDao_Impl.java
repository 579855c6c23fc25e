package com.vellenex.app.data.journey;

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
import java.util.Map;

import javax.annotation.processing.Generated;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Generated(
    value = "androidx.room.RoomProcessor"
)
@SuppressWarnings({"unchecked", "deprecation"})
public final class JourneyDao_Impl extends JourneyDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<JourneyProjectionEntity> __insertAdapterOfJourneyProjectionEntity;

  private final EntityInsertAdapter<JourneySyncStateEntity> __insertAdapterOfJourneySyncStateEntity;

  private final EntityInsertAdapter<JourneyOutboxEntity> __insertAdapterOfJourneyOutboxEntity;

  public JourneyDao_Impl(@NonNull final RoomDatabase __db) {
    super();
    this.__db = __db;
    this.__insertAdapterOfJourneyProjectionEntity = new EntityInsertAdapter<JourneyProjectionEntity>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR REPLACE INTO `journey_projection` (`ownerKey`,`kind`,`entityId`,`accountId`,`subjectId`,`payloadJson`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final JourneyProjectionEntity entity) {
        statement.bindText(1, entity.getOwnerKey());
        statement.bindText(2, entity.getKind());
        statement.bindText(3, entity.getEntityId());
        statement.bindText(4, entity.getAccountId());
        statement.bindText(5, entity.getSubjectId());
        statement.bindText(6, entity.getPayloadJson());
      }
    };
    this.__insertAdapterOfJourneySyncStateEntity = new EntityInsertAdapter<JourneySyncStateEntity>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR REPLACE INTO `journey_sync_state` (`ownerKey`,`accountId`,`subjectId`,`cursor`,`revision`,`updatedAtMillis`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final JourneySyncStateEntity entity) {
        statement.bindText(1, entity.getOwnerKey());
        statement.bindText(2, entity.getAccountId());
        statement.bindText(3, entity.getSubjectId());
        if (entity.getCursor() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getCursor());
        }
        statement.bindLong(5, entity.getRevision());
        statement.bindLong(6, entity.getUpdatedAtMillis());
      }
    };
    this.__insertAdapterOfJourneyOutboxEntity = new EntityInsertAdapter<JourneyOutboxEntity>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR IGNORE INTO `journey_outbox` (`operationId`,`accountId`,`subjectId`,`taskId`,`requestJson`,`state`,`attemptCount`,`lastError`,`createdAtMillis`,`updatedAtMillis`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final JourneyOutboxEntity entity) {
        statement.bindText(1, entity.getOperationId());
        statement.bindText(2, entity.getAccountId());
        statement.bindText(3, entity.getSubjectId());
        statement.bindText(4, entity.getTaskId());
        statement.bindText(5, entity.getRequestJson());
        statement.bindText(6, entity.getState());
        statement.bindLong(7, entity.getAttemptCount());
        if (entity.getLastError() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getLastError());
        }
        statement.bindLong(9, entity.getCreatedAtMillis());
        statement.bindLong(10, entity.getUpdatedAtMillis());
      }
    };
  }

  @Override
  public Object upsertProjections(final List<JourneyProjectionEntity> rows,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfJourneyProjectionEntity.insert(_connection, rows);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object upsertSyncState(final JourneySyncStateEntity state,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfJourneySyncStateEntity.insert(_connection, state);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object enqueueOutbox(final JourneyOutboxEntity entry,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfJourneyOutboxEntity.insert(_connection, entry);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object applySyncPage(final JourneySyncStateEntity state,
      final List<JourneyProjectionEntity> rows,
      final Map<String, ? extends List<String>> deletedByType,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> JourneyDao_Impl.super.applySyncPage(state, rows, deletedByType, __cont), $completion);
  }

  @Override
  public Object deleteAccountProjectionsAndSync(final String accountId,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> JourneyDao_Impl.super.deleteAccountProjectionsAndSync(accountId, __cont), $completion);
  }

  @Override
  public Object syncState(final String ownerKey,
      final Continuation<? super JourneySyncStateEntity> $completion) {
    final String _sql = "SELECT * FROM journey_sync_state WHERE ownerKey = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ownerKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ownerKey);
        }
        final int _columnIndexOfOwnerKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerKey");
        final int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
        final int _columnIndexOfSubjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectId");
        final int _columnIndexOfCursor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cursor");
        final int _columnIndexOfRevision = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "revision");
        final int _columnIndexOfUpdatedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAtMillis");
        final JourneySyncStateEntity _result;
        if (_stmt.step()) {
          final String _tmpOwnerKey = _stmt.getText(_columnIndexOfOwnerKey);
          final String _tmpAccountId = _stmt.getText(_columnIndexOfAccountId);
          final String _tmpSubjectId = _stmt.getText(_columnIndexOfSubjectId);
          final String _tmpCursor;
          if (_stmt.isNull(_columnIndexOfCursor)) {
            _tmpCursor = null;
          } else {
            _tmpCursor = _stmt.getText(_columnIndexOfCursor);
          }
          final long _tmpRevision = _stmt.getLong(_columnIndexOfRevision);
          final long _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis);
          _result = new JourneySyncStateEntity(_tmpOwnerKey,_tmpAccountId,_tmpSubjectId,_tmpCursor,_tmpRevision,_tmpUpdatedAtMillis);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object projectionPayloads(final String ownerKey, final String kind,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT payloadJson FROM journey_projection WHERE ownerKey = ? AND kind = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ownerKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ownerKey);
        }
        _argIndex = 2;
        if (kind == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, kind);
        }
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          _item = _stmt.getText(0);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteProjections(final String ownerKey,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM journey_projection WHERE ownerKey = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ownerKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ownerKey);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteProjectionIds(final String ownerKey, final String kind,
      final List<String> entityIds, final Continuation<? super Unit> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM journey_projection WHERE ownerKey = ? AND kind = ? AND entityId IN (");
    final int _inputSize = entityIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ownerKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ownerKey);
        }
        _argIndex = 2;
        if (kind == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, kind);
        }
        _argIndex = 3;
        for (String _item : entityIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAccountProjections(final String accountId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM journey_projection WHERE accountId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (accountId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, accountId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAccountSyncState(final String accountId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM journey_sync_state WHERE accountId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (accountId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, accountId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object activeOutbox(final String accountId,
      final Continuation<? super List<JourneyOutboxEntity>> $completion) {
    final String _sql = "SELECT * FROM journey_outbox WHERE accountId = ? AND state = 'pending' ORDER BY createdAtMillis";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (accountId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, accountId);
        }
        final int _columnIndexOfOperationId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "operationId");
        final int _columnIndexOfAccountId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountId");
        final int _columnIndexOfSubjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subjectId");
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "taskId");
        final int _columnIndexOfRequestJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requestJson");
        final int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
        final int _columnIndexOfAttemptCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attemptCount");
        final int _columnIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
        final int _columnIndexOfCreatedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAtMillis");
        final int _columnIndexOfUpdatedAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAtMillis");
        final List<JourneyOutboxEntity> _result = new ArrayList<JourneyOutboxEntity>();
        while (_stmt.step()) {
          final JourneyOutboxEntity _item;
          final String _tmpOperationId = _stmt.getText(_columnIndexOfOperationId);
          final String _tmpAccountId = _stmt.getText(_columnIndexOfAccountId);
          final String _tmpSubjectId = _stmt.getText(_columnIndexOfSubjectId);
          final String _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          final String _tmpRequestJson = _stmt.getText(_columnIndexOfRequestJson);
          final String _tmpState = _stmt.getText(_columnIndexOfState);
          final int _tmpAttemptCount = (int) (_stmt.getLong(_columnIndexOfAttemptCount));
          final String _tmpLastError;
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null;
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError);
          }
          final long _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis);
          final long _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis);
          _item = new JourneyOutboxEntity(_tmpOperationId,_tmpAccountId,_tmpSubjectId,_tmpTaskId,_tmpRequestJson,_tmpState,_tmpAttemptCount,_tmpLastError,_tmpCreatedAtMillis,_tmpUpdatedAtMillis);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markOutboxSending(final String operationId, final long now,
      final Continuation<? super Integer> $completion) {
    final String _sql = "UPDATE journey_outbox SET state = 'sending', attemptCount = attemptCount + 1, updatedAtMillis = ? WHERE operationId = ? AND state = 'pending'";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        if (operationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, operationId);
        }
        _stmt.step();
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markOutboxPending(final String operationId, final String error, final long now,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE journey_outbox SET state = 'pending', lastError = ?, updatedAtMillis = ? WHERE operationId = ?";
    return __markOutbox(_sql, operationId, error, now, $completion);
  }

  @Override
  public Object markOutboxConflict(final String operationId, final String error, final long now,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE journey_outbox SET state = 'conflict', lastError = ?, updatedAtMillis = ? WHERE operationId = ?";
    return __markOutbox(_sql, operationId, error, now, $completion);
  }

  private Object __markOutbox(final String _sql, final String operationId, final String error,
      final long now, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, error);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 3;
        if (operationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, operationId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object resetSendingOutbox(final long now, final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE journey_outbox SET state = 'pending', updatedAtMillis = ? WHERE state = 'sending'";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteOutbox(final String operationId,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM journey_outbox WHERE operationId = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (operationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, operationId);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
