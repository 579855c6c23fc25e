package com.vellenex.app.domain;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.processing.Generated;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Generated(
    value = "androidx.room.RoomProcessor"
)
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceBondDao_Impl implements DeviceBondDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<DeviceBondEntity> __insertAdapterOfDeviceBondEntity;

  public DeviceBondDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfDeviceBondEntity = new EntityInsertAdapter<DeviceBondEntity>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR REPLACE INTO `device_bonds` (`mac`,`deviceId`,`name`,`vendor`,`model`,`firmware`,`sdkVersion`,`serialNo`,`boundSinceMillis`,`lastSyncAtMillis`,`batteryPercent`,`capabilitiesJson`,`state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DeviceBondEntity entity) {
        if (entity.getMac() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getMac());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getDeviceId());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getVendor() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getVendor());
        }
        if (entity.getModel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getModel());
        }
        if (entity.getFirmware() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getFirmware());
        }
        if (entity.getSdkVersion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getSdkVersion());
        }
        if (entity.getSerialNo() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getSerialNo());
        }
        if (entity.getBoundSinceMillis() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getBoundSinceMillis());
        }
        if (entity.getLastSyncAtMillis() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLastSyncAtMillis());
        }
        if (entity.getBatteryPercent() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getBatteryPercent());
        }
        if (entity.getCapabilitiesJson() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getCapabilitiesJson());
        }
        if (entity.getState() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getState());
        }
      }
    };
  }

  @Override
  public Object upsert(final DeviceBondEntity bond, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfDeviceBondEntity.insert(_connection, bond);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object all(final Continuation<? super List<DeviceBondEntity>> $completion) {
    final String _sql = "SELECT * FROM device_bonds ORDER BY boundSinceMillis";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfVendor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendor");
        final int _columnIndexOfModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "model");
        final int _columnIndexOfFirmware = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmware");
        final int _columnIndexOfSdkVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdkVersion");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfBoundSinceMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boundSinceMillis");
        final int _columnIndexOfLastSyncAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncAtMillis");
        final int _columnIndexOfBatteryPercent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryPercent");
        final int _columnIndexOfCapabilitiesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "capabilitiesJson");
        final int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
        final List<DeviceBondEntity> _result = new ArrayList<DeviceBondEntity>();
        while (_stmt.step()) {
          final DeviceBondEntity _item;
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpVendor;
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null;
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor);
          }
          final String _tmpModel;
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null;
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel);
          }
          final String _tmpFirmware;
          if (_stmt.isNull(_columnIndexOfFirmware)) {
            _tmpFirmware = null;
          } else {
            _tmpFirmware = _stmt.getText(_columnIndexOfFirmware);
          }
          final String _tmpSdkVersion;
          if (_stmt.isNull(_columnIndexOfSdkVersion)) {
            _tmpSdkVersion = null;
          } else {
            _tmpSdkVersion = _stmt.getText(_columnIndexOfSdkVersion);
          }
          final String _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            _tmpSerialNo = _stmt.getText(_columnIndexOfSerialNo);
          }
          final Long _tmpBoundSinceMillis;
          if (_stmt.isNull(_columnIndexOfBoundSinceMillis)) {
            _tmpBoundSinceMillis = null;
          } else {
            _tmpBoundSinceMillis = _stmt.getLong(_columnIndexOfBoundSinceMillis);
          }
          final Long _tmpLastSyncAtMillis;
          if (_stmt.isNull(_columnIndexOfLastSyncAtMillis)) {
            _tmpLastSyncAtMillis = null;
          } else {
            _tmpLastSyncAtMillis = _stmt.getLong(_columnIndexOfLastSyncAtMillis);
          }
          final Integer _tmpBatteryPercent;
          if (_stmt.isNull(_columnIndexOfBatteryPercent)) {
            _tmpBatteryPercent = null;
          } else {
            _tmpBatteryPercent = (int) (_stmt.getLong(_columnIndexOfBatteryPercent));
          }
          final String _tmpCapabilitiesJson;
          if (_stmt.isNull(_columnIndexOfCapabilitiesJson)) {
            _tmpCapabilitiesJson = null;
          } else {
            _tmpCapabilitiesJson = _stmt.getText(_columnIndexOfCapabilitiesJson);
          }
          final String _tmpState;
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null;
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState);
          }
          _item = new DeviceBondEntity(_tmpMac,_tmpDeviceId,_tmpName,_tmpVendor,_tmpModel,_tmpFirmware,_tmpSdkVersion,_tmpSerialNo,_tmpBoundSinceMillis,_tmpLastSyncAtMillis,_tmpBatteryPercent,_tmpCapabilitiesJson,_tmpState);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object byMac(final String mac, final Continuation<? super DeviceBondEntity> $completion) {
    final String _sql = "SELECT * FROM device_bonds WHERE mac = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (mac == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mac);
        }
        final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
        final int _columnIndexOfDeviceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deviceId");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfVendor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vendor");
        final int _columnIndexOfModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "model");
        final int _columnIndexOfFirmware = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "firmware");
        final int _columnIndexOfSdkVersion = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sdkVersion");
        final int _columnIndexOfSerialNo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialNo");
        final int _columnIndexOfBoundSinceMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "boundSinceMillis");
        final int _columnIndexOfLastSyncAtMillis = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSyncAtMillis");
        final int _columnIndexOfBatteryPercent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "batteryPercent");
        final int _columnIndexOfCapabilitiesJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "capabilitiesJson");
        final int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
        final DeviceBondEntity _result;
        if (_stmt.step()) {
          final String _tmpMac;
          if (_stmt.isNull(_columnIndexOfMac)) {
            _tmpMac = null;
          } else {
            _tmpMac = _stmt.getText(_columnIndexOfMac);
          }
          final String _tmpDeviceId;
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null;
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId);
          }
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpVendor;
          if (_stmt.isNull(_columnIndexOfVendor)) {
            _tmpVendor = null;
          } else {
            _tmpVendor = _stmt.getText(_columnIndexOfVendor);
          }
          final String _tmpModel;
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null;
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel);
          }
          final String _tmpFirmware;
          if (_stmt.isNull(_columnIndexOfFirmware)) {
            _tmpFirmware = null;
          } else {
            _tmpFirmware = _stmt.getText(_columnIndexOfFirmware);
          }
          final String _tmpSdkVersion;
          if (_stmt.isNull(_columnIndexOfSdkVersion)) {
            _tmpSdkVersion = null;
          } else {
            _tmpSdkVersion = _stmt.getText(_columnIndexOfSdkVersion);
          }
          final String _tmpSerialNo;
          if (_stmt.isNull(_columnIndexOfSerialNo)) {
            _tmpSerialNo = null;
          } else {
            _tmpSerialNo = _stmt.getText(_columnIndexOfSerialNo);
          }
          final Long _tmpBoundSinceMillis;
          if (_stmt.isNull(_columnIndexOfBoundSinceMillis)) {
            _tmpBoundSinceMillis = null;
          } else {
            _tmpBoundSinceMillis = _stmt.getLong(_columnIndexOfBoundSinceMillis);
          }
          final Long _tmpLastSyncAtMillis;
          if (_stmt.isNull(_columnIndexOfLastSyncAtMillis)) {
            _tmpLastSyncAtMillis = null;
          } else {
            _tmpLastSyncAtMillis = _stmt.getLong(_columnIndexOfLastSyncAtMillis);
          }
          final Integer _tmpBatteryPercent;
          if (_stmt.isNull(_columnIndexOfBatteryPercent)) {
            _tmpBatteryPercent = null;
          } else {
            _tmpBatteryPercent = (int) (_stmt.getLong(_columnIndexOfBatteryPercent));
          }
          final String _tmpCapabilitiesJson;
          if (_stmt.isNull(_columnIndexOfCapabilitiesJson)) {
            _tmpCapabilitiesJson = null;
          } else {
            _tmpCapabilitiesJson = _stmt.getText(_columnIndexOfCapabilitiesJson);
          }
          final String _tmpState;
          if (_stmt.isNull(_columnIndexOfState)) {
            _tmpState = null;
          } else {
            _tmpState = _stmt.getText(_columnIndexOfState);
          }
          _result = new DeviceBondEntity(_tmpMac,_tmpDeviceId,_tmpName,_tmpVendor,_tmpModel,_tmpFirmware,_tmpSdkVersion,_tmpSerialNo,_tmpBoundSinceMillis,_tmpLastSyncAtMillis,_tmpBatteryPercent,_tmpCapabilitiesJson,_tmpState);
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
  public Object delete(final String mac, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM device_bonds WHERE mac = ?";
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

  @Override
  public Object touch(final String mac, final long at, final String state,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE device_bonds SET lastSyncAtMillis = ?, state = ? WHERE mac = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, at);
        _argIndex = 2;
        if (state == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, state);
        }
        _argIndex = 3;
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
