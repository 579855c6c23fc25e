// Stand-in for the RWFit SDK's entry point com.example.blesdk.DHBleSdk (not served), written from
// its callers (ble/rwfit/RwfitAdapter and the engine's sync listeners). It hands its work to the
// engine of the first commit: the link and every command go through RingConnectBleManager, replies
// come back through its TransportCallback and reach the subscribed callbacks through
// DeviceDataDispatcher / DeviceAnswerHandler and the sync listeners (SyncManager).
package com.example.blesdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.example.blesdk.bean.function.AlarmRemainderBean
import com.example.blesdk.bean.function.BrightScreenBean
import com.example.blesdk.bean.function.BrightScreenLedBean
import com.example.blesdk.bean.function.BrightScreenTimeBean
import com.example.blesdk.bean.function.CallRemindBean
import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.HealthMonitorBean
import com.example.blesdk.bean.function.MsgPushBean
import com.example.blesdk.bean.function.PersonBean
import com.example.blesdk.bean.function.SupportMenuBean
import com.example.blesdk.bean.function.VideoHidBean
import com.example.blesdk.ble.bean.BleDevice
import com.example.blesdk.blering.BaseAnswerCallback
import com.example.blesdk.blering.BaseDataCallback
import com.example.blesdk.blering.DeviceDataCallback
import com.example.blesdk.blering.HealthMonitorType
import com.example.blesdk.blering.RingBleError
import com.example.blesdk.blering.RingConnectBleCallback
import com.example.blesdk.callback.HealthDataSyncCallback
import com.example.blesdk.callback.data.AlarmVibrationCallback
import com.example.blesdk.callback.data.BoAlertCallback
import com.example.blesdk.callback.data.CountReminderCallback
import com.example.blesdk.callback.data.FallDetectCallback
import com.example.blesdk.callback.data.HealthMeasurementCallback
import com.example.blesdk.callback.data.HealthMeasurementResult
import com.example.blesdk.callback.data.HealthRealtimeValue
import com.example.blesdk.callback.data.HrAlertCallback
import com.example.blesdk.callback.data.ReminderSettingCallback
import com.example.blesdk.callback.data.SupportCallback
import com.example.blesdk.callback.status.CustomStatusCallback
import com.example.blesdk.internal.obfuscated.DataCallbacks
import com.example.blesdk.internal.obfuscated.DeviceAnswerHandler
import com.example.blesdk.internal.obfuscated.DeviceDataDispatcher
import com.example.blesdk.internal.obfuscated.ResponseHandler
import com.example.blesdk.internal.obfuscated.RingConnectBleManager
import com.example.blesdk.internal.obfuscated.RwProtocol
import com.example.blesdk.internal.obfuscated.RwProtocol.OP_CONTROL
import com.example.blesdk.internal.obfuscated.RwProtocol.OP_GET
import com.example.blesdk.internal.obfuscated.RwProtocol.OP_SET
import com.example.blesdk.internal.obfuscated.SyncManager
import com.example.blesdk.internal.obfuscated.TransportCallback
import com.example.blesdk.utils.BleActivityMode
import com.example.blesdk.utils.WorkoutControlType

object DHBleSdk {
    private const val TAG = "DHBleSdk"

    /** Error given to a command that could not be written: no link, or the link dropped first. */
    const val ERROR_NOT_CONNECTED = 5

    /** Error given when a reply could not be read. */
    const val ERROR_BAD_REPLY = 4

    /** A get that hears nothing in this time fails with 6 (DeviceDataDispatcher's timeout). */
    private const val REPLY_TIMEOUT_MS = 10_000L

    private var appContext: Context? = null
    private var userConnectCallback: RingConnectBleCallback? = null
    private var password = "0000"
    private var device: BleDevice? = null

    /** Subscriptions, in order; one per set of data ids (a newer one replaces the older). */
    private val handlers = mutableListOf<ResponseHandler<*>>()

    /** Data ids of the frames written and not yet confirmed, oldest first (writes go one at a time). */
    private val pendingWrites = ArrayDeque<Int>()
    private var rx = ByteArray(0)

    fun initSDK(context: Context) {
        appContext = context.applicationContext
        RingConnectBleManager.init(context)
        RingConnectBleManager.connectCallback = linkEvents
        RingConnectBleManager.ringListener = link
    }

    fun prepareAutoPassword(pwd: String) {
        password = pwd
    }

    fun setConnectBleCallback(callback: RingConnectBleCallback) {
        userConnectCallback = callback
    }

    fun connectDeviceWithModel(bleDevice: BleDevice) {
        device = bleDevice
        RingConnectBleManager.connect(bleDevice)
    }

    fun disconnect() {
        RingConnectBleManager.disconnectRing()
    }

    // ---- subscriptions ----

    fun subscribeData(callback: BaseDataCallback<*>) {
        val handler = handlerFor(callback)
        val key = keyOf(handler)
        synchronized(handlers) {
            drop { keyOf(it) == key }
            handlers += handler
        }
    }

    /** Removes subscriptions; a reply timeout still pending on one of them is cancelled. */
    private fun drop(which: (ResponseHandler<*>) -> Boolean) = synchronized(handlers) {
        val gone = handlers.filter(which)
        handlers.removeAll(gone)
        gone.filterIsInstance<DeviceDataDispatcher<*>>().forEach { it.handler.removeMessages(0) }
    }

    /** Adds a subscription beside those on the same ids (SyncManager's end listeners). */
    fun subscribeExtra(callback: BaseDataCallback<*>) {
        synchronized(handlers) { handlers += handlerFor(callback) }
    }

    fun dispose(callback: BaseDataCallback<*>) {
        drop { h ->
            val c = h.callback
            c === callback || (c is DataCallbacks.SingleIdCallback<*> && c.inner === callback)
        }
    }

    private fun handlerFor(callback: BaseDataCallback<*>): ResponseHandler<*> = when (callback) {
        is BaseAnswerCallback -> DeviceAnswerHandler(callback)
        is DeviceDataCallback<*> -> DeviceDataDispatcher(bindId(callback))
        else -> throw IllegalArgumentException("unknown callback ${callback.javaClass.name}")
    }

    /** Callback types of the app that DeviceDataDispatcher's table does not know get their id here. */
    @Suppress("UNCHECKED_CAST")
    private fun bindId(callback: DeviceDataCallback<*>): DeviceDataCallback<Any?> = when (callback) {
        is HrAlertCallback -> DataCallbacks.SingleIdCallback(633, callback as DeviceDataCallback<Any?>)
        is BoAlertCallback -> DataCallbacks.SingleIdCallback(634, callback as DeviceDataCallback<Any?>)
        is AlarmVibrationCallback -> DataCallbacks.SingleIdCallback(642, callback as DeviceDataCallback<Any?>)
        is CountReminderCallback -> DataCallbacks.SingleIdCallback(644, callback as DeviceDataCallback<Any?>)
        else -> callback as DeviceDataCallback<Any?>
    }

    private fun keyOf(h: ResponseHandler<*>): String = when (h) {
        is DeviceAnswerHandler -> "answer:${h.customStatusId}"
        is MeasurementHandler -> "measure"
        else -> h.values.contentToString()
    }

    private fun handlersFor(id: Int): List<ResponseHandler<*>> = synchronized(handlers) {
        handlers.filter { h -> id in h.values || (h is DeviceAnswerHandler && h.customStatusId == id) }
    }

    private fun subscribeOnce(id: Int, callback: DeviceDataCallback<*>) {
        @Suppress("UNCHECKED_CAST")
        subscribeData(DataCallbacks.SingleIdCallback(id, callback as DeviceDataCallback<Any?>))
    }

    private fun answer(id: Int, callback: CustomStatusCallback) {
        val handler = DeviceAnswerHandler(id, callback)
        synchronized(handlers) {
            handlers.removeAll { keyOf(it) == keyOf(handler) }
            handlers += handler
        }
    }

    // ---- sending ----

    /** Gets arm the reply timeout of their subscriptions. */
    private fun send(op: Int, id: Int, value: ByteArray = ByteArray(0)) {
        if (op == OP_GET) {
            handlersFor(id).filterIsInstance<DeviceDataDispatcher<*>>().forEach {
                it.handler.removeMessages(0)
                it.handler.sendEmptyMessageDelayed(0, REPLY_TIMEOUT_MS)
            }
        }
        // Callers may be on any thread (the sampling scheduler runs on IO): the id is queued and the
        // frame handed to the engine under one lock, so both queues keep the same order.
        synchronized(pendingWrites) {
            pendingWrites.addLast(id)
            RingConnectBleManager.writeData(RwProtocol.encode(op, id, value))
        }
    }

    internal fun requestData(id: Int) = send(OP_GET, id)

    private fun failId(id: Int, code: Int) {
        Log.w(TAG, "command $id failed code=$code")
        handlersFor(id).forEach { it.onFail(id, code) }
    }

    // ---- the link ----

    private val link = object : TransportCallback {
        override fun onOpen() {
            rx = ByteArray(0)
        }

        override fun onText(text: String) {}

        override fun onData(data: ByteArray) {
            rx += data
            while (rx.isNotEmpty()) {
                val length = RwProtocol.frameLength(rx)
                if (length < 0) {
                    Log.w(TAG, "dropped ${rx.size} bytes outside a frame")
                    rx = ByteArray(0)
                    return
                }
                if (rx.size < length) return
                val frame = RwProtocol.decode(rx.copyOfRange(0, length))
                rx = rx.copyOfRange(length, rx.size)
                if (frame == null) {
                    Log.w(TAG, "dropped a frame with a bad checksum")
                } else {
                    dispatch(frame)
                }
            }
        }

        override fun onClose(reason: String) {
            rx = ByteArray(0)
            val lost = synchronized(pendingWrites) { pendingWrites.toList().also { pendingWrites.clear() } }
            lost.forEach { failId(it, ERROR_NOT_CONNECTED) }
        }

        override fun onAbort() {}

        override fun onWriteComplete() {
            synchronized(pendingWrites) { pendingWrites.removeFirstOrNull() }
        }

        override fun onWriteFailed() {
            val id = synchronized(pendingWrites) { pendingWrites.removeFirstOrNull() } ?: return
            failId(id, ERROR_NOT_CONNECTED)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatch(frame: RwProtocol.Frame) {
        val targets = handlersFor(frame.id)
        when (frame.op) {
            RwProtocol.OP_ACK -> {
                val status = if (frame.value.isNotEmpty()) frame.value[0] else 0
                targets.forEach { h ->
                    if (h is DeviceDataDispatcher<*>) h.handler.removeMessages(0)
                    h.onResponse(status, frame.id)
                }
            }
            RwProtocol.OP_DATA, RwProtocol.OP_PUSH -> {
                val value = try {
                    RwProtocol.decodeValue(frame.id, frame.value)
                } catch (e: IllegalArgumentException) {
                    Log.w(TAG, "unreadable reply ${frame.id}: ${e.message}")
                    targets.forEach { it.onFail(frame.id, ERROR_BAD_REPLY) }
                    return
                }
                targets.forEach { (it as ResponseHandler<Any?>).onValue(value) }
            }
        }
    }

    /** The engine's connection events: a ready link is signed in with the password first. */
    private val linkEvents = object : RingConnectBleCallback {
        override fun onRingConnecting(bleDevice: BleDevice?) {
            userConnectCallback?.onRingConnecting(bleDevice)
        }

        override fun onRingConnected(bleDevice: BleDevice?) {
            answer(772, object : CustomStatusCallback {
                override fun onSuccess() {
                    userConnectCallback?.onRingConnected(bleDevice)
                    readFunctionMenu(bleDevice)
                }

                override fun onFail(errorCode: Int) {
                    RingConnectBleManager.reportPasswordAuthFailed("code_$errorCode")
                }
            })
            send(OP_CONTROL, 772, password.toByteArray(Charsets.US_ASCII))
        }

        override fun onRingConnectFailed(bleDevice: BleDevice?, error: RingBleError) {
            userConnectCallback?.onRingConnectFailed(bleDevice, error)
        }

        override fun onRingDidFunctionMenu(bleDevice: BleDevice?, supportMenuBean: SupportMenuBean) {}
    }

    private fun readFunctionMenu(bleDevice: BleDevice?) {
        subscribeData(object : SupportCallback {
            override fun onSuccess() {}
            override fun onFail(errorCode: Int) = Log.w(TAG, "function menu failed code=$errorCode").let { }
            override fun onResult(data: SupportMenuBean?) {
                if (data != null) userConnectCallback?.onRingDidFunctionMenu(bleDevice, data)
            }
        })
        send(OP_GET, 611)
    }

    // ---- commands ----

    fun modifyDevicePwd(pwd: String, callback: CustomStatusCallback) {
        answer(772, object : CustomStatusCallback {
            override fun onSuccess() {
                password = pwd
                callback.onSuccess()
            }

            override fun onFail(errorCode: Int) = callback.onFail(errorCode)
        })
        send(OP_SET, 772, pwd.toByteArray(Charsets.US_ASCII))
    }

    fun getPowerJL() = send(OP_GET, 515)

    fun getFirmwareVersionJL() = send(OP_GET, 516)

    fun getAlarmRemindJL() = send(OP_GET, 528)

    fun setAlarmRemindJL(alarms: List<AlarmRemainderBean>) = send(OP_SET, 528, RwProtocol.alarms(alarms))

    fun controlFindDeviceJL() = send(OP_CONTROL, 564)

    fun setRaiseBrightScreenJL(bean: BrightScreenBean) =
        send(OP_SET, 524, RwProtocol.window(bean.isOpen, bean.startHour, bean.startMin, bean.endHour, bean.endMin).bytes())

    fun getScreenOn() = send(OP_GET, 645)

    fun setScreenOn(on: Boolean) = send(OP_SET, 645, RwProtocol.Writer().bool(on).bytes())

    fun setBrightScreenTimeJL(bean: BrightScreenTimeBean) = send(OP_SET, 520, RwProtocol.Writer().u8(bean.timeSecond).bytes())

    fun setRingBrightScreenSleepTime(bean: BrightScreenTimeBean) =
        send(OP_SET, 626, RwProtocol.window(bean.isOpen, bean.startHour, bean.startMin, bean.endHour, bean.endMin).bytes())

    fun setRingWearHand(right: Boolean) = send(OP_SET, 616, RwProtocol.Writer().bool(right).bytes())

    fun controlVibration(repeat: Int, interval: Int, time: Int, low: Int, high: Int, callback: CustomStatusCallback) {
        answer(RwProtocol.ID_VIBRATION_CONTROL, callback)
        send(OP_CONTROL, RwProtocol.ID_VIBRATION_CONTROL, RwProtocol.Writer().u8(repeat).u8(interval).u8(time).u8(low).u8(high).bytes())
    }

    fun setVibrationInterval(ms: Int) = send(OP_SET, 643, RwProtocol.Writer().u16(ms).bytes())

    fun setVibrationCount(level: Int, count: Int) = send(OP_SET, 523, RwProtocol.Writer().u8(level).u8(count).bytes())

    fun setAlarmVibrationDuration(seconds: Int) = send(OP_SET, 642, RwProtocol.Writer().u8(seconds).bytes())

    fun setCountReminderInterval(minutes: Int) = send(OP_SET, 644, RwProtocol.Writer().u16(minutes).bytes())

    fun deviceSetHrAlertCmd(open: Int, upper: Int, lower: Int) =
        send(OP_SET, 633, RwProtocol.Writer().u8(open).u8(upper).u8(lower).bytes())

    fun deviceSetBoAlertCmd(open: Int, lower: Int) = send(OP_SET, 634, RwProtocol.Writer().u8(open).u8(lower).bytes())

    fun ringSetTimeformat(mode: Int, callback: CustomStatusCallback) {
        answer(542, callback)
        send(OP_SET, 542, RwProtocol.Writer().u8(mode).bytes())
    }

    fun setFallDetect(on: Boolean, callback: FallDetectCallback) {
        subscribeData(callback)
        send(OP_SET, 637, RwProtocol.Writer().bool(on).bytes())
    }

    fun setRingLedLevel(bean: BrightScreenLedBean) = send(OP_SET, 614, RwProtocol.Writer().bool(bean.isOpen).u8(bean.lcdLevel).bytes())

    fun setVideoHidJL(bean: VideoHidBean) = send(OP_SET, 612, RwProtocol.Writer().u8(bean.hidOpen).bytes())

    /** 1 enters camera mode, 0 leaves it; leaving ends the photo subscription. */
    fun controlTakePhotoJL(mode: Int) {
        if (mode == 0) drop { 1537 in it.values }
        send(OP_CONTROL, 1537, RwProtocol.Writer().u8(mode).bytes())
    }

    fun setMeasureUnit(unit: Int) = send(OP_SET, 529, RwProtocol.Writer().u8(unit).bytes())

    /** 0 restart, 1 power off, 2 factory reset. */
    fun setPowerOffJL(mode: Int) = send(OP_CONTROL, 546, RwProtocol.Writer().u8(mode).bytes())

    fun getSedentaryRemind(callback: ReminderSettingCallback) {
        subscribeOnce(RwProtocol.ID_SEDENTARY, callback)
        send(OP_GET, RwProtocol.ID_SEDENTARY)
    }

    fun setSedentaryRemind(bean: DrinkReminderBean, callback: ReminderSettingCallback) {
        subscribeOnce(RwProtocol.ID_SEDENTARY, callback)
        send(OP_SET, RwProtocol.ID_SEDENTARY, RwProtocol.reminder(bean))
    }

    fun getDrinkRemind(callback: ReminderSettingCallback) {
        subscribeOnce(RwProtocol.ID_DRINK, callback)
        send(OP_GET, RwProtocol.ID_DRINK)
    }

    fun setDrinkRemind(bean: DrinkReminderBean, callback: ReminderSettingCallback) {
        subscribeOnce(RwProtocol.ID_DRINK, callback)
        send(OP_SET, RwProtocol.ID_DRINK, RwProtocol.reminder(bean))
    }

    fun getHealthMonitor(type: HealthMonitorType, callback: ReminderSettingCallback) {
        subscribeOnce(type.dataId, callback)
        send(OP_GET, type.dataId)
    }

    fun setHealthMonitor(type: HealthMonitorType, bean: HealthMonitorBean, callback: ReminderSettingCallback) {
        subscribeOnce(type.dataId, callback)
        send(OP_SET, type.dataId, RwProtocol.reminder(bean))
    }

    fun getSport3ResultJL() = send(OP_GET, 1308)

    fun setUserInfo(person: PersonBean) = send(
        OP_SET, RwProtocol.ID_USER_INFO,
        RwProtocol.Writer().u8(person.gender).u8(person.height).u16(person.weight).u8(person.age).u8(person.measureUnit).bytes(),
    )

    fun setPushMsgJL(msg: MsgPushBean) = send(
        OP_CONTROL, 1025,
        RwProtocol.Writer().u8(msg.msgType).u64(msg.timeMill).str(msg.appId).str(msg.title).str(msg.content).bytes(),
    )

    fun controlCallRemindJL(call: CallRemindBean) =
        send(OP_CONTROL, 1539, RwProtocol.Writer().str(call.phoneName).str(call.phoneNum).u64(call.timeMill).bytes())

    fun controlSportJL(mode: BleActivityMode, control: WorkoutControlType) =
        send(OP_CONTROL, 1540, RwProtocol.Writer().u8(mode.value).u8(control.value).bytes())

    fun setExerciseMore(on: Int) = send(OP_SET, RwProtocol.ID_EXERCISE_MORE, RwProtocol.Writer().u8(on).bytes())

    /** Syncs run on the main thread, where their replies arrive. */
    fun syncAllHealthData(callback: HealthDataSyncCallback) = onMain { SyncManager.lazyInstance.value.syncAll(callback) }

    fun syncHealthDataByType(type: Int, callback: HealthDataSyncCallback) =
        onMain { SyncManager.lazyInstance.value.syncByType(type, callback) }

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** open 1 starts a realtime measurement of dataType (a HealthDataType code), 0 stops it. */
    fun controlOpen(open: Int, dataType: Int, callback: HealthMeasurementCallback) {
        val handler = MeasurementHandler(open == 1, dataType, callback)
        synchronized(handlers) {
            handlers.removeAll { it is MeasurementHandler }
            if (open == 1) handlers += handler
        }
        send(OP_CONTROL, HEALTH_CONTROL, RwProtocol.Writer().u8(open).u8(dataType).bytes())
        if (open != 1) callback.onFinished(HealthMeasurementResult(true, 0))
    }

    private const val HEALTH_CONTROL = 1545

    /** Acks of the measurement control (1545) and the readings pushed on 548, for one callback. */
    private class MeasurementHandler(
        private val open: Boolean,
        private val dataType: Int,
        private val callback: HealthMeasurementCallback,
    ) : ResponseHandler<Any?> {
        override fun getCallback(): BaseDataCallback<Any?>? = null

        override fun getValues(): IntArray = intArrayOf(HEALTH_CONTROL, RwProtocol.ID_REALTIME)

        override fun onResponse(status: Byte, value: Int) {
            if (value != HEALTH_CONTROL || !open) return
            if (status.toInt() == 0) callback.onStarted() else finish(HealthMeasurementResult(false, status.toInt() and 0xFF))
        }

        override fun onValue(value: Any?) {
            when (value) {
                is HealthRealtimeValue -> if (value.dataType == dataType) callback.onData(value)
                is HealthMeasurementResult -> finish(value)
            }
        }

        override fun onFail(id: Int, param: Int) = finish(HealthMeasurementResult(false, param))

        private fun finish(result: HealthMeasurementResult) {
            synchronized(handlers) { handlers.remove(this) }
            callback.onFinished(result)
        }
    }
}
