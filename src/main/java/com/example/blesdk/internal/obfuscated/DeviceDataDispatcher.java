/*
 * Wraps a DeviceDataCallback and moves each reply onto its handler before invoking it. onResponse,
 * onValue and onFail only post messages coded by what: 1 for success, 2 for failure with the error
 * code in obj, 3 for a result with the value in obj. onMessage later reads that code and calls the
 * matching method on the callback, skipping it when the callback is null. A what of 0 is treated
 * as a timeout and turned into error 6, and onValue clears any pending 0 message first. getValues
 * picks the data ids by testing the callback against a fixed list of types.
 */
package com.example.blesdk.internal.obfuscated;

import android.os.Message;

import com.example.blesdk.blering.BaseDataCallback;
import com.example.blesdk.blering.DeviceDataCallback;
import com.example.blesdk.callback.data.AlarmCallback;
import com.example.blesdk.callback.data.AlarmVibrationDurationCallback;
import com.example.blesdk.callback.data.BindInfoCallback;
import com.example.blesdk.callback.data.BoReminderCallback;
import com.example.blesdk.callback.data.BrightCallback;
import com.example.blesdk.callback.data.BrightLedLevelCallback;
import com.example.blesdk.callback.data.BrightTimeCallback;
import com.example.blesdk.callback.data.BtNameCallback;
import com.example.blesdk.callback.data.CallRemindCallback;
import com.example.blesdk.callback.data.CountReminderIntervalCallback;
import com.example.blesdk.callback.data.DateFormatCallback;
import com.example.blesdk.callback.data.DeviceChallengeCallback;
import com.example.blesdk.callback.data.FactoryInCallback;
import com.example.blesdk.callback.data.FactoryTestCallback;
import com.example.blesdk.callback.data.FallDetectCallback;
import com.example.blesdk.callback.data.FirmwareCallback;
import com.example.blesdk.callback.data.HealthDataBroCallback;
import com.example.blesdk.callback.data.HrBoActualReminderCallback;
import com.example.blesdk.callback.data.HrReminderCallback;
import com.example.blesdk.callback.data.LogCallback;
import com.example.blesdk.callback.data.LoginDeviceCallback;
import com.example.blesdk.callback.data.MuslimAlarmWakeupCallback;
import com.example.blesdk.callback.data.MuslimCountResetModeCallback;
import com.example.blesdk.callback.data.MuslimCountSwitchCallback;
import com.example.blesdk.callback.data.MuslimFlashCountCallback;
import com.example.blesdk.callback.data.MuslimGoalCallback;
import com.example.blesdk.callback.data.MuslimTimeDisplayModeCallback;
import com.example.blesdk.callback.data.PowerCallback;
import com.example.blesdk.callback.data.RecordControlCallback;
import com.example.blesdk.callback.data.RecordFileDeleteCallback;
import com.example.blesdk.callback.data.RecordFileListCallback;
import com.example.blesdk.callback.data.RecordFileTransferCallback;
import com.example.blesdk.callback.data.RecordFormatCallback;
import com.example.blesdk.callback.data.RecordStatusCallback;
import com.example.blesdk.callback.data.ScreenStatusCallback;
import com.example.blesdk.callback.data.SensorHistoryRawCallback;
import com.example.blesdk.callback.data.SensorRawControlCallback;
import com.example.blesdk.callback.data.SensorRawDataCallback;
import com.example.blesdk.callback.data.Sport3ResultCallback;
import com.example.blesdk.callback.data.SportDataPushCallback;
import com.example.blesdk.callback.data.SportGetControlCallback;
import com.example.blesdk.callback.data.SupportCallback;
import com.example.blesdk.callback.data.SwitchStatusCallback;
import com.example.blesdk.callback.data.SyncBloodSugarCallback;
import com.example.blesdk.callback.data.SyncBoCallback;
import com.example.blesdk.callback.data.SyncBpCallback;
import com.example.blesdk.callback.data.SyncHeartRateCallback;
import com.example.blesdk.callback.data.SyncHrvCallback;
import com.example.blesdk.callback.data.SyncMuslimCountCallback;
import com.example.blesdk.callback.data.SyncPressureCallback;
import com.example.blesdk.callback.data.SyncSleepJLCallback;
import com.example.blesdk.callback.data.SyncStepJL2Callback;
import com.example.blesdk.callback.data.SyncStepJLCallback;
import com.example.blesdk.callback.data.SyncTempCallback;
import com.example.blesdk.callback.data.TakePhotoCallback;
import com.example.blesdk.callback.data.TimedBloodOxygenCallback;
import com.example.blesdk.callback.data.TimedBloodPressureCallback;
import com.example.blesdk.callback.data.TimedBloodSugarCallback;
import com.example.blesdk.callback.data.TimedBodyTemperatureCallback;
import com.example.blesdk.callback.data.TimedHeartRateCallback;
import com.example.blesdk.callback.data.TimedHrvCallback;
import com.example.blesdk.callback.data.TimedPPGCallback;
import com.example.blesdk.callback.data.TimedStressCallback;
import com.example.blesdk.callback.data.VibrationCountCallback;
import com.example.blesdk.callback.data.VibrationIntervalCallback;
import com.example.blesdk.callback.data.VideoHidCallback;
import com.example.blesdk.callback.data.WearHandCallback;
import com.example.blesdk.callback.status.DeviceControlCallback;
import com.example.blesdk.callback.status.FindDeviceControlCallback;
import com.example.blesdk.callback.status.HealthDataControlCallback;
import com.example.blesdk.callback.status.MsgPushSettingCallback;
import com.example.blesdk.callback.status.MusicPushSettingCallback;
import com.example.blesdk.callback.status.MuslimCountCleanCallback;
import com.example.blesdk.callback.status.MuslimCountControlCallback;
import com.example.blesdk.callback.status.MuslimCountDebugCallback;
import com.example.blesdk.callback.status.RemindCallControlCallback;
import com.example.blesdk.callback.status.SportControlCallback;
import com.example.blesdk.callback.status.UnitSettingCallback;
import com.example.blesdk.rwbaselibrary.HandlerCallback;
import com.example.blesdk.utils.ByteConvertUtil;

/**
 * Dispatches device data callbacks through a handler.
 *
 * @param <T> data type
 */
public class DeviceDataDispatcher<T> implements ResponseHandler<T>, HandlerCallback {

    /** Handler that delivers the callbacks. */
    public final WeakHandler<DeviceDataDispatcher<T>> handler = new WeakHandler<>(this);

    /** External callback to notify. */
    public final DeviceDataCallback<T> callback;

    /**
     * Stores the callback as given. Null is allowed because every delivery in onMessage checks for
     * it, but getValues then matches no type and returns an empty array.
     */
    public DeviceDataDispatcher(DeviceDataCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * A response byte of 0 means success; any other byte is treated as a failure and routed
     * through onFail with the dataType and the byte converted by Byte2Int as the error code.
     */
    @Override
    public final void onResponse(byte response, int dataType) {
        if (response != 0) {
            onFail(dataType, ByteConvertUtil.Byte2Int(response));
        } else {
            // The success message carries no obj, because onSuccess takes no argument and no value
            // needs to travel with it.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The result rides in obj of a what-3 message and reaches the callback later, on the handler's
     * side.
     */
    @Override
    public final void onValue(T result) {
        // Removing pending what-0 messages first means a timeout queued for this exchange cannot
        // report error 6 after a result has already arrived.
        handler.removeMessages(0);
        Message msg = new Message();
        msg.what = 3;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * dataType is not forwarded. Only the error code travels, boxed into obj of a what-2 message,
     * so the callback learns the error but not which id failed.
     */
    @Override
    public final void onFail(int dataType, int error) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    /**
     * Decodes the what codes posted by the methods above, one branch per code. Any other code
     * falls through with no effect.
     */
    @Override
    public final void onMessage(Message message) {
        int what = message.what;
        // The timeout does not call the callback directly; it re-enters onFail, which posts a
        // what-2 message. For a BindInfoCallback this becomes onFail(769, 6) and, on the next
        // pass, callback.onFail(6).
        if (what == 0) {
            // timeout: report error 6 for the first data id
            onFail(getValues()[0], 6);
            return;
        }
        if (what == 1) {
            if (callback != null) {
                // onSuccess takes no arguments, so the dataType seen by onResponse is not passed
                // on.
                callback.onSuccess();
            }
            return;
        }
        if (what == 2) {
            if (callback != null) {
                // The cast to Integer holds because onFail is the only poster of what 2 and always
                // boxes an int.
                callback.onFail((Integer) message.obj);
            }
            return;
        }
        if (what == 3) {
            if (callback != null) {
                // The unchecked cast holds because only onValue posts what 3, and it always stores
                // a T.
                callback.onResult((T) message.obj);
            }
        }
    }

    /**
     * Returns the wrapped callback unchanged, which may be null.
     */
    @Override
    public final BaseDataCallback getCallback() {
        return callback;
    }

    /** Data ids handled by the wrapped callback type. */
    @Override
    public int[] getValues() {
        // Type tests run top to bottom and the first match wins. A callback that implements
        // several of these types gets only the ids of the earliest branch, so reordering branches
        // can change which ids a callback answers for.
        DeviceDataCallback<T> callback = this.callback;
        // A SingleIdCallback carries its own dataId. Testing it first lets that value override
        // every type-based id below.
        if (callback instanceof DataCallbacks.SingleIdCallback) {
            return new int[]{((DataCallbacks.SingleIdCallback) callback).dataId};
        }
        // 769 is also among the six fixed ids returned by DeviceAnswerHandler.getValues, as is 532
        // for SwitchStatusCallback further down.
        if (callback instanceof BindInfoCallback) {
            return new int[]{769};
        }
        if (callback instanceof LoginDeviceCallback) {
            return new int[]{770};
        }
        if (callback instanceof SupportCallback) {
            return new int[]{611};
        }
        if (callback instanceof PowerCallback) {
            return new int[]{515};
        }
        // The recording callbacks map to 2049, 2050 and then 2055 through 2058, one id per type.
        if (callback instanceof RecordControlCallback) {
            return new int[]{2049};
        }
        if (callback instanceof RecordStatusCallback) {
            return new int[]{2050};
        }
        if (callback instanceof RecordFileListCallback) {
            return new int[]{2055};
        }
        if (callback instanceof RecordFileTransferCallback) {
            return new int[]{2056};
        }
        if (callback instanceof RecordFileDeleteCallback) {
            return new int[]{2057};
        }
        if (callback instanceof RecordFormatCallback) {
            return new int[]{2058};
        }
        if (callback instanceof FirmwareCallback) {
            return new int[]{516};
        }
        if (callback instanceof DeviceControlCallback) {
            return new int[]{546};
        }
        // SyncStepJL2Callback is tested ahead of SyncStepJLCallback, so a callback implementing
        // both reports 1306, not 1282.
        if (callback instanceof SyncStepJL2Callback) {
            return new int[]{1306};
        }
        if (callback instanceof SyncStepJLCallback) {
            return new int[]{1282};
        }
        if (callback instanceof SyncSleepJLCallback) {
            return new int[]{1285};
        }
        if (callback instanceof SyncHeartRateCallback) {
            return new int[]{1283};
        }
        if (callback instanceof SyncBpCallback) {
            return new int[]{1284};
        }
        if (callback instanceof SyncBoCallback) {
            return new int[]{1289};
        }
        if (callback instanceof SyncTempCallback) {
            return new int[]{1288};
        }
        if (callback instanceof SyncHrvCallback) {
            return new int[]{1290};
        }
        if (callback instanceof SyncPressureCallback) {
            return new int[]{1293};
        }
        if (callback instanceof SyncBloodSugarCallback) {
            return new int[]{1296};
        }
        if (callback instanceof SyncMuslimCountCallback) {
            return new int[]{1303};
        }
        if (callback instanceof FindDeviceControlCallback) {
            return new int[]{564};
        }
        if (callback instanceof BrightLedLevelCallback) {
            return new int[]{614};
        }
        if (callback instanceof VideoHidCallback) {
            return new int[]{612};
        }
        if (callback instanceof WearHandCallback) {
            return new int[]{616};
        }
        if (callback instanceof MuslimCountSwitchCallback) {
            return new int[]{632};
        }
        if (callback instanceof MuslimCountResetModeCallback) {
            return new int[]{640};
        }
        if (callback instanceof TimedHeartRateCallback) {
            return new int[]{534};
        }
        if (callback instanceof TimedBloodOxygenCallback) {
            return new int[]{549};
        }
        if (callback instanceof TimedHrvCallback) {
            return new int[]{618};
        }
        if (callback instanceof TimedPPGCallback) {
            return new int[]{638};
        }
        if (callback instanceof TimedStressCallback) {
            return new int[]{619};
        }
        if (callback instanceof TimedBloodSugarCallback) {
            return new int[]{622};
        }
        if (callback instanceof TimedBloodPressureCallback) {
            return new int[]{636};
        }
        if (callback instanceof MuslimTimeDisplayModeCallback) {
            return new int[]{639};
        }
        if (callback instanceof FallDetectCallback) {
            return new int[]{637};
        }
        if (callback instanceof DeviceChallengeCallback) {
            return new int[]{773};
        }
        if (callback instanceof CountReminderIntervalCallback) {
            return new int[]{644};
        }
        if (callback instanceof BrightTimeCallback) {
            // One of only two branches that return more than one id. The timeout path in onMessage
            // uses just the first, so a timed-out BrightTimeCallback goes through onFail(520, 6)
            // and reaches the callback as onFail(6).
            return new int[]{520, 626};
        }
        if (callback instanceof HrReminderCallback) {
            return new int[]{633};
        }
        if (callback instanceof BoReminderCallback) {
            return new int[]{634};
        }
        if (callback instanceof SportDataPushCallback) {
            return new int[]{547};
        }
        if (callback instanceof Sport3ResultCallback) {
            return new int[]{1308};
        }
        if (callback instanceof LogCallback) {
            return new int[]{1291};
        }
        if (callback instanceof RemindCallControlCallback) {
            return new int[]{1034};
        }
        if (callback instanceof MuslimCountControlCallback) {
            return new int[]{1552};
        }
        if (callback instanceof HealthDataControlCallback) {
            return new int[]{1545};
        }
        // SportGetControlCallback precedes SportControlCallback, so a callback implementing both
        // is given 394241 rather than 1540. It is also the only id in this list above 2570.
        if (callback instanceof SportGetControlCallback) {
            return new int[]{394241};
        }
        if (callback instanceof SportControlCallback) {
            return new int[]{1540};
        }
        if (callback instanceof CallRemindCallback) {
            return new int[]{1539};
        }
        if (callback instanceof TakePhotoCallback) {
            return new int[]{1537};
        }
        if (callback instanceof MusicPushSettingCallback) {
            return new int[]{1026};
        }
        if (callback instanceof MsgPushSettingCallback) {
            return new int[]{1025};
        }
        if (callback instanceof SwitchStatusCallback) {
            return new int[]{532};
        }
        if (callback instanceof VibrationCountCallback) {
            return new int[]{523};
        }
        if (callback instanceof BtNameCallback) {
            return new int[]{613};
        }
        if (callback instanceof FactoryInCallback) {
            return new int[]{615};
        }
        if (callback instanceof BrightCallback) {
            return new int[]{524};
        }
        if (callback instanceof AlarmCallback) {
            return new int[]{528};
        }
        if (callback instanceof DateFormatCallback) {
            return new int[]{542};
        }
        if (callback instanceof MuslimFlashCountCallback) {
            return new int[]{627};
        }
        if (callback instanceof MuslimCountCleanCallback) {
            return new int[]{623};
        }
        if (callback instanceof MuslimGoalCallback) {
            return new int[]{608};
        }
        if (callback instanceof TimedBodyTemperatureCallback) {
            return new int[]{539};
        }
        if (callback instanceof HealthDataBroCallback) {
            // Nine ids for one callback type: a dispatcher wrapping a HealthDataBroCallback
            // answers for all of them, yet the timeout path passes only 548 to onFail.
            return new int[]{548, 589, 590, 591, 617, 620, 595, 561, 560};
        }
        if (callback instanceof SensorRawDataCallback) {
            return new int[]{763};
        }
        if (callback instanceof SensorHistoryRawCallback) {
            return new int[]{1310};
        }
        if (callback instanceof SensorRawControlCallback) {
            return new int[]{762};
        }
        if (callback instanceof AlarmVibrationDurationCallback) {
            return new int[]{642};
        }
        if (callback instanceof VibrationIntervalCallback) {
            return new int[]{643};
        }
        if (callback instanceof ScreenStatusCallback) {
            return new int[]{645};
        }
        if (callback instanceof UnitSettingCallback) {
            return new int[]{529};
        }
        if (callback instanceof FactoryTestCallback) {
            return new int[]{2570};
        }
        if (callback instanceof HrBoActualReminderCallback) {
            return new int[]{635};
        }
        if (callback instanceof MuslimAlarmWakeupCallback) {
            return new int[]{629};
        }
        if (callback instanceof MuslimCountDebugCallback) {
            return new int[]{630};
        }
        // Reached when the callback is null, since instanceof is false for null, or when it
        // matches none of the types above. Callers then get a zero-length array.
        return new int[0];
    }
}
