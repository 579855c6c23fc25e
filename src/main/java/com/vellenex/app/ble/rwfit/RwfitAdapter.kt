/*
 * Connects the app's VendorAdapter interface to the ring's BLE SDK. Each app request becomes an
 * SDK call, and each SDK callback is turned into a VendorEvent for the single listener set through
 * setEventListener. Scanning fills a MAC-keyed cache of BleDevice objects, which connect and
 * reconnect need. After connecting, the function-menu callback supplies lastSupportMenu, which
 * gates alarms, device options, auto-measure, reminders, camera and workouts. currentMac is the
 * MAC attached to the events, and many operations do nothing while it is null. Some state lives
 * between calls: the alarm list (always written back in full), the last reminder configs read, the
 * workout state and a reconnect timeout posted on the main looper.
 */
package com.vellenex.app.ble.rwfit

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.example.blesdk.DHBleSdk
import com.example.blesdk.bean.function.AlarmRemainderBean
import com.example.blesdk.bean.function.AlarmVibrationBean
import com.example.blesdk.bean.function.BoAlertBean
import com.example.blesdk.bean.function.BrightScreenBean
import com.example.blesdk.bean.function.BrightScreenLedBean
import com.example.blesdk.bean.function.BrightScreenTimeBean
import com.example.blesdk.bean.function.BrightVibrationBean
import com.example.blesdk.bean.function.CallRemindBean
import com.example.blesdk.bean.function.CountReminderBean
import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.FirmVersionBean
import com.example.blesdk.bean.function.HealthMonitorBean
import com.example.blesdk.bean.function.HrAlertBean
import com.example.blesdk.bean.function.MsgPushBean
import com.example.blesdk.bean.function.PersonBean
import com.example.blesdk.bean.function.PowerBean
import com.example.blesdk.bean.function.RingWearHandBean
import com.example.blesdk.bean.function.SupportMenuBean
import com.example.blesdk.bean.function.VibrationIntervalBean
import com.example.blesdk.bean.function.VideoHidBean
import com.example.blesdk.bean.sync.NewSportBean
import com.example.blesdk.bean.sync.SleepSyncBean
import com.example.blesdk.bean.sync.SportDataPushBean
import com.example.blesdk.bean.sync.SportResultBean
import com.example.blesdk.bean.sync.StepSyncBean
import com.example.blesdk.ble.ScanBleService
import com.example.blesdk.ble.bean.BleDevice
import com.example.blesdk.blering.HealthDataType
import com.example.blesdk.blering.HealthMonitorType
import com.example.blesdk.blering.RingBleError
import com.example.blesdk.blering.RingConnectBleCallback
import com.example.blesdk.callback.ScanDeviceCallback
import com.example.blesdk.callback.data.AlarmCallback
import com.example.blesdk.callback.data.AlarmVibrationCallback
import com.example.blesdk.callback.data.BoAlertCallback
import com.example.blesdk.callback.data.BrightLedLevelCallback
import com.example.blesdk.callback.data.BrightScreenTimeCallback
import com.example.blesdk.callback.data.CountReminderCallback
import com.example.blesdk.callback.data.FallDetectCallback
import com.example.blesdk.callback.data.FirmwareCallback
import com.example.blesdk.callback.data.HealthMeasurementCallback
import com.example.blesdk.callback.data.HealthMeasurementResult
import com.example.blesdk.callback.data.HealthRealtimeValue
import com.example.blesdk.callback.data.HrAlertCallback
import com.example.blesdk.callback.data.PowerCallback
import com.example.blesdk.callback.data.RaiseBrightScreenCallback
import com.example.blesdk.callback.data.ReminderSettingCallback
import com.example.blesdk.callback.data.ScreenStatusCallback
import com.example.blesdk.callback.data.Sport3ResultCallback
import com.example.blesdk.callback.data.SportDataPushCallback
import com.example.blesdk.callback.data.TakePhotoCallback
import com.example.blesdk.callback.data.VibrationCountCallback
import com.example.blesdk.callback.data.VibrationIntervalCallback
import com.example.blesdk.callback.data.VideoHidCallback
import com.example.blesdk.callback.data.WearHandCallback
import com.example.blesdk.callback.status.CustomStatusCallback
import com.example.blesdk.callback.status.SportControlCallback
import com.example.blesdk.callback.status.UnitSettingCallback
import com.example.blesdk.utils.BleActivityMode
import com.example.blesdk.utils.WorkoutControlType
import com.vellenex.app.ble.AlarmItem
import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.ble.ReminderItem
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.ble.SportRecordItem
import com.vellenex.app.ble.UserProfile
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.WorkoutMetrics
import com.vellenex.app.domain.ActivitySlot
import com.vellenex.app.domain.CapabilityCategory
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.DailyActivity
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.MetricSanity
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.vellenex.app.domain.SamplingProfile
import com.vellenex.app.domain.SleepNight
import com.vellenex.app.domain.SleepSegment
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.roundToLong

/**
 * savedBondStore is written each time the device reports its function menu, so every successful
 * connection rewrites the stored bond for that MAC.
 */
class RwfitAdapter(
    private val context: Context,
    private val savedBondStore: SavedBondStore,
) : VendorAdapter {

    companion object {
        /**
         * Interval sent by applySamplingProfile for SpO2, HRV, stress, blood sugar and blood
         * pressure. Only heart rate and temperature use the interval from the profile.
         */
        private const val FIXED_INTERVAL_MIN = 60
        /**
         * How long reconnect waits for the bonded MAC to show up in a scan. After that it stops
         * scanning and reports a timeout; 25_000 ms is 25 s.
         */
        private const val RECONNECT_WINDOW_MS = 25_000L
    }

    override val vendor = "rwfit"

    /**
     * There is one subscriber. setEventListener replaces any earlier one, and release sets it back
     * to null.
     */
    private var listener: ((VendorEvent) -> Unit)? = null
    override fun setEventListener(listener: (VendorEvent) -> Unit) {
        this.listener = listener
    }

    /**
     * Internal so that handlers in other files of the package can raise events. Nothing is queued,
     * so events raised before setEventListener or after release are lost without error.
     */
    internal fun emit(e: VendorEvent) {
        listener?.invoke(e)
    }

    /**
     * Every message uses one logcat tag with a vendor prefix, so a single filter shows all adapter
     * traffic.
     */
    internal fun log(msg: String) {
        Log.i("VellenexBLE", "[rwfit] $msg")
    }

    // 扫描期间缓存设备模型（connectDeviceWithModel 需要）
    private val discovered = mutableMapOf<String, BleDevice>()
    /**
     * MAC used in events, and the fallback when an SDK callback passes a null BleDevice. It is set
     * before connecting, in reconnect and in the function-menu callback. disconnect does not clear
     * it.
     */
    internal var currentMac: String? = null

    // 已绑定设备重连：待连的 mac 与对应的配对档案
    private var pendingConnectMac: String? = null
    /**
     * Set together with pendingConnectMac by reconnect and cleared together by the scan match, the
     * timeout runnable and disconnect. A non-null pendingConnectMac therefore means a reconnect is
     * waiting for its device.
     */
    private var pendingSaved: SavedBond? = null
    override val sdkVersion = "blesdk-rwfit-release_v2_261008"

    /**
     * Runs once per adapter instance, before any scan or connect, so the SDK, the scanner and the
     * auto password are ready for the first connection.
     */
    init {
        DHBleSdk.initSDK(context.applicationContext)
        ScanBleService.getService().initBle(context.applicationContext)
        // 预置设备密码 0000
        DHBleSdk.prepareAutoPassword("0000")
        log("SDK initSDK + initBle + prepareAutoPassword 完成")
    }

    override fun startScan() {
        log("startScan")
        ScanBleService.getService().initBle(context)
        // A new callback object is registered on every startScan call. The body below handles both
        // ordinary discovery and the wait for a bonded device.
        ScanBleService.getService().registerScanBleCallback(object : ScanDeviceCallback {
            override fun onScanDevice(bleDevice: BleDevice?) {
                // Null sightings are ignored.
                val d = bleDevice ?: return
                // Every sighting is cached under its MAC string exactly as reported, including the
                // awaited bonded device. connect and reconnect later look it up ignoring case.
                discovered[d.bleMac] = d
                log("发现设备 mac=${d.bleMac} name=${d.bleName} rssi=${d.bleRssi}")
                // 已绑定设备待重连：该 mac 出现即停扫并连接
                if (pendingConnectMac != null && d.bleMac.equals(pendingConnectMac, true)) {
                    // The saved bond is read before the pending fields are cleared. It fills in
                    // name, model and firmware when the advertisement lacks them.
                    val saved = pendingSaved
                    pendingConnectMac = null
                    pendingSaved = null
                    // Removing the timeout first stops the runnable from firing later for a
                    // reconnect that has already succeeded.
                    cancelReconnectWindow()
                    ScanBleService.getService().stopScan()
                    // This goes through connect, which finds d in discovered because it was cached
                    // a few lines above.
                    connect(
                        ScannedDevice(
                            mac = d.bleMac,
                            name = d.bleName ?: saved?.name ?: "RWFit Device",
                            vendor = vendor,
                            model = d.bleDeviceId ?: saved?.model,
                            rssi = d.bleRssi,
                            firmware = saved?.firmware,
                        )
                    )
                } else {
                    // Other devices, and the bonded device when no reconnect is pending, are
                    // offered as Found events. A device matched for reconnect is connected without
                    // a Found event.
                    emit(
                        VendorEvent.Found(
                            ScannedDevice(
                                mac = d.bleMac,
                                name = d.bleName ?: "RWFit Device",
                                vendor = vendor,
                                model = d.bleDeviceId,
                                rssi = d.bleRssi,
                            )
                        )
                    )
                }
            }
            // The end of a scan produces no event. A pending reconnect ends only through a match,
            // the timeout or disconnect.
            override fun onScanFinish() {}
            override fun onError(errorCode: Int, exception: Exception?) {
                emit(VendorEvent.Error("scan", "扫描错误 errorCode=$errorCode"))
            }
        })
        ScanBleService.getService().startScan(true, null)
    }

    override fun stopScan() {
        ScanBleService.getService().stopScan()
    }

    /**
     * Only registers the connection callback and starts the SDK connection. Connected,
     * Disconnected, Error and CapabilitiesReady all arrive later through that callback.
     */
    override fun connect(device: ScannedDevice) {
        log("connect 开始 mac=${device.mac} name=${device.name}")
        DHBleSdk.setConnectBleCallback(object : RingConnectBleCallback {
            override fun onRingConnecting(bleDevice: BleDevice?) {}
            override fun onRingConnected(bleDevice: BleDevice?) {
                log("onRingConnected")
                // Connection counts as valid data, so a later Disconnected event carries at least
                // the connect time.
                lastValidAt = Instant.now()
                // Falls back to currentMac when the SDK passes no device. If both are missing, the
                // event is dropped.
                val mac = bleDevice?.bleMac ?: currentMac ?: return
                emit(VendorEvent.Connected(mac))
            }
            override fun onRingConnectFailed(bleDevice: BleDevice?, error: RingBleError) {
                log("onRingConnectFailed ${error.name}")
                val mac = bleDevice?.bleMac ?: currentMac ?: return
                when (error) {
                    // Both a link loss and a user disconnect are reported as a normal Disconnected
                    // event with the time of the last valid data, not as an error.
                    RingBleError.DISCONNECTED, RingBleError.MANUAL_DISCONNECT ->
                        emit(VendorEvent.Disconnected(mac, lastValidAt))
                    // An authentication failure gets its own message. Every other error value
                    // gives a generic message with the enum name.
                    RingBleError.PASSWORD_AUTH_FAILED ->
                        emit(VendorEvent.Error("connect",
                            "设备密码认证失败：请确认手链未被其他手机绑定（必要时先解绑恢复默认密码 0000）"))
                    else ->
                        emit(VendorEvent.Error("connect", "连接失败 ${error.name}"))
                }
            }
            override fun onRingDidFunctionMenu(bleDevice: BleDevice?, supportMenuBean: SupportMenuBean) {
                lastValidAt = Instant.now()
                val mac = bleDevice?.bleMac ?: currentMac ?: return
                // The menu is mapped, then stored, then announced. A listener reacting to
                // CapabilitiesReady therefore already sees the new menu through supportsAlarm,
                // supportsWorkout and the other gates.
                val caps = mapCapabilities(supportMenuBean)
                lastSupportMenu = supportMenuBean
                val supported = caps.filter { it.supported }
                log("onRingDidFunctionMenu 能力回调：支持 ${supported.size} 项 / 共 ${caps.size} 项 → ${supported.joinToString(" / ") { it.display }}")
                // The MAC reported by the device replaces the one set at connect time.
                currentMac = mac
                // After the event, the stored user profile is pushed to the device and the bond is
                // saved with no firmware and the full capability list. This happens on every menu
                // callback.
                emit(VendorEvent.CapabilitiesReady(mac, caps))
                // 能力回调后下发用户档案
                applyUserProfile()
                // 建档：保存已发现能力列表
                savedBondStore.save(SavedBond(mac, bleDevice?.bleName ?: "RWFit", vendor, bleDevice?.bleDeviceId, null, caps))
            }
        })
        // Only devices seen by a scan during this adapter's lifetime can be connected. The MAC
        // comparison ignores case.
        val found = discovered.entries.firstOrNull { it.key.equals(device.mac, true) }?.value
        if (found != null) {
            // Set before the SDK call so that early callbacks without a device still have a MAC.
            currentMac = device.mac
            DHBleSdk.connectDeviceWithModel(found)
        } else {
            // No connection is attempted. The app has to scan again or use reconnect, which scans
            // by itself.
            emit(VendorEvent.Error("connect", "设备不在扫描列表，请重新扫描或从已保存配对重连"))
        }
    }

    // 上次收到有效值/确认时间（断开事件的 lastValidAt）
    internal var lastValidAt: Instant? = null
    // 最近一次能力回调的能力位
    private var lastSupportMenu: SupportMenuBean? = null

    // ── 定时采样：按采样档案逐项 setHealthMonitor（全天 00:00-23:59）──

    override fun applySamplingProfile(profile: SamplingProfile) {
        // This is null before the first menu callback. In that case every menu?.isX argument below
        // is null, which applyMonitor does not treat as unsupported, so all monitors are sent.
        val menu = lastSupportMenu
        // Skips a type only when its capability bit is explicitly false. Otherwise it sends a
        // whole-day window with the given on/off flag and interval.
        fun applyMonitor(type: HealthMonitorType, supported: Boolean?, open: Boolean, intervalMin: Int) {
            if (supported == false) {
                log("跳过 setHealthMonitor($type)：设备功能不支持")
                return
            }
            DHBleSdk.setHealthMonitor(type, HealthMonitorBean().apply {
                setOpen(open); remindDuration = intervalMin
                startHour = 0; startMin = 0; endHour = 23; endMin = 59
            }, object : ReminderSettingCallback {
                // Setting replies carry no data worth using. Only success or failure is logged.
                override fun onResult(data: DrinkReminderBean?) {}
                override fun onSuccess() = log("setHealthMonitor($type) 已下发")
                override fun onFail(errorCode: Int) = log("setHealthMonitor($type) 失败 errorCode=$errorCode")
            })
        }
        // Heart rate and temperature take their interval from the profile. The five types after
        // them always use FIXED_INTERVAL_MIN.
        applyMonitor(HealthMonitorType.HEART_RATE, menu?.isHr, profile.hrEnabled, profile.hrIntervalMin)
        applyMonitor(HealthMonitorType.BODY_TEMPERATURE, menu?.isDataTypeTemperature, profile.tempEnabled, profile.tempIntervalMin)
        applyMonitor(HealthMonitorType.BLOOD_OXYGEN, menu?.isBloodOxy, profile.spo2Enabled, FIXED_INTERVAL_MIN)
        applyMonitor(HealthMonitorType.HRV, menu?.isHrv, profile.hrvEnabled, FIXED_INTERVAL_MIN)
        applyMonitor(HealthMonitorType.STRESS, menu?.isPressure, profile.pressureEnabled, FIXED_INTERVAL_MIN)
        applyMonitor(HealthMonitorType.BLOOD_SUGAR, menu?.isBloodSugar, profile.bloodSugarEnabled, FIXED_INTERVAL_MIN)
        applyMonitor(HealthMonitorType.BLOOD_PRESSURE, menu?.isBloodPress, profile.bpEnabled, FIXED_INTERVAL_MIN)
    }

    // ── 历史数据同步（syncAllHealthData）──

    override fun readSleepHistory(from: LocalDate, to: LocalDate) {
        // Starts a full health sync but handles only the sleep part. Other categories delivered by
        // the same sync are left to HealthSyncHandler's own methods.
        DHBleSdk.syncAllHealthData(object : HealthSyncHandler() {
            override fun onSyncSleep(data: MutableList<SleepSyncBean>?) {
                if (data == null) return
                lastValidAt = Instant.now()
                // The MAC is read when the data arrives, not when the sync is requested. Without
                // one, the whole batch is dropped.
                val mac = currentMac ?: return
                // The night's day is taken from asleepTime, or from time when asleepTime is 0 or
                // less, in the phone's time zone. from and to are both inclusive, so from == to
                // keeps the nights that start on that one day.
                data.filter { b ->
                    val day = Instant.ofEpochSecond(b.asleepTime.takeIf { it > 0L } ?: b.time)
                        .atZone(ZoneId.systemDefault()).toLocalDate()
                    !day.isBefore(from) && !day.isAfter(to)
                }.mapNotNull { it.toNight() }.forEach { night ->
                    emit(VendorEvent.SleepNightReceived(mac, night))
                }
            }
        })
    }

    override fun readTrend(metric: Metric, from: Instant, to: Instant) {
        // Nothing is requested when no device MAC is known.
        val mac = currentMac ?: return
        // SchedHandler reports the requested metric, steps included, within [from, to].
        DHBleSdk.syncAllHealthData(SchedHandler(this, mac, metric, from, to))
    }

    // 仅上报时间窗内的有限正值
    internal fun emitScheduled(
        mac: String, metric: Metric, value: Double, unixSeconds: Long,
        vendorDerived: Boolean, from: Instant, to: Instant,
    ) {
        // A timestamp of 0 or less means there is no time. The sample is dropped before any
        // conversion.
        if (unixSeconds <= 0L) return
        val at = Instant.ofEpochSecond(unixSeconds)
        // Both window ends are inclusive. NaN, infinite, zero and negative values are dropped:
        // 72.0 stamped exactly at `to` passes, 0.0 does not.
        if (!value.isFinite() || value <= 0.0 || at.isBefore(from) || at.isAfter(to)) return
        // lastValidAt moves only for samples that pass every check above.
        lastValidAt = Instant.now()
        emit(VendorEvent.SampleReceived(mac, Sample(metric, value, at, SampleOrigin.SCHEDULED, vendorDerived)))
    }

    // ── 单次实时测量（controlOpen 1 开始 / 0 停止）──

    override fun startOneShotMeasurement(metric: Metric) {
        // Metrics without a real-time channel fail at once with an Error, and no SDK call is made.
        val dataType = measurementDataType(metric) ?: run {
            emit(VendorEvent.Error("oneShot", "该型号无此实时测量通道（SDK 无 API）")); return
        }
        val mac = currentMac ?: run {
            emit(VendorEvent.Error("oneShot", "设备未连接")); return
        }
        log("controlOpen(1, dataType=$dataType) ${metric.code}")
        // Captured by the callback and set by the first accepted frame. onFinished uses it to tell
        // a successful run with no usable value from one that produced data.
        var gotValue = false
        DHBleSdk.controlOpen(1, dataType, object : HealthMeasurementCallback {
            // Progress 0 marks the start. Each accepted frame later reports 100, so 100 can arrive
            // several times in one run.
            override fun onStarted() = emit(VendorEvent.OneShotProgress(mac, metric, 0))
            override fun onData(data: HealthRealtimeValue) {
                // Every frame refreshes lastValidAt, even frames that are rejected just below.
                lastValidAt = Instant.now()
                val now = Instant.now()
                // A frame is discarded when MetricSanity.normalize returns 0 or less for it.
                val value = MetricSanity.normalize(metric, data.value)
                if (value <= 0.0) {
                    log("忽略无效帧 value=${data.value} (${metric.code})"); return
                }
                // A systolic value only counts together with a plausible diastolic value. For
                // example, 120/80 passes, while 82/80 fails because the gap is under 5.
                if (metric == Metric.BLOOD_PRESSURE_SYS && !validBpPair(value, data.extraValue)) {
                    log("忽略异常血压帧 sys=$value dia=${data.extraValue}"); return
                }
                gotValue = true
                if (metric == Metric.BLOOD_PRESSURE_SYS) {
                    // 血压帧同时携带收缩压与舒张压
                    emit(VendorEvent.OneShotResult(mac, Sample(Metric.BLOOD_PRESSURE_SYS, value, now, SampleOrigin.REALTIME, true)))
                    // The diastolic value is taken from extraValue as received, without normalize,
                    // and both samples share one timestamp.
                    emit(VendorEvent.OneShotResult(mac, Sample(Metric.BLOOD_PRESSURE_DIA, data.extraValue, now, SampleOrigin.REALTIME, true)))
                } else {
                    // Every other metric takes its vendor-derived flag from vendorDerivedFor.
                    // Blood pressure is always marked vendor-derived.
                    emit(VendorEvent.OneShotResult(mac, Sample(metric, value, now, SampleOrigin.REALTIME, vendorDerivedFor(metric))))
                }
                emit(VendorEvent.OneShotProgress(mac, metric, 100))
            }
            override fun onFinished(result: HealthMeasurementResult) {
                log("onFinished success=${result.isSuccess} code=${result.errorCode} gotValue=$gotValue")
                // The channel is closed with controlOpen(0) whenever the SDK reports the end,
                // whatever the outcome.
                stopOneShot(dataType)
                // A device-reported failure takes precedence. A success with no accepted frame
                // gets a wearing hint. A success with data adds no further event.
                if (!result.isSuccess) {
                    emit(VendorEvent.Error("oneShot", "测量失败/超时 errorCode=${result.errorCode}"))
                } else if (!gotValue) {
                    emit(VendorEvent.Error("oneShot", "未取得有效值：请确认已佩戴贴合、设备贴近手机后重试"))
                }
            }
        })
    }

    /**
     * The single source of real-time support, read by supportsOneShot, startOneShotMeasurement and
     * stopOneShotMeasurement. The when has no else, so adding a Metric entry forces a decision
     * here.
     */
    private fun measurementDataType(metric: Metric): Int? = when (metric) {
        Metric.HEART_RATE -> HealthDataType.HEART_RATE.code
        Metric.BLOOD_PRESSURE_SYS -> HealthDataType.BLOOD_PRESSURE.code
        Metric.TEMPERATURE -> HealthDataType.TEMPERATURE.code
        Metric.SPO2 -> HealthDataType.BLOOD_OXYGEN.code
        Metric.HRV -> HealthDataType.HRV.code
        Metric.PRESSURE -> HealthDataType.STRESS.code
        Metric.BLOOD_SUGAR -> HealthDataType.BLOOD_SUGAR.code
        // Diastolic pressure has no channel of its own because it arrives in the systolic frame.
        Metric.STEPS, Metric.ECG, Metric.SLEEP_SUMMARY, Metric.BLOOD_PRESSURE_DIA, Metric.FATIGUE,
        Metric.BREATH_RATE, Metric.BODY_COMPOSITION, Metric.BLOOD_COMPONENT, Metric.GSR, Metric.MET -> null
    }

    override fun supportsOneShot(metric: Metric): Boolean = measurementDataType(metric) != null

    /**
     * Stopping a metric without a channel only logs. No SDK call is made.
     */
    override fun stopOneShotMeasurement(metric: Metric) {
        val dataType = measurementDataType(metric)
        if (dataType != null) {
            log("controlOpen(0, dataType=$dataType) 停止 ${metric.code}")
            stopOneShot(dataType)
            return
        }
        log("停止 ${metric.code}：该指标无实时通道，忽略")
    }

    /**
     * Exhaustive like measurementDataType. It is used only for single-metric real-time samples.
     */
    private fun vendorDerivedFor(metric: Metric): Boolean = when (metric) {
        Metric.HEART_RATE, Metric.TEMPERATURE, Metric.SPO2, Metric.STEPS, Metric.ECG -> false
        Metric.BLOOD_PRESSURE_SYS, Metric.HRV, Metric.PRESSURE, Metric.BLOOD_SUGAR, Metric.SLEEP_SUMMARY,
        Metric.BLOOD_PRESSURE_DIA, Metric.FATIGUE, Metric.BREATH_RATE, Metric.BODY_COMPOSITION,
        Metric.BLOOD_COMPONENT, Metric.GSR, Metric.MET -> true
    }

    /**
     * The stop command's callback ignores every result, so a failed stop is never reported.
     */
    private fun stopOneShot(dataType: Int) {
        DHBleSdk.controlOpen(0, dataType, object : HealthMeasurementCallback {
            override fun onStarted() {}
            override fun onData(data: HealthRealtimeValue) {}
            override fun onFinished(result: HealthMeasurementResult) {}
        })
    }

    /**
     * Never starts an update. It only reports progress -1 with a message, and emits nothing when
     * currentMac is null.
     */
    override fun ota(firmwarePath: String, targetVersion: String) {
        currentMac?.let { emit(VendorEvent.OtaProgress(it, -1, "固件升级当前版本未开放：缺少型号匹配校验，请使用官方 App 升级")) }
    }

    override fun reconnect(saved: SavedBond) {
        // Set immediately so that callbacks arriving before the function menu can use it.
        currentMac = saved.mac
        // 已发现则直连；未发现 → 扫描待机，出现即连接
        val found = discovered.entries.firstOrNull { it.key.equals(saved.mac, true) }?.value
        if (found != null) {
            // The device is already cached, so it connects at once. rssi 0 is passed because there
            // is no fresh sighting.
            connect(ScannedDevice(saved.mac, saved.name, vendor, saved.model, 0, saved.firmware))
        } else {
            // The device is unknown, so the scan callback will connect when this MAC appears.
            pendingConnectMac = saved.mac
            pendingSaved = saved
            startScan()
            // 超时未发现目标设备 → 清除待连、停扫并报错
            cancelReconnectWindow()
            val r = Runnable {
                // Acts only if the reconnect is still pending. If the device was found in time,
                // the pending MAC is already null and nothing happens.
                if (pendingConnectMac != null) {
                    pendingConnectMac = null
                    pendingSaved = null
                    stopScan()
                    emit(VendorEvent.Error("connect",
                        "重连超时：未扫描到已绑定设备「${saved.name}」，请确认设备已开机并在手机附近后重试。"))
                }
            }
            reconnectWindow = r
            // Posted on the main looper, so the timeout's stopScan and Error event run on the main
            // thread.
            uiHandler.postDelayed(r, RECONNECT_WINDOW_MS)
        }
    }

    /**
     * Property initializers run at construction, so this handler exists before reconnect can be
     * called even though it is declared after it.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the timeout runnable that is currently posted, if any, so it can be removed by
     * identity.
     */
    private var reconnectWindow: Runnable? = null

    /**
     * Removes the posted timeout and forgets it. Calling it with nothing posted does nothing.
     */
    private fun cancelReconnectWindow() {
        reconnectWindow?.let { uiHandler.removeCallbacks(it) }
        reconnectWindow = null
    }

    /**
     * Both callbacks are kept so that endWorkout can pass them to dispose. They are null when no
     * workout is active.
     */
    private var workoutPushCallback: SportDataPushCallback? = null
    private var workoutControlCallback: SportControlCallback? = null

    /**
     * Abandons any pending reconnect first, so a later sighting of the bonded MAC does not
     * connect. currentMac and workout state are left unchanged.
     */
    override fun disconnect() {
        pendingConnectMac = null
        pendingSaved = null
        cancelReconnectWindow()
        DHBleSdk.disconnect()
    }

    /**
     * After this, the listener is null and every further event is discarded.
     */
    override fun release() {
        stopScan(); disconnect(); listener = null
    }

    // ── 闹钟：getAlarmRemindJL / setAlarmRemindJL 全量列表协议 ──

    override val supportsAlarm: Boolean
        get() = lastSupportMenu?.isAlarm == true

    // 内部 7 位掩码第 i 位对应 SDK 星期数组第 (i+1)%7 位
    private fun repeatMask(arr: IntArray?): String =
        if (arr == null || arr.size < 7) "0000000"
        else (0..6).joinToString("") { i ->
            if (arr[(i + 1) % 7] == 1) "1" else "0"
        }

    /**
     * The inverse of repeatMask: SDK index i reads mask position (i+6)%7, so mask "1000000" sets
     * array[1]. Short masks are padded with '0' and long ones cut to seven characters, and any
     * character but '1' means off. repeatMask(repeatArray(m)) gives back m for any seven-character
     * 0/1 mask.
     */
    private fun repeatArray(mask: String): IntArray {
        val padded = mask.padEnd(7, '0').take(7)
        return IntArray(7) { i -> if (padded[(i + 6) % 7] == '1') 1 else 0 }
    }

    // 当前设备全量闹钟缓存（setAlarmRemindJL 为全量下发，增删改都需完整列表）
    private val alarmCache = mutableListOf<AlarmRemainderBean>()

    /**
     * Each read or write gets a fresh callback. Every reply replaces alarmCache with the list the
     * device returned, and a null list empties it.
     */
    private fun alarmCallback() = object : AlarmCallback {
        override fun onResult(alarms: List<AlarmRemainderBean>?) {
            val list = alarms.orEmpty()
            alarmCache.clear(); alarmCache.addAll(list)
            // The cache is updated even when no MAC is known. Only the events need one.
            val mac = currentMac ?: return
            emit(VendorEvent.AlarmsReceived(mac, list.map { a ->
                AlarmItem(a.alarmId, a.startHour, a.startMin, repeatMask(a.repeatModel), a.isOpen)
            }))
            // The same success event follows a read and a write, because both answer with the full
            // list.
            emit(VendorEvent.DeviceOpResult(mac, "alarm", true, "闹钟已同步"))
        }
        override fun onSuccess() {}
        override fun onFail(errorCode: Int) {
            currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "alarm", false, "闹钟操作失败：$errorCode")) }
        }
    }

    /**
     * Fills alarmCache, which addAlarm and deleteAlarm build on.
     */
    override fun readAlarms() {
        if (!supportsAlarm) { emit(VendorEvent.Error("alarm", "当前设备不支持闹钟功能")); return }
        log("RWFit 读取闹钟（getAlarmRemindJL）")
        // The callback is subscribed before the request, so the reply already has a receiver.
        DHBleSdk.subscribeData(alarmCallback())
        DHBleSdk.getAlarmRemindJL()
    }

    override fun addAlarm(hour: Int, minute: Int, repeatMask: String, open: Boolean) {
        if (!supportsAlarm) { emit(VendorEvent.Error("alarm", "当前设备不支持闹钟功能")); return }
        // New alarms are sent with id 0.
        val alarm = AlarmRemainderBean().apply {
            setAlarmTag("")
            startHour = hour; startMin = minute
            repeatModel = repeatArray(repeatMask)
            this.isOpen = open
            alarmId = 0
        }
        // The whole list is sent, so the cache must reflect the device. If readAlarms has not
        // returned yet, only the new alarm is sent.
        val all = alarmCache + alarm
        log("RWFit 下发闹钟（全量 ${all.size} 个）")
        DHBleSdk.subscribeData(alarmCallback())
        DHBleSdk.setAlarmRemindJL(all)
    }

    /**
     * Unlike readAlarms and addAlarm, an unsupported device gets no error event here.
     */
    override fun deleteAlarm(alarmId: Int) {
        if (!supportsAlarm) return
        // Removes every cached alarm with that id. An unknown id sends the cache unchanged.
        val remaining = alarmCache.filterNot { it.alarmId == alarmId }
        log("RWFit 删除闹钟（全量下发 ${remaining.size} 个）")
        DHBleSdk.subscribeData(alarmCallback())
        DHBleSdk.setAlarmRemindJL(remaining)
    }

    // ── 查找设备：controlFindDeviceJL ──

    override fun findDevice() {
        log("RWFit 查找设备（controlFindDeviceJL）")
        DHBleSdk.controlFindDeviceJL()
        // Success is reported right after the command is sent, with no confirmation from the
        // device.
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "findDevice", true, "已下发查找指令（设备灯/屏幕亮起）")) }
    }

    // ── 设备显示/佩戴/振动/时制/计数/跌倒：set* 下发 + 回调确认 ──

    // 按能力位列出可设置的设备选项
    override val supportedDeviceOptions: Set<String>
        get() {
            // No options are offered before the first menu callback.
            val menu = lastSupportMenu ?: return emptySet()
            val opts = mutableSetOf<String>()
            // Only an explicit true enables an option.
            if (menu.isRaiseBrightScreen == true) opts += "raise_to_wake"
            if (menu.isBrightScreenSleepTime == true) opts += "screen_sleep"
            if (menu.isBrightScreenTime == true) opts += "bright_duration"
            if (menu.isWearDir == true) opts += "wear_hand"
            // The single isLEDLight bit enables two options.
            if (menu.isLEDLight == true) {
                opts += "time_format"
                opts += "led_level"
            }
            if (menu.isSupportScreenControl == true) opts += "screen_control"
            if (menu.isSupportCountReminder == true) opts += "count_reminder"
            if (menu.isSupportFallDetect == true) opts += "fall_detect"
            if (menu.isSupportHrReminder == true) opts += "hr_alert"
            if (menu.isSupportBoReminder == true) opts += "bo_alert"
            if (menu.isSupportMotoVibrationLevel == true) opts += "vibration_strength"
            if (menu.isSupportVibrationControl == true) opts += "vibration_control"
            if (menu.isSupportAlarmVibrationDuration == true) opts += "alarm_vibration"
            if (menu.isSupportVibrationInterval == true) opts += "vibration_interval"
            if (menu.isSupportDevicePasswordAuth == true) opts += "password_reset"
            if (menu.isVideoHid == true) opts += "video_control"
            return opts
        }

    override fun setDeviceOption(key: String, value: String) {
        // Nothing is sent without currentMac. Each branch subscribes its callback, or passes one
        // directly, before issuing the command, and reports under its key through deviceOpResult
        // or deviceOpFail. Unknown keys fail with code -1.
        val mac = currentMac ?: return
        log("RWFit 设备设置 key=$key value=$value")
        when (key) {
            "raise_to_wake" -> {
                // Only the exact string "on" turns the feature on. Anything else turns it off.
                val on = value == "on"
                DHBleSdk.subscribeData(object : RaiseBrightScreenCallback {
                    override fun onResult(data: BrightScreenBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "抬腕亮屏已${if (on) "开启" else "关闭"}")
                })
                DHBleSdk.setRaiseBrightScreenJL(BrightScreenBean().apply {
                    // The window is fixed at 08:00–20:00 whatever the value.
                    this.isOpen = on; startHour = 8; startMin = 0; endHour = 20; endMin = 0
                })
            }
            "screen_control" -> {
                // "status" reads the current screen state instead of setting it. For any other
                // value, "on" is the only value that switches the screen on.
                if (value == "status") {  // 读屏幕状态
                    DHBleSdk.subscribeData(object : ScreenStatusCallback {
                        override fun onResult(data: Boolean?) =
                            deviceOpResult(mac, key, "屏幕当前${if (data == true) "开启" else "关闭"}")
                        override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                        override fun onSuccess() {}
                    })
                    DHBleSdk.getScreenOn()
                } else {
                    val on = value == "on"
                    DHBleSdk.subscribeData(object : ScreenStatusCallback {
                        override fun onResult(data: Boolean?) {}
                        override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                        override fun onSuccess() = deviceOpResult(mac, key, "屏幕已${if (on) "点亮" else "熄灭"}")
                    })
                    DHBleSdk.setScreenOn(on)
                }
            }
            "bright_duration" -> {
                // A non-numeric value falls back to 10 s. Numbers are sent without a range check.
                val sec = value.toIntOrNull() ?: 10
                DHBleSdk.subscribeData(object : BrightScreenTimeCallback {
                    override fun onResult(data: BrightScreenTimeBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "亮屏时长已设为 ${sec}s")
                })
                DHBleSdk.setBrightScreenTimeJL(BrightScreenTimeBean().apply { timeSecond = sec })
            }
            "screen_sleep" -> {
                val on = value == "on"
                DHBleSdk.subscribeData(object : BrightScreenTimeCallback {
                    override fun onResult(data: BrightScreenTimeBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "亮屏时间段已${if (on) "开启" else "关闭"}（20:00-08:00）")
                })
                DHBleSdk.setRingBrightScreenSleepTime(BrightScreenTimeBean().apply {
                    // The window is fixed at 20:00–08:00, across midnight, whatever the value.
                    this.isOpen = on; startHour = 20; startMin = 0; endHour = 8; endMin = 0
                })
            }
            "wear_hand" -> {
                // Any value other than "right" selects the left hand.
                val right = value == "right"
                DHBleSdk.subscribeData(object : WearHandCallback {
                    override fun onResult(data: RingWearHandBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "佩戴手已设为${if (right) "右手" else "左手"}")
                })
                DHBleSdk.setRingWearHand(right)
            }
            "vibration_control" -> {  // 振动测试：持续 / 单次 / 循环
                // Each preset row is destructured into the five SDK arguments in order. Unknown
                // values use the last row.
                val (repeat, interval, time, low, high) = when (value) {
                    "continuous" -> intArrayOf(0xFF, 2, 0, 0, 0)
                    "once" -> intArrayOf(3, 2, 0, 0, 0)
                    "loop" -> intArrayOf(0xFF, 2, 3, 2, 10)
                    else -> intArrayOf(0xFF, 0, 0, 0, 0)  // off
                }
                DHBleSdk.controlVibration(repeat, interval, time, low, high, object : CustomStatusCallback {
                    override fun onSuccess() = deviceOpResult(mac, key, "振动测试已执行")
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                })
            }
            "vibration_interval" -> {
                // A non-numeric value falls back to 500. The success message reports the number in
                // milliseconds.
                val sec = value.toIntOrNull() ?: 500
                DHBleSdk.subscribeData(object : VibrationIntervalCallback {
                    override fun onResult(data: VibrationIntervalBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "振动间隔已设为 ${sec}ms")
                })
                DHBleSdk.setVibrationInterval(sec)
            }
            "vibration_strength" -> {  // 1 低 / 2 中 / 3 高
                // Unknown strings send level 0.
                val level = when (value) { "low" -> 1; "medium" -> 2; "high" -> 3; else -> 0 }
                DHBleSdk.subscribeData(object : VibrationCountCallback {
                    override fun onResult(data: BrightVibrationBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "振动强度已设置")
                })
                DHBleSdk.setVibrationCount(level, 2)
            }
            "alarm_vibration" -> {
                // A non-numeric value falls back to 2 seconds.
                val sec = value.toIntOrNull() ?: 2
                DHBleSdk.subscribeData(object : AlarmVibrationCallback {
                    override fun onResult(data: AlarmVibrationBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "闹钟振动时长已设为 ${sec}s")
                })
                DHBleSdk.setAlarmVibrationDuration(sec)
            }
            "count_reminder" -> {  // value="off" 关闭，否则分钟数
                // "off" or any other non-number becomes 0, which the message reports as closed.
                // "30" sets 30 minutes.
                val min = value.toIntOrNull() ?: 0
                DHBleSdk.subscribeData(object : CountReminderCallback {
                    override fun onResult(data: CountReminderBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "倒计时提醒已${if (min > 0) "${min}min" else "关闭"}")
                })
                DHBleSdk.setCountReminderInterval(min)
            }
            "hr_alert" -> {  // value="off" 关闭；否则上限值
                // Any value other than "off" opens the alert. A non-number such as "on" uses 160
                // as the limit; "150" uses 150.
                val open = value != "off"; val limit = value.toIntOrNull() ?: 160
                DHBleSdk.subscribeData(object : HrAlertCallback {
                    override fun onResult(data: HrAlertBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "心率预警已${if (open) "开启（上限 $limit）" else "关闭"}")
                })
                DHBleSdk.deviceSetHrAlertCmd(if (open) 1 else 0, limit, 255)
            }
            "bo_alert" -> {
                // Same rule as hr_alert, with a default lower limit of 94.
                val open = value != "off"; val limit = value.toIntOrNull() ?: 94
                DHBleSdk.subscribeData(object : BoAlertCallback {
                    override fun onResult(data: BoAlertBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "血氧预警已${if (open) "开启（下限 $limit）" else "关闭"}")
                })
                DHBleSdk.deviceSetBoAlertCmd(if (open) 1 else 0, limit)
            }
            "time_format" -> {
                // Only "12" selects mode 1. Every other value selects 24-hour mode 0.
                val mode = if (value == "12") 1 else 0
                DHBleSdk.ringSetTimeformat(mode, object : CustomStatusCallback {
                    override fun onSuccess() = deviceOpResult(mac, key, "时制已设为${if (mode == 1) "12 小时" else "24 小时"}")
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                })
            }
            "fall_detect" -> {
                val on = value == "on"
                DHBleSdk.setFallDetect(on, object : FallDetectCallback {
                    override fun onResult(data: Boolean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "跌倒检测已${if (on) "开启" else "关闭"}")
                })
            }
            "led_level" -> {  // "off" 关闭，否则为亮度等级
                // "off" or a non-number gives level 0, which sends isOpen=false with lcdLevel
                // raised to 1. "3" sends an open LED at level 3.
                val level = if (value == "off") 0 else (value.toIntOrNull() ?: 0)
                DHBleSdk.subscribeData(object : BrightLedLevelCallback {
                    override fun onResult(data: BrightScreenLedBean?) {}
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                    override fun onSuccess() = deviceOpResult(mac, key, "屏幕亮度已设置")
                })
                DHBleSdk.setRingLedLevel(BrightScreenLedBean().apply { this.isOpen = level > 0; lcdLevel = level.coerceAtLeast(1) })
            }
            "password_reset" -> {  // 恢复默认密码 0000
                DHBleSdk.modifyDevicePwd("0000", object : CustomStatusCallback {
                    override fun onSuccess() = deviceOpResult(mac, key, "设备密码已恢复为默认 0000")
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                })
            }
            "video_control" -> {  // off/video/book/music → 0/1/2/3
                val which = when (value) {
                    "video" -> 1; "book" -> 2; "music" -> 3; else -> 0
                }
                DHBleSdk.subscribeData(object : VideoHidCallback {
                    override fun onResult(data: VideoHidBean?) {}
                    override fun onSuccess() = deviceOpResult(mac, key, "视频 HID 模式已设置")
                    override fun onFail(errorCode: Int) = deviceOpFail(key, errorCode)
                })
                DHBleSdk.setVideoHidJL(VideoHidBean().apply { hidOpen = which })
            }
            else -> deviceOpFail(key, -1)
        }
    }

    /**
     * Success and failure use different event types: DeviceOpResult for success and Error for
     * failure, both under "deviceOption:<key>". Listeners must watch both.
     */
    private fun deviceOpResult(mac: String, key: String, message: String) =
        emit(VendorEvent.DeviceOpResult(mac, "deviceOption:$key", true, message))
    private fun deviceOpFail(key: String, code: Int) =
        emit(VendorEvent.Error("deviceOption:$key", "设置失败（code=$code）"))

    /** The same results, for the option callbacks declared in their own files. */
    internal fun setDeviceOptionOk(mac: String, key: String, message: String) = deviceOpResult(mac, key, message)
    internal fun setDeviceOptionFail(key: String, code: Int) = deviceOpFail(key, code)

    // ── 设备电量/信息：getPowerJL / getFirmwareVersionJL ──

    override fun readDeviceInfo() {
        // Firmware and battery are requested separately. Each reply becomes its own
        // DeviceInfoReceived carrying only that one field, and failures are only logged.
        val mac = currentMac ?: return
        // 固件设备编码（FirmVersionBean.deviceNo，缺失时取 deviceClazz）
        DHBleSdk.subscribeData(object : FirmwareCallback {
            override fun onResult(data: FirmVersionBean?) {
                val encoding = data?.deviceNo ?: data?.deviceClazz
                // Blank encodings produce no event.
                if (encoding.isNullOrBlank()) return
                emit(VendorEvent.DeviceInfoReceived(mac, firmware = encoding))
            }
            override fun onSuccess() {}
            override fun onFail(errorCode: Int) {
                log("getFirmwareVersionJL 失败 errorCode=$errorCode")
            }
        })
        DHBleSdk.getFirmwareVersionJL()

        // 电量（getPowerJL → PowerBean.power）
        DHBleSdk.subscribeData(object : PowerCallback {
            override fun onResult(data: PowerBean?) {
                // A null battery reply is ignored.
                data ?: return
                emit(VendorEvent.DeviceInfoReceived(mac, battery = data.power))
            }
            override fun onSuccess() {}
            override fun onFail(errorCode: Int) = log("getPowerJL 失败 errorCode=$errorCode")
        })
        DHBleSdk.getPowerJL()
    }

    // ── 远程相机：controlTakePhotoJL ──

    override val supportsCameraRemote: Boolean
        get() = lastSupportMenu?.isTakePhoto == true

    override fun startCameraMode() {
        val mac = currentMac ?: return
        // Devices without the photo bit get a closed CameraState at once, and no command is sent.
        if (!supportsCameraRemote) {
            emit(VendorEvent.CameraState(mac, open = false, message = "当前手链不支持拍照能力")); return
        }
        // 回调值 2 表示设备端触发拍照 → 手机快门
        DHBleSdk.subscribeData(object : TakePhotoCallback {
            override fun onResult(data: Int?) {
                if (data == 2) emit(VendorEvent.CameraShutter(mac))
            }
            // Open state is reported only when the SDK confirms the mode switch.
            override fun onSuccess() = emit(VendorEvent.CameraState(mac, open = true))
            override fun onFail(errorCode: Int) =
                emit(VendorEvent.CameraState(mac, open = false, message = "进入拍照模式失败：$errorCode"))
        })
        log("进入远程相机模式（controlTakePhotoJL 1）")
        DHBleSdk.controlTakePhotoJL(1)
    }

    /**
     * Reports the camera closed right after sending the command, without waiting for confirmation,
     * and also for devices that lack the feature.
     */
    override fun stopCameraMode() {
        log("退出远程相机模式（controlTakePhotoJL 0）")
        DHBleSdk.controlTakePhotoJL(0)
        currentMac?.let { emit(VendorEvent.CameraState(it, open = false)) }
    }

    // ── 测量单位：setMeasureUnit ──

    override fun setUnitFormat(metric: Boolean) {
        // Nothing is sent without a MAC. Success and failure both arrive as DeviceOpResult under
        // "unitFormat".
        val mac = currentMac ?: return
        DHBleSdk.subscribeData(object : UnitSettingCallback {
            override fun onResult(data: Int?) {}
            override fun onSuccess() = emit(VendorEvent.DeviceOpResult(mac, "unitFormat", true, if (metric) "已设为公制" else "已设为英制"))
            override fun onFail(errorCode: Int) = emit(VendorEvent.DeviceOpResult(mac, "unitFormat", false, "单位设置失败：$errorCode"))
        })
        // 0 公制 / 1 英制
        DHBleSdk.setMeasureUnit(if (metric) 0 else 1)
    }

    // ── 固件检查：getFirmwareVersionJL ──

    override fun checkFirmwareUpdate() {
        // Only reads and reports the current firmware. No newer version is looked up.
        val mac = currentMac ?: return
        DHBleSdk.subscribeData(object : FirmwareCallback {
            override fun onResult(data: FirmVersionBean?) {
                // A null reply counts as failure, not as success with empty fields.
                if (data == null) {
                    emit(VendorEvent.DeviceOpResult(mac, "firmwareCheck", false, "未读取到固件信息")); return
                }
                emit(VendorEvent.DeviceOpResult(mac, "firmwareCheck", true,
                    "当前固件 ${data.deviceNo}（型号 ${data.deviceClazz}）；固件下载地址需由厂商配置后检测更新"))
            }
            override fun onSuccess() {}
            override fun onFail(errorCode: Int) = emit(VendorEvent.DeviceOpResult(mac, "firmwareCheck", false, "固件信息读取失败：$errorCode"))
        })
        DHBleSdk.getFirmwareVersionJL()
    }

    // ── 自动测量（health_monitor）──

    override val supportsAutoMeasure: Boolean
        get() = supportedMonitorTypes().isNotEmpty()

    override fun readAutoMeasureSettings() {
        val mac = currentMac ?: return
        // Only types whose menu bit is set are queried, in the order supportedMonitorTypes returns
        // them.
        val types = supportedMonitorTypes()
        if (types.isEmpty()) { emit(VendorEvent.Error("autoMeasure", "当前设备不支持健康监测能力")); return }
        // 逐项 getHealthMonitor(type) 拉取，每项单独回调
        types.forEach { (autoType, rwType) ->
            DHBleSdk.getHealthMonitor(rwType, object : ReminderSettingCallback {
                override fun onResult(data: DrinkReminderBean?) {
                    val c = data ?: return
                    // Each reply becomes its own one-item list, so listeners get one
                    // AutoMeasureSettingsReceived per type. Times become minutes of the day: 23:59
                    // gives 23*60+59 = 1439.
                    val config = listOf(AutoMeasureConfig(
                        type = autoType,
                        open = c.isOpen,
                        intervalMinutes = c.remindDuration,
                        startMinuteOfDay = c.startHour * 60 + c.startMin,
                        endMinuteOfDay = c.endHour * 60 + c.endMin,
                    ))
                    emit(VendorEvent.AutoMeasureSettingsReceived(mac, config))
                }
                override fun onSuccess() {}
                override fun onFail(errorCode: Int) {
                    log("getHealthMonitor($rwType) 失败 errorCode=$errorCode")
                }
            })
        }
    }

    override fun setAutoMeasureSetting(setting: AutoMeasureConfig) {
        // Only the type mapping is checked here, not the capability menu. Unmapped types get an
        // Error even without a MAC.
        val rwType = toRwType(setting.type) ?: run {
            emit(VendorEvent.Error("autoMeasure", "当前设备不支持 ${setting.type.label} 健康监测")); return
        }
        val mac = currentMac ?: return
        log("RWFit 下发健康监测 ${setting.type.label} open=${setting.open} interval=${setting.intervalMinutes}")
        DHBleSdk.setHealthMonitor(rwType, HealthMonitorBean().apply {
            setOpen(setting.open); remindDuration = setting.intervalMinutes
            // Minutes of the day are split back into hour and minute: 1439 gives 23:59 and 90
            // gives 01:30.
            startHour = setting.startMinuteOfDay / 60; startMin = setting.startMinuteOfDay % 60
            endHour = setting.endMinuteOfDay / 60; endMin = setting.endMinuteOfDay % 60
        }, object : ReminderSettingCallback {
            override fun onResult(data: DrinkReminderBean?) {}
            // The applied event echoes the requested setting, not values read back from the
            // device.
            override fun onSuccess() = emit(VendorEvent.AutoMeasureSettingApplied(mac, setting))
            override fun onFail(errorCode: Int) = emit(VendorEvent.Error("autoMeasure", "${setting.type.label} 设置失败（errorCode=$errorCode）"))
        })
    }

    // 按能力位列出支持健康监测的类型
    private fun supportedMonitorTypes(): List<Pair<AutoMeasureType, HealthMonitorType>> {
        // Empty before the first menu callback, which makes supportsAutoMeasure false.
        val menu = lastSupportMenu ?: return emptyList()
        val result = mutableListOf<Pair<AutoMeasureType, HealthMonitorType>>()
        // The order of these checks sets the order of readAutoMeasureSettings requests and
        // replies.
        if (menu.isHr) result += AutoMeasureType.HEART_RATE to HealthMonitorType.HEART_RATE
        if (menu.isDataTypeTemperature) result += AutoMeasureType.BODY_TEMPERATURE to HealthMonitorType.BODY_TEMPERATURE
        if (menu.isBloodOxy) result += AutoMeasureType.BLOOD_OXYGEN to HealthMonitorType.BLOOD_OXYGEN
        if (menu.isHrv) result += AutoMeasureType.HRV to HealthMonitorType.HRV
        if (menu.isPressure) result += AutoMeasureType.STRESS to HealthMonitorType.STRESS
        if (menu.isBloodSugar) result += AutoMeasureType.BLOOD_GLUCOSE to HealthMonitorType.BLOOD_SUGAR
        if (menu.isBloodPress) result += AutoMeasureType.BLOOD_PRESSURE to HealthMonitorType.BLOOD_PRESSURE
        return result
    }

    /**
     * Exhaustive on purpose. LORENZ and BLOOD_COMPOSITION have no monitor type, so
     * setAutoMeasureSetting rejects them.
     */
    private fun toRwType(autoType: AutoMeasureType): HealthMonitorType? = when (autoType) {
        AutoMeasureType.HEART_RATE -> HealthMonitorType.HEART_RATE
        AutoMeasureType.BODY_TEMPERATURE -> HealthMonitorType.BODY_TEMPERATURE
        AutoMeasureType.BLOOD_OXYGEN -> HealthMonitorType.BLOOD_OXYGEN
        AutoMeasureType.HRV -> HealthMonitorType.HRV
        AutoMeasureType.STRESS -> HealthMonitorType.STRESS
        AutoMeasureType.BLOOD_GLUCOSE -> HealthMonitorType.BLOOD_SUGAR
        AutoMeasureType.BLOOD_PRESSURE -> HealthMonitorType.BLOOD_PRESSURE
        AutoMeasureType.LORENZ,
        AutoMeasureType.BLOOD_COMPOSITION -> null
    }

    // ── 设备远控：setPowerOffJL（0 重启 / 1 关机 / 2 恢复出厂）──

    override fun powerOff() {
        log("RWFit 关机（setPowerOffJL POWER_OFF）")
        // Success is reported as soon as the command is sent. The device does not confirm it here;
        // the same holds for factoryReset and restartDevice.
        DHBleSdk.setPowerOffJL(1)
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "powerOff", true, "关机指令已下发")) }
    }

    override fun factoryReset() {
        log("RWFit 恢复出厂（setPowerOffJL RECOVERY）")
        DHBleSdk.setPowerOffJL(2)
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "factoryReset", true, "恢复出厂指令已下发")) }
    }

    override fun restartDevice() {
        log("RWFit 复位（setPowerOffJL RESTART）")
        DHBleSdk.setPowerOffJL(0)
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "restart", true, "复位指令已下发")) }
    }

    // ── 久坐/喝水提醒（getSedentaryRemind / getDrinkRemind 等；DrinkReminderBean）──

    // 最近一次读回的提醒配置
    internal var sedentaryCfg: DrinkReminderBean? = null
    /**
     * Filled only by replies to reminder get or set calls. setReminderOpen does nothing until
     * readReminders has returned a config of that kind.
     */
    internal var drinkCfg: DrinkReminderBean? = null

    override val supportedReminders: List<String>
        get() = buildList {
            // Either sedentary bit is enough to offer the sedentary reminder.
            if (lastSupportMenu?.isSupportSedentary == true || lastSupportMenu?.isSedentary == true) add("sedentary")
            if (lastSupportMenu?.isDrink == true) add("drink")
        }

    /**
     * Times are formatted as zero-padded HH:MM, so 7 and 5 give "07:05". A null config gives no
     * item.
     */
    private fun DrinkReminderBean?.toReminderItem(kind: String, label: String): ReminderItem? {
        val c = this ?: return null
        return ReminderItem(
            kind = kind, label = label, open = c.isOpen,
            start = "%02d:%02d".format(c.startHour, c.startMin),
            end = "%02d:%02d".format(c.endHour, c.endMin),
            interval = c.remindDuration,
        )
    }

    /**
     * Sends every kind that is cached. A kind never read is simply missing, so the list can hold
     * zero, one or two items.
     */
    internal fun emitReminders() {
        val mac = currentMac ?: return
        emit(VendorEvent.RemindersReceived(mac, listOfNotNull(
            sedentaryCfg.toReminderItem("sedentary", "久坐提醒"),
            drinkCfg.toReminderItem("drink", "喝水提醒"),
        )))
    }

    private fun reminderCallback(kind: String, label: String) = object : ReminderSettingCallback {
        override fun onResult(data: DrinkReminderBean?) {
            // Any kind other than "drink" is stored as sedentary. A null reply clears that cache.
            when (kind) { "drink" -> drinkCfg = data; else -> sedentaryCfg = data }
            emitReminders()
        }
        override fun onSuccess() {}
        override fun onFail(errorCode: Int) =
            emit(VendorEvent.Error("reminder", "$label 操作失败（$errorCode）"))
    }

    /**
     * Each supported kind is read with its own callback, so the reminder list is emitted once per
     * reply.
     */
    override fun readReminders() {
        val types = supportedReminders
        if ("sedentary" in types) DHBleSdk.getSedentaryRemind(reminderCallback("sedentary", "久坐提醒"))
        if ("drink" in types) DHBleSdk.getDrinkRemind(reminderCallback("drink", "喝水提醒"))
        if (types.isEmpty()) emit(VendorEvent.Error("reminder", "当前设备不支持久坐/喝水提醒功能"))
    }

    /**
     * Returns silently for an unknown kind or for a config that has not been read yet.
     */
    override fun setReminderOpen(kind: String, open: Boolean) {
        val cfg = when (kind) {
            "sedentary" -> sedentaryCfg
            "drink" -> drinkCfg
            else -> null
        } ?: return
        // A fresh bean copies the cached times and interval and changes only the open flag.
        val updated = DrinkReminderBean().apply {
            isOpen = open; startHour = cfg.startHour; startMin = cfg.startMin
            endHour = cfg.endHour; endMin = cfg.endMin; remindDuration = cfg.remindDuration
        }
        val label = if (kind == "sedentary") "久坐提醒" else "喝水提醒"
        log("RWFit 设置${label} open=$open")
        // The reply to the set call refreshes the cache and emits the list again.
        val cb = reminderCallback(kind, label)
        if (kind == "sedentary") DHBleSdk.setSedentaryRemind(updated, cb) else DHBleSdk.setDrinkRemind(updated, cb)
    }

    // ── 运动记录读取（getSport3ResultJL）──
    override fun readSportRecords() {
        log("RWFit 读取运动记录（getSport3ResultJL）")
        DHBleSdk.subscribeData(object : Sport3ResultCallback {
            override fun onResult(data: List<SportResultBean>?) {
                // Calories are divided by 1000 and rounded, so 12600 gives 13. Heart-rate samples
                // and pace keep only the positive integers found in their strings.
                val records = data.orEmpty().map { r ->
                    SportRecordItem(
                        startEpochSec = r.getStartTime(),
                        durationSec = r.getExerciseTime(),
                        typeName = sportName(r.getWorkModel()),
                        steps = r.getStep(),
                        distanceM = r.getDistance(),
                        calorie = (r.getCalorie() / 1000.0).roundToLong(),
                        avgHr = r.getAverageHr(),
                        hrSamples = parseIntList(r.getNewSportHrs()),
                        paceSecPerKm = parseIntList(r.getPacePerKmList()),
                    )
                }
                // Records are converted even without a MAC, but are only emitted when one is
                // known.
                currentMac?.let { emit(VendorEvent.SportRecordsReceived(it, records)) }
            }
            override fun onSuccess() {}
            override fun onFail(errorCode: Int) {
                currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "sport", false, "读取运动记录失败：$errorCode")) }
            }
        })
        DHBleSdk.getSport3ResultJL()
    }

    // ── 用户档案下发（setUserInfo）──

    private val profilePrefs by lazy { context.getSharedPreferences("user_profile", Context.MODE_PRIVATE) }

    /**
     * Values are clamped before storage: height 260 becomes 250 and age 3 becomes 5. sex is stored
     * as 1 only when it is 1, otherwise 0.
     */
    override fun setUserProfile(profile: UserProfile) {
        // 档案存本地，随后下发设备
        profilePrefs.edit()
            .putInt("sex", if (profile.sex == 1) 1 else 0)
            .putInt("height", profile.heightCm.coerceIn(100, 250))
            .putInt("weight", profile.weightKg.coerceIn(20, 300))
            .putInt("age", profile.age.coerceIn(5, 120))
            .apply()
        // Pushes the profile to a connected device. Stored values are also pushed on every later
        // function-menu callback.
        applyUserProfile()
        // Reported as written as soon as the command is sent, with no device confirmation.
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "profile", true, "身体档案已写入设备")) }
    }

    /**
     * Called by setUserProfile and by every function-menu callback, so a reconnected device always
     * gets the stored profile.
     */
    private fun applyUserProfile() {
        val p = profilePrefs
        // Defaults apply until setUserProfile has stored values. measureUnit follows the unit the
        // device settings stored for this device, metric by default.
        val user = PersonBean().apply {
            gender = p.getInt("sex", 1); height = p.getInt("height", 170)
            weight = p.getInt("weight", 65); age = p.getInt("age", 18)
            // The unit flag is stored per MAC under metric_unit_<mac> in a separate preferences
            // file. With no MAC, or no stored flag, metric is used.
            val metric = currentMac?.let {
                context.getSharedPreferences("vellenex_device_ui", Context.MODE_PRIVATE).getBoolean("metric_unit_$it", true)
            } ?: true
            measureUnit = if (metric) 0 else 1  // 0 公制 / 1 英制
        }
        DHBleSdk.setUserInfo(user)
        log("下发用户档案：gender=${user.gender} height=${user.height} weight=${user.weight} age=${user.age}")
    }

    // ── 消息推送（setPushMsgJL）：标题/内容截断后推送到设备 ──

    override fun pushNotification(packageName: String, channel: String, title: String, content: String) {
        // The title is trimmed and cut to 40 characters. A blank title uses a fixed label.
        val name = title.trim().take(40).ifBlank { "新消息" }
        // The body is cut to 120 characters. A blank body repeats the title.
        val body = content.trim().take(120).ifBlank { name }
        val msg = MsgPushBean().apply {
            timeMill = System.currentTimeMillis()
            msgType = 0
            appId = packageName; this.title = name; this.content = body
        }
        // SDK exceptions are caught and only logged. The caller gets no event either way.
        runCatching { DHBleSdk.setPushMsgJL(msg) }
            .onSuccess { log("推送通知 $channel（$packageName）：$name") }
            .onFailure { log("推送通知失败：${it.message}") }
    }

    override fun pushCall(name: String?, number: String?) {
        // A null or blank name uses a fixed label. The number is trimmed and cut to 20 characters
        // and may be empty.
        val caller = (name ?: "").trim().take(20).ifBlank { "来电" }
        val call = CallRemindBean().apply {
            phoneName = caller
            phoneNum = (number ?: "").trim().take(20)
            timeMill = System.currentTimeMillis()
        }
        runCatching { DHBleSdk.controlCallRemindJL(call) }
            .onSuccess { log("推送来电：$caller") }
            .onFailure { log("推送来电失败：${it.message}") }
    }

    // ── 设备运动（controlSportJL）──

    private var startedWorkoutMode: BleActivityMode? = null
    /**
     * Becomes true once the device confirms the start, which decides how onFail is reported.
     */
    private var workoutStarted = false
    private var workoutPaused = false
    /**
     * Latest pushed figures, re-emitted with the new paused flag on pause and resume.
     */
    private var lastWorkoutMetrics = WorkoutMetrics()

    /**
     * Workouts require the new-sport capability bit. Without a menu this is false.
     */
    override val supportsWorkout: Boolean get() = lastSupportMenu?.isNewSport == true

    override fun startWorkout(type: String) {
        val mac = currentMac ?: return
        if (!supportsWorkout) {
            emit(VendorEvent.WorkoutFailed(mac, "当前设备不支持多种运动记录")); return
        }
        // 已在进行则忽略重复开始
        if (startedWorkoutMode != null) {
            // A second start while one is recorded, even one not yet confirmed, is ignored.
            log("运动已在进行，忽略重复开始")
            return
        }
        // 模式映射：走路 / 跑步 / 骑行
        val mode = when (type) {
            "run" -> BleActivityMode.BLE_ACTIVITY_RUNNING
            "ride" -> BleActivityMode.BLE_ACTIVITY_CYCLING
            else -> BleActivityMode.BLE_ACTIVITY_WALKING
        }
        // Recorded before any SDK call, so a repeated start while waiting for confirmation is
        // ignored.
        startedWorkoutMode = mode
        workoutStarted = false
        workoutPaused = false
        lastWorkoutMetrics = WorkoutMetrics()
        // 先订阅数据与控制回调，再下发开始指令
        val push = object : SportDataPushCallback {
            override fun onResult(data: SportDataPushBean?) {
                data ?: return
                // Missing fields count as 0. Calories are divided by 1000, so 3500 gives 3.5, and
                // a heart rate of 0 or missing becomes null.
                val sec = data.tActivityTime ?: 0
                val steps = data.tActivitySteps ?: 0
                val distM = data.tActivityDistance ?: 0
                val kcal = (data.tActivityCalorie ?: 0) / 1000.0
                val hr = data.tActivityHr?.takeIf { it > 0 }
                lastWorkoutMetrics = WorkoutMetrics(sec, steps, distM, kcal, hr)
                emit(VendorEvent.WorkoutMetricsReceived(mac, lastWorkoutMetrics, workoutPaused))
            }
            override fun onFail(errorCode: Int) = emit(VendorEvent.WorkoutFailed(mac, "运动数据订阅失败：$errorCode"))
            override fun onSuccess() {}
        }
        val control = object : SportControlCallback {
            override fun onResult(data: NewSportBean?) {
                when (data?.status) {
                    // The start can be confirmed twice, by this status and by onSuccess.
                    // markWorkoutStarted emits WorkoutStarted only once.
                    WorkoutControlType.Workout_Begin -> markWorkoutStarted(mac, type)
                    WorkoutControlType.Workout_Pause -> {
                        workoutPaused = true
                        emit(VendorEvent.WorkoutMetricsReceived(mac, lastWorkoutMetrics, paused = true))
                    }
                    WorkoutControlType.Workout_Continue -> {
                        workoutPaused = false
                        emit(VendorEvent.WorkoutMetricsReceived(mac, lastWorkoutMetrics, paused = false))
                    }
                    // A finish from the device ends the workout but, unlike stopWorkout, does not
                    // request sport records.
                    WorkoutControlType.Workout_Finish -> endWorkout(mac)
                    else -> {}
                }
            }
            override fun onSuccess() = markWorkoutStarted(mac, type)
            // If the start failed, the recorded mode is cleared so startWorkout can be called
            // again. Later failures leave the workout in place.
            override fun onFail(errorCode: Int) {
                if (!workoutStarted) {
                    startedWorkoutMode = null
                    emit(VendorEvent.WorkoutFailed(mac, "开始运动失败：$errorCode"))
                } else {
                    emit(VendorEvent.WorkoutFailed(mac, "运动控制失败：$errorCode"))
                }
            }
        }
        // Stored so endWorkout can dispose of exactly these two callbacks.
        workoutPushCallback = push
        workoutControlCallback = control
        // Both callbacks are subscribed before the start command, so the first confirmation and
        // data push have receivers.
        DHBleSdk.subscribeData(push)
        DHBleSdk.subscribeData(control)
        DHBleSdk.controlSportJL(mode, WorkoutControlType.Workout_Begin)
        // 进入新运动模式
        DHBleSdk.setExerciseMore(1)
        log("开始设备运动 type=$type mode=$mode")
    }

    override fun pauseWorkout() = controlWorkout(WorkoutControlType.Workout_Pause)
    override fun resumeWorkout() = controlWorkout(WorkoutControlType.Workout_Continue)
    override fun stopWorkout() = controlWorkout(WorkoutControlType.Workout_Finish)

    /**
     * Idempotent: only the first confirmation emits WorkoutStarted.
     */
    private fun markWorkoutStarted(mac: String, type: String) {
        if (workoutStarted) return
        workoutStarted = true
        emit(VendorEvent.WorkoutStarted(mac, type))
    }

    /** Finish from the app or from the device: all workout state is reset, then WorkoutStopped. */
    private fun endWorkout(mac: String) {
        // 退出新运动模式并注销回调
        DHBleSdk.setExerciseMore(0)
        // Disposal errors are swallowed, so the state is still reset and WorkoutStopped is still
        // emitted.
        workoutPushCallback?.let { runCatching { DHBleSdk.dispose(it) } }
        workoutControlCallback?.let { runCatching { DHBleSdk.dispose(it) } }
        workoutPushCallback = null
        workoutControlCallback = null
        startedWorkoutMode = null
        workoutStarted = false
        workoutPaused = false
        emit(VendorEvent.WorkoutStopped(mac))
    }

    /**
     * Does nothing when no workout is recorded or no MAC is known. Pause and resume only send the
     * command; the control callback flips workoutPaused when the device confirms.
     */
    private fun controlWorkout(ctrl: WorkoutControlType) {
        val mode = startedWorkoutMode ?: return
        val mac = currentMac ?: return
        DHBleSdk.controlSportJL(mode, ctrl)
        // A finish from the app clears state immediately, without waiting for the device, then
        // reads the records of the session just ended.
        if (ctrl == WorkoutControlType.Workout_Finish) {
            endWorkout(mac)
            // 结束后读取运动记录
            readSportRecords()
        }
        log("运动控制：$ctrl")
    }

    override fun readActivity() {
        val mac = currentMac ?: return
        // TODAY_STEP(20) 回包走 onSyncStep
        log("RWFit 读取日活动（syncHealthDataByType TODAY_STEP → onSyncStep）")
        DHBleSdk.syncHealthDataByType(20, object : HealthSyncHandler() {
            override fun onSyncStep(data: MutableList<StepSyncBean>?) {
                // A null reply is treated as an empty list.
                val items = data.orEmpty()
                val activities = items.mapNotNull { it.toDailyActivity() }
                log("日活动回包 onSyncStep：${items.size} 天 / 有效 ${activities.size} 天")
                // An empty or fully invalid reply emits nothing and leaves lastValidAt unchanged.
                if (activities.isEmpty()) return
                lastValidAt = Instant.now()
                // The daily summaries come first. After them, each slot with steps becomes its own
                // STEPS sample.
                emit(VendorEvent.ActivityReceived(mac, activities))
                // 各时段步数作为样本上报
                activities.forEach { a ->
                    a.slots.filter { it.steps > 0 }.forEach { s ->
                        emit(VendorEvent.SampleReceived(mac, Sample(Metric.STEPS, s.steps.toDouble(), s.at, SampleOrigin.SCHEDULED, vendorDerived = false)))
                    }
                }
            }
            override fun onSyncProgress(progress: Int) { log("日活动同步进度 $progress%") }
            override fun onSyncFinish() { log("日活动同步完成") }
            override fun onSyncError(errorCode: Int) { log("日活动同步失败 code=$errorCode") }
        })
    }

    // 日期取整日时间戳，缺失时取最早时段
    private fun StepSyncBean.toDailyActivity(): DailyActivity? {
        // Slots without a timestamp are dropped and the rest are sorted by time. Negative counts
        // become 0 and calories are divided by 1000, so 250 gives 0.25.
        val slots = items.orEmpty().mapNotNull { item ->
            if (item.timestamp > 0L) {
                ActivitySlot(
                    Instant.ofEpochSecond(item.timestamp),
                    item.steps.coerceAtLeast(0),
                    item.distance.coerceAtLeast(0).toDouble(),
                    item.calorie.coerceAtLeast(0) / 1000.0,
                )
            } else null
        }.sortedBy { it.at }
        // With time at 0 and no valid slot, the day cannot be dated and is skipped.
        val dayStart = if (time > 0L) Instant.ofEpochSecond(time) else (slots.firstOrNull()?.at ?: return null)
        val date = dayStart.atZone(ZoneId.systemDefault()).toLocalDate()
        return DailyActivity(
            date,
            totalSteps.coerceAtLeast(0),
            totalDistance.coerceAtLeast(0).toDouble(),
            totalCalorie.coerceAtLeast(0) / 1000.0,
            slots,
        )
    }

    /**
     * Unknown codes, and any failure during the lookup, give a generic label with the code.
     */
    private fun sportName(code: Int): String {
        val name = runCatching { BleActivityMode.values().firstOrNull { it.value == code }?.name }.getOrNull()
            ?: return "运动#$code"
        // The first matching substring wins, so order matters. An INDOOR_WALK name matches before
        // INDOOR or WALKING, and any name containing RUNNING is labelled running even if it also
        // contains INDOOR.
        return when {
            "INDOOR_WALK" in name -> "室内步行"
            "RUNNING" in name -> "跑步"
            "INDOOR" in name -> "室内运动"
            "OUTDOOR" in name -> "户外运动"
            "CYCLING" in name -> "骑行"
            "SWIMMING" in name -> "游泳"
            "WALKING" in name -> "健走"
            "CLIMBING" in name -> "登山"
            "YOGA" in name -> "瑜伽"
            "SPINNING" in name -> "动感单车"
            "BASKETBALL" in name -> "篮球"
            "FOOTBALL" in name -> "足球"
            "BADMINTON" in name -> "羽毛球"
            "MARATHON" in name -> "马拉松"
            "FREE_TRAINING" in name -> "自由训练"
            "BOXING" in name -> "拳击"
            "JUMP_ROPE" in name -> "跳绳"
            else -> name.removePrefix("BLE_ACTIVITY_")
        }
    }

    // 提取字符串中的正整数列表
    private fun parseIntList(raw: String?): List<Int> =
        Regex("[^0-9-]+").split(raw ?: "")
            .mapNotNull { it.toIntOrNull() }
            .filter { it > 0 }

    /**
     * Builds the list in a fixed order: data capabilities tied to a Metric, then feature flags,
     * then one info value. CapabilitiesReady carries this list and the saved bond stores it.
     */
    private fun mapCapabilities(m: SupportMenuBean): List<CapabilitySpec> {
        // 96 is only an initial capacity. The list grows if more entries are added.
        val caps = ArrayList<CapabilitySpec>(96)
        fun dataCap(key: String, metric: Metric, display: String, measured: Boolean, note: String, supported: Boolean) =
            caps.add(CapabilitySpec(metric, measured, note, supported,
                code = key, name = display, category = CapabilityCategory.DATA,
                statusLabel = if (supported) "支持" else "不支持"))
        fun featureCap(key: String, display: String, supported: Boolean) =
            caps.add(CapabilitySpec(supported = supported,
                code = key, name = display, category = CapabilityCategory.FEATURE,
                statusLabel = if (supported) "支持" else "不支持"))
        // Info entries are always marked supported, and their value is shown in the status label.
        fun infoCap(key: String, display: String, value: Int) =
            caps.add(CapabilitySpec(supported = true,
                code = key, name = display, category = CapabilityCategory.INFO,
                statusLabel = "值 $value"))

        dataCap("isHr", Metric.HEART_RATE, "心率", true, "30/60 分钟可设", m.isHr)
        dataCap("isBloodOxy", Metric.SPO2, "血氧", true, "固定 60 分钟，仅开关", m.isBloodOxy)
        dataCap("isHrv", Metric.HRV, "HRV", false, "厂商推算 · 固定 60 分钟，仅开关", m.isHrv)
        dataCap("isSleep", Metric.SLEEP_SUMMARY, "睡眠", false, "厂商推算 · 设备端多日存储同步读取，无实时", m.isSleep)
        dataCap("isDataTypeTemperature", Metric.TEMPERATURE, "体温", true, "30/60 分钟可设", m.isDataTypeTemperature)
        dataCap("isPressure", Metric.PRESSURE, "压力", false, "厂商推算 · 固定 60 分钟，仅开关", m.isPressure)
        dataCap("isBloodPress", Metric.BLOOD_PRESSURE_SYS, "血压", false, "厂商推算 · 固定 60 分钟，仅开关", m.isBloodPress)
        dataCap("isBloodSugar", Metric.BLOOD_SUGAR, "血糖趋势", false, "厂商推算 · 固定 60 分钟，仅开关", m.isBloodSugar)
        // ECG and breath rate are always listed as unsupported. Their menu bits are not read.
        dataCap("isEcg", Metric.ECG, "心电", false, "设备位声明 · App 未接入（SDK 无 ECG 采集 API）", false)
        dataCap("isBreathe", Metric.BREATH_RATE, "呼吸率", false, "设备位声明 · App 未接入（SDK 无呼吸率数值字段）", false)
        featureCap("isStep", "计步", m.isStep)
        featureCap("isHrMonitor", "心率监测", m.isHrMonitor)
        featureCap("isSupportPPGMonitoring", "PPG 监测", m.isSupportPPGMonitoring)
        featureCap("isSupportTemperatureMonitoring", "温度监测", m.isSupportTemperatureMonitoring)
        featureCap("isHealthMontior", "健康监测", m.isHealthMontior)
        featureCap("isFunc2HealthAllSwitch", "功能二健康总开关", m.isFunc2HealthAllSwitch)
        featureCap("isSedentary", "久坐提醒", m.isSedentary)
        featureCap("isSupportSedentary", "久坐提醒（支持位）", m.isSupportSedentary)
        featureCap("isDrink", "喝水提醒", m.isDrink)
        featureCap("isAlarm", "闹钟", m.isAlarm)
        featureCap("isRaiseBrightScreen", "抬腕亮屏", m.isRaiseBrightScreen)
        featureCap("isBrightScreenTime", "亮屏时长", m.isBrightScreenTime)
        featureCap("isBrightScreenSleepTime", "亮屏睡眠时间", m.isBrightScreenSleepTime)
        featureCap("isDND", "勿扰模式", m.isDND)
        featureCap("isWeather", "天气", m.isWeather)
        featureCap("isAddressBook", "通讯录", m.isAddressBook)
        featureCap("isRecovery", "恢复出厂设置", m.isRecovery)
        // Always listed as unsupported, matching ota, which never starts an update.
        featureCap("isFirmwareUpdate", "固件升级（App 未开放）", false)
        featureCap("isNFC", "NFC", m.isNFC)
        featureCap("isQrCode", "二维码", m.isQrCode)
        featureCap("isRestart", "重启", m.isRestart)
        featureCap("isPowerOff", "关机", m.isPowerOff)
        featureCap("isBlueTooth", "蓝牙", m.isBlueTooth)
        featureCap("isWomenHealth", "女性健康", m.isWomenHealth)
        featureCap("isMuslimRing", "穆斯林戒指", m.isMuslimRing)
        featureCap("isMuslimCountData", "穆斯林计数数据", m.isMuslimCountData)
        featureCap("isSupportMuslimTimeDisplayMode", "穆斯林时间显示模式", m.isSupportMuslimTimeDisplayMode)
        featureCap("isVaperPowerData", "电子烟功率数据", m.isVaperPowerData)
        featureCap("isVaperBatteryData", "电子烟电量数据", m.isVaperBatteryData)
        featureCap("isActivityDataStaticTran2", "活动数据静态传输", m.isActivityDataStaticTran2)
        featureCap("isHealthRing", "健康戒指", m.isHealthRing)
        featureCap("isFindDevice", "查找设备", m.isFindDevice)
        featureCap("isVideoHid", "视频 HID", m.isVideoHid)
        featureCap("isVideoHidBook", "视频 HID 通讯录", m.isVideoHidBook)
        featureCap("isVideoHidMusic", "视频 HID 音乐", m.isVideoHidMusic)
        featureCap("isVideoHidAndroidBook", "视频 HID 安卓通讯录", m.isVideoHidAndroidBook)
        featureCap("isSetBTName", "设置蓝牙名称", m.isSetBTName)
        featureCap("isLEDLight", "LED 灯", m.isLEDLight)
        featureCap("isTakePhoto", "拍照", m.isTakePhoto)
        featureCap("isWearDir", "佩戴方向", m.isWearDir)
        featureCap("isMsgNotification", "消息通知", m.isMsgNotification)
        featureCap("isPushMsgEnableSwitch", "推送消息开关", m.isPushMsgEnableSwitch)
        featureCap("isAppFrontAndBack", "App 前后台", m.isAppFrontAndBack)
        featureCap("isChildAppSwitch", "儿童 App 开关", m.isChildAppSwitch)
        featureCap("isNewSport", "新运动", m.isNewSport)
        featureCap("isRememberSwitch", "记忆开关", m.isRememberSwitch)
        featureCap("isSupportHrReminder", "心率提醒", m.isSupportHrReminder)
        featureCap("isSupportBoReminder", "血氧提醒", m.isSupportBoReminder)
        featureCap("isSupportMotoVibrationLevel", "马达振动等级", m.isSupportMotoVibrationLevel)
        featureCap("isSupportMotoVibrationLevelBR", "马达振动等级（BR）", m.isSupportMotoVibrationLevelBR)
        featureCap("isSupportVibrationControl", "振动控制", m.isSupportVibrationControl)
        featureCap("isSupportVibrationInterval", "振动间隔", m.isSupportVibrationInterval)
        featureCap("isSupportAlarmVibrationDuration", "闹钟振动时长", m.isSupportAlarmVibrationDuration)
        featureCap("isSupportCountReminder", "倒计时提醒", m.isSupportCountReminder)
        featureCap("isSupportSensorRawPPG", "传感器原始 PPG", m.isSupportSensorRawPPG)
        featureCap("isSupportSensorRawPPGRed", "传感器原始 PPG 红光", m.isSupportSensorRawPPGRed)
        featureCap("isSupportSensorRawACC", "传感器原始 ACC", m.isSupportSensorRawACC)
        featureCap("isSupportSensorRawIR", "传感器原始 IR", m.isSupportSensorRawIR)
        featureCap("isSupportSensorRawSleep", "传感器原始睡眠", m.isSupportSensorRawSleep)
        featureCap("isSupportFallDetect", "跌倒检测", m.isSupportFallDetect)
        featureCap("isSupportRecording", "录音", m.isSupportRecording)
        featureCap("isSupportDevicePasswordAuth", "设备密码认证", m.isSupportDevicePasswordAuth)
        featureCap("isSupportDeviceChallenge", "设备配对挑战", m.isSupportDeviceChallenge)
        featureCap("isSupportScreenControl", "屏幕控制", m.isSupportScreenControl)
        featureCap("isSupportUnitSetting", "单位设置", m.isSupportUnitSetting)
        featureCap("isSupportAI", "AI", m.isSupportAI)
        infoCap("activityDataInterval", "活动数据间隔", m.activityDataInterval)
        return caps
    }

    /**
     * Lets code in other files convert a sleep record through the same rules as readSleepHistory.
     */
    internal fun toNight(night: SleepSyncBean): SleepNight? = night.toNight()

    // 总时长为 0 或超过一天、或结束不晚于开始的记录丢弃
    private fun SleepSyncBean.toNight(): SleepNight? {
        val segs = items.orEmpty()
        // 各睡眠类型分钟数；无分段时为 null
        fun minutesOf(type: Int): Int? =
            if (segs.isEmpty()) null else segs.filter { it.sleepType == type }.sumOf { it.len }
        // Any sleepType outside the four summed here counts in none of the stage totals, but still
        // counts in the segment list.
        val deepMin = minutesOf(2)
        val lightMin = minutesOf(1)
        val remMin = minutesOf(3)
        val awakeMin = minutesOf(0)
        // The device total is preferred. If it is 0 or less, the segment lengths are summed.
        val total = if (totalSleepTime > 0L) totalSleepTime.toInt() else segs.sumOf { it.len }
        // 500 minutes is kept. 1441 minutes, or a zero total, is dropped.
        if (total <= 0 || total > 1440) return null
        val startSec = asleepTime.takeIf { it > 0L } ?: time
        val start = Instant.ofEpochSecond(startSec)
        // Without awakeTime, the end is start plus the total minutes, so 420 minutes ends 7 hours
        // after start.
        val end = awakeTime.takeIf { it > 0L }?.let { Instant.ofEpochSecond(it) }
            ?: Instant.ofEpochSecond(startSec + total * 60L)
        // A night whose end is not after its start is dropped, such as an awakeTime earlier than
        // asleepTime.
        if (!end.isAfter(start)) return null
        var offset = 0
        val segments = segs.map { s ->
            val len = s.len.coerceAtLeast(0)
            // Segments are laid end to end from start using cumulative minutes, ignoring any time
            // of their own. Lengths 30 then 90 start at +0 and +30 minutes. Negative lengths
            // become 0 and types are clamped to 0..3.
            val seg = SleepSegment(start.plusSeconds(offset * 60L), len, s.sleepType.coerceIn(0, 3))
            offset += len
            seg
        }
        // The night's date is the day of its start in the phone's time zone.
        val date = start.atZone(ZoneId.systemDefault()).toLocalDate()
        return SleepNight(date, start, end, total, deepMin, lightMin, remMin, awakeMin, segments = segments)
    }

    /**
     * Both ranges are inclusive and systolic must exceed diastolic by at least 5. 120/80 passes,
     * while 120/118 and 310/90 fail.
     */
    internal fun validBpPair(sys: Double, dia: Double): Boolean =
        sys in 40.0..300.0 && dia in 20.0..200.0 && sys - dia >= 5.0

    /**
     * Capabilities arrive only through the function-menu callback during connect, so this request
     * does nothing.
     */
    override fun readCapabilities() {}
}

/** Results of the option callbacks in their own files, through the adapter. */
internal fun setDeviceOptionOk(adapter: RwfitAdapter, mac: String, key: String, message: String) =
    adapter.setDeviceOptionOk(mac, key, message)

/**
 * Failures surface as an Error event under "deviceOption:<key>", the same as options handled
 * inside the adapter.
 */
internal fun setDeviceOptionFail(adapter: RwfitAdapter, key: String, code: Int) =
    adapter.setDeviceOptionFail(key, code)
