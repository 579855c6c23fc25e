/*
 * Adapts the vendor SDK's VPOperateManager singleton to the app's VendorAdapter interface. Calls
 * go out as SDK commands, and SDK callbacks are turned into VendorEvent values passed to the
 * single listener set by setEventListener. A connection runs scan, doConnect, notify-ready,
 * password confirm and then a debounced capability publish. The connecting, handshakeDone and
 * pwdStarted flags and two main-looper watchdogs guard those steps. Multi-step reads and one-shot
 * measurements are queued on serialQueue, and each job receives a done callback that its listeners
 * guard with a shared AtomicBoolean or Ref.BooleanRef so it is called once. Cached device data
 * (function packages, custom settings, password reply, per-feature settings) gates and feeds later
 * commands.
 */
package com.vellenex.app.ble.evmero

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.IHealthRemindListener
import com.evmero.protocol.listener.IMiniCheckupOptListener
import com.evmero.protocol.listener.base.IABleConnectStatusListener
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IAlarm2DataListListener
import com.evmero.protocol.listener.data.IAutoMeasureSettingDataListener
import com.evmero.protocol.listener.data.IBPDetectDataListener
import com.evmero.protocol.listener.data.IBPSettingDataListener
import com.evmero.protocol.listener.data.IBatteryDataListener
import com.evmero.protocol.listener.data.IBloodComponentDetectListener
import com.evmero.protocol.listener.data.IBloodComponentOptListener
import com.evmero.protocol.listener.data.IBloodGlucoseChangeListener
import com.evmero.protocol.listener.data.IBodyComponentDetectListener
import com.evmero.protocol.listener.data.IBreathDataListener
import com.evmero.protocol.listener.data.ICameraDataListener
import com.evmero.protocol.listener.data.IContactOptListener
import com.evmero.protocol.listener.data.ICustomSettingDataListener
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener
import com.evmero.protocol.listener.data.IDeviceManualDetectDataListener
import com.evmero.protocol.listener.data.IDeviceSportReportListener
import com.evmero.protocol.listener.data.IECGDetectListener
import com.evmero.protocol.listener.data.IECGReadDataListener
import com.evmero.protocol.listener.data.IFatigueDataListener
import com.evmero.protocol.listener.data.IFindDevicelistener
import com.evmero.protocol.listener.data.IFindPhonelistener
import com.evmero.protocol.listener.data.IGsrDetectListener
import com.evmero.protocol.listener.data.IHeartDataListener
import com.evmero.protocol.listener.data.IHrvDetectListener
import com.evmero.protocol.listener.data.IMetDetectListener
import com.evmero.protocol.listener.data.IOriginProgressListener
import com.evmero.protocol.listener.data.IPersonInfoDataListener
import com.evmero.protocol.listener.data.IPressureDetectListener
import com.evmero.protocol.listener.data.IPttDetectListener
import com.evmero.protocol.listener.data.IPwdDataListener
import com.evmero.protocol.listener.data.IResponseListener
import com.evmero.protocol.listener.data.ISOSCallTimesListener
import com.evmero.protocol.listener.data.ISleepDataListener
import com.evmero.protocol.listener.data.ISocialMsgDataListener
import com.evmero.protocol.listener.data.ISpo2hBreathBreakRemainListener
import com.evmero.protocol.listener.data.ISpo2hDataListener
import com.evmero.protocol.listener.data.ISportControlOptListener
import com.evmero.protocol.listener.data.ISportDataListener
import com.evmero.protocol.listener.data.ISportModelOriginListener
import com.evmero.protocol.listener.data.ISportModelStateListener
import com.evmero.protocol.listener.data.ITemptureDetectDataListener
import com.evmero.protocol.listener.data.IWomenDataListener
import com.evmero.protocol.listener.oad.OnGetOadVersionListener
import com.evmero.protocol.model.OadFileBean
import com.evmero.protocol.model.datas.AlarmData2
import com.evmero.protocol.model.datas.AutoMeasureData
import com.evmero.protocol.model.datas.BatteryData
import com.evmero.protocol.model.datas.BloodGlucoseData
import com.evmero.protocol.model.datas.BpData
import com.evmero.protocol.model.datas.BpSettingData
import com.evmero.protocol.model.datas.BreathBreakRemindData
import com.evmero.protocol.model.datas.BreathData
import com.evmero.protocol.model.datas.Contact
import com.evmero.protocol.model.datas.DeviceFunctionPackage1
import com.evmero.protocol.model.datas.DeviceFunctionPackage2
import com.evmero.protocol.model.datas.DeviceFunctionPackage3
import com.evmero.protocol.model.datas.DeviceFunctionPackage4
import com.evmero.protocol.model.datas.DeviceFunctionPackage5
import com.evmero.protocol.model.datas.DoBloodConfigData
import com.evmero.protocol.model.datas.DoBodyComponentData
import com.evmero.protocol.model.datas.ECGAnalysisResult
import com.evmero.protocol.model.datas.ECGMeasurementResult
import com.evmero.protocol.model.datas.ECGWaveData
import com.evmero.protocol.model.datas.EcgDetectInfo
import com.evmero.protocol.model.datas.EcgDetectResult
import com.evmero.protocol.model.datas.EcgDetectState
import com.evmero.protocol.model.datas.EcgDiagnosis
import com.evmero.protocol.model.datas.FatigueData
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.datas.FunctionSocailMsgData
import com.evmero.protocol.model.datas.GsrData
import com.evmero.protocol.model.datas.HealthRemind
import com.evmero.protocol.model.datas.HeartData
import com.evmero.protocol.model.datas.HrvData
import com.evmero.protocol.model.datas.IBloodComposition
import com.evmero.protocol.model.datas.IBloodGlucose
import com.evmero.protocol.model.datas.IBloodOxygen
import com.evmero.protocol.model.datas.IBloodPressure
import com.evmero.protocol.model.datas.IBodyComponent
import com.evmero.protocol.model.datas.IDeviceManualData
import com.evmero.protocol.model.datas.IHRV
import com.evmero.protocol.model.datas.IHeartRate
import com.evmero.protocol.model.datas.IMet
import com.evmero.protocol.model.datas.IMiniCheckupResult
import com.evmero.protocol.model.datas.ISkinElectricity
import com.evmero.protocol.model.datas.IStress
import com.evmero.protocol.model.datas.ITemperature
import com.evmero.protocol.model.datas.MealInfo
import com.evmero.protocol.model.datas.MiniCheckupDetailData
import com.evmero.protocol.model.datas.MiniCheckupResultData
import com.evmero.protocol.model.datas.OriginData3
import com.evmero.protocol.model.datas.OriginHalfHourData
import com.evmero.protocol.model.datas.PersonInfoData
import com.evmero.protocol.model.datas.PwdData
import com.evmero.protocol.model.datas.RunState
import com.evmero.protocol.model.datas.SleepData
import com.evmero.protocol.model.datas.Spo2hData
import com.evmero.protocol.model.datas.SportControlDataInfo
import com.evmero.protocol.model.datas.SportData
import com.evmero.protocol.model.datas.SportModelGPSWatchOriginHeadData
import com.evmero.protocol.model.datas.SportModelOriginHeadData
import com.evmero.protocol.model.datas.SportModelOriginItemData
import com.evmero.protocol.model.datas.SportModelStateData
import com.evmero.protocol.model.datas.SportOpCode
import com.evmero.protocol.model.datas.TemptureData
import com.evmero.protocol.model.datas.TimeData
import com.evmero.protocol.model.datas.WomenData
import com.evmero.protocol.model.enums.DeviceManualDataType
import com.evmero.protocol.model.enums.EAdcType
import com.evmero.protocol.model.enums.EAutoMeasureType
import com.evmero.protocol.model.enums.EBPDetectModel
import com.evmero.protocol.model.enums.EBPDetectStatus
import com.evmero.protocol.model.enums.EBloodFatUnit
import com.evmero.protocol.model.enums.EBloodGlucoseRiskLevel
import com.evmero.protocol.model.enums.EBloodGlucoseStatus
import com.evmero.protocol.model.enums.EBloodGlucoseUnit
import com.evmero.protocol.model.enums.ECameraStatus
import com.evmero.protocol.model.enums.ECheckWear
import com.evmero.protocol.model.enums.EContactOpt
import com.evmero.protocol.model.enums.EEcgDataType
import com.evmero.protocol.model.enums.EFunctionStatus
import com.evmero.protocol.model.enums.EMiniCheckupTestErrorCode
import com.evmero.protocol.model.enums.EMultiAlarmOprate
import com.evmero.protocol.model.enums.EOprateStauts
import com.evmero.protocol.model.enums.ESex
import com.evmero.protocol.model.enums.ESportControlType
import com.evmero.protocol.model.enums.ESportType
import com.evmero.protocol.model.enums.ETemperatureUnit
import com.evmero.protocol.model.enums.ETimeMode
import com.evmero.protocol.model.enums.EUricAcidUnit
import com.evmero.protocol.model.enums.EWomenStatus
import com.evmero.protocol.model.enums.EcgErrorCode
import com.evmero.protocol.model.enums.HealthRemindType
import com.evmero.protocol.model.settings.Alarm2Setting
import com.evmero.protocol.model.settings.BpSetting
import com.evmero.protocol.model.settings.BreathBreakRemindSetting
import com.evmero.protocol.model.settings.CustomSetting
import com.evmero.protocol.model.settings.CustomSettingData
import com.evmero.protocol.model.settings.DeviceTimeSetting
import com.evmero.protocol.model.settings.OadSetting
import com.evmero.protocol.model.settings.WomenSetting
import com.evmero.protocol.multi_lead.data.EcgMultiLeadDetectResult
import com.evmero.protocol.multi_lead.data.EcgMultiLeadDetectState
import com.evmero.protocol.multi_lead.data.EcgMultiLeadPreInfo
import com.evmero.protocol.multi_lead.enums.ELeadFlag
import com.evmero.protocol.multi_lead.listener.IECGMultiLeadDetectListener
import com.evmero.protocol.shareprence.VpSpGetUtil
import com.evmero.protocol.util.EcgUtil
import com.google.gson.Gson
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.vellenex.app.ble.AlarmItem
import com.vellenex.app.ble.ApneaConfig
import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.ble.BgMealPoint
import com.vellenex.app.ble.BgMultiCalibration
import com.vellenex.app.ble.ContactItem
import com.vellenex.app.ble.HealthRemindItem
import com.vellenex.app.ble.NotifyChannel
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.ble.SportRecordItem
import com.vellenex.app.ble.UserProfile
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.WomenCycleConfig
import com.vellenex.app.ble.WorkoutMetrics
import com.vellenex.app.core.ble.BlePermissions
import com.vellenex.app.domain.ActivitySlot
import com.vellenex.app.domain.BodyProfileStore
import com.vellenex.app.domain.CapabilityCategory
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.DailyActivity
import com.vellenex.app.domain.EcgReading
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.MetricSanity
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.vellenex.app.domain.SamplingProfile
import com.vellenex.app.domain.SleepNight
import com.vellenex.app.domain.SleepSegment
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong
import kotlin.math.abs

/**
 * 微迈（Evmero）协议族适配器：底层是微迈 SDK 的 [VPOperateManager] 单例 + 写回调。
 *
 * SDK 数据回调都被翻译成 [VendorEvent] 通过 emit 发出。
 */
class EvmeroAdapter(
    private val context: Context,
    person: PersonInfo = PersonInfo(ESex.MAN, 175, 70, 35, 8000),
) : VendorAdapter {

    /**
     * Shared constants plus static helpers that listener classes in this package call with an
     * adapter passed in, so those classes can settle state on that instance from outside it.
     */
    companion object {
        /**
         * Delay before the connect watchdog gives up on an unfinished handshake; the timeout error
         * text also says 25 seconds, so both must change together.
         */
        private const val CONNECT_TIMEOUT_MS = 25000L
        private const val DAYS_TO_READ = 3
        /**
         * Gain used by ecgRawToMv and toEcgReading when neither a per-point gain nor the session
         * gain falls inside 1..MAX_ECG_GAIN.
         */
        private const val DEFAULT_ECG_POWER = 20
        private const val DEVICE_PWD_DEFAULT = "0000"
        /**
         * Converted ECG values are clamped to plus or minus this many millivolts; a non-finite
         * conversion result becomes 0 instead.
         */
        private const val ECG_MV_LIMIT = 10.0f
        private const val ECG_TIMEOUT_MS = 150000L
        private const val LIVE_WAVE_POINTS = 4000
        private const val MANUAL_RECORDS_LOOKBACK_DAYS = 7
        private const val MANUAL_RECORDS_TIMEOUT_MS = 45000L
        /**
         * Upper bound of an accepted ECG gain; pickSessionGain, pointGain and ecgRawToMv treat any
         * gain outside 1..1000 as absent.
         */
        private const val MAX_ECG_GAIN = 1000
        private const val MINI_CHECKUP_TIMEOUT_MS = 180000L
        private const val ONESHOT_TIMEOUT_MS = 55000L
        private const val RECONNECT_SCAN_SECONDS = 20
        /** 计步能力的编码。 */
        private const val CODE_STEPS = "steps"

        // Per-minute items are matched to their head record by date and start time.
        internal fun sportRecordKey(
            date: String?,
            start: TimeData?,
        ) = "${date.orEmpty()}|${start?.hour ?: -1}:${start?.minute ?: -1}"

        /**
         * Settles a sport-record read whether it ends from ReadSportRecordsListener or from a
         * throw while issuing the request. It clears the in-flight flag and its guard, builds and
         * emits records on success, and always calls done so the queue slot is released.
         */
        internal fun sportRecordFinish(
            finished: Ref.BooleanRef,
            owner: EvmeroAdapter,
            heads: List<SportModelOriginHeadData>,
            gpsHeads: List<SportModelGPSWatchOriginHeadData>,
            mac: String,
            done: (Boolean) -> Unit,
            itemsByRecord: Map<String, List<SportModelOriginItemData>>,
            success: Boolean,
        ) {
            // The Ref flag is shared between the listener path and the failure path in
            // readSportRecords, so the second caller returns here and done runs only once.
            if (finished.element) return
            finished.element = true
            // The owning adapter is used as receiver so the companion can reach its private
            // fields, its emit and its private toSportRecordItem extensions.
            with(owner) {
                    // Reset on failure as well as success, so a later readSportRecords is not
                    // refused by the flag or cleared by a stale guard callback.
                    sportRecordsReading = false
                    sportRecordsGuard.removeCallbacks(sportRecordsGuardReset)
                    if (success) {
                        // Each head looks up its per-minute items by sportRecordKey, sorts them by
                        // minute and keeps only positive rates. Example: items at minutes 2, 0, 1
                        // with rates 90, 0, 88 give [88, 90]. Plain heads come before GPS heads,
                        // so when both share a start second distinctBy keeps the plain one; the
                        // result is then ordered newest first.
                        val records =
                            (
                                heads.map { head ->
                                    val rates =
                                        (itemsByRecord[sportRecordKey(head.date, head.startTime)] ?: emptyList())
                                            .sortedBy { it.minute }
                                            .mapNotNull { item -> item.rate.takeIf { it > 0 } }
                                    head.toSportRecordItem(rates)
                                } +
                                    gpsHeads.mapNotNull { head ->
                                        val rates =
                                            (itemsByRecord[sportRecordKey(head.date, head.startTime)] ?: emptyList())
                                                .sortedBy { it.minute }
                                                .mapNotNull { item -> item.rate.takeIf { it > 0 } }
                                        // GPS heads whose sportTime is 0 or below return null from
                                        // their mapper and are left out of the list.
                                        head.toSportRecordItem(rates)
                                    }
                            ).distinctBy { it.startEpochSec }
                                .sortedByDescending { it.startEpochSec }
                        // Emitted only on success; an empty list is still emitted when the device
                        // reported no records.
                        emit(VendorEvent.SportRecordsReceived(mac, records))
                        log(
                            "设备端运动记录：${records.size} 条（含逐分钟心率的 " +
                                "${records.count { it.hrSamples.isNotEmpty() }} 条）",
                        )
                    }
                    // Called on both outcomes so the serial queue slot is released even when the
                    // read failed.
                    done(success)
            }
        }

        /** 校时回执与下发失败可能先后到达，只回调一次。 */
        internal fun finishSyncDeviceTime(settled: AtomicBoolean, done: (Boolean) -> Unit, ok: Boolean) {
            // The same flag object is also used by syncDeviceTime's local finish, so a device
            // reply and a thrown send race on it and only the first one completes the slot.
            if (settled.compareAndSet(false, true)) {
                done(ok)
            }
        }

        /** 自动测量设置只处理第一次成功回执：更新缓存并上报已应用。 */
        internal fun setAutoMeasureSettingEmitApplied(
            applied: AtomicBoolean,
            owner: EvmeroAdapter,
            setting: AutoMeasureConfig,
            data: AutoMeasureData,
        ) {
            // Only the first call that wins the flag caches and emits; later success replies for
            // the same write are dropped.
            if (applied.compareAndSet(false, true)) {
                // The cached data keeps the protocolType that was sent, so the next
                // setAutoMeasureSetting for this type reuses it.
                owner.autoMeasureCache[setting.type] = data
                // Without a current MAC the cache is still updated but no Applied event is
                // emitted.
                owner.currentMac?.let {
                    owner.emit(VendorEvent.AutoMeasureSettingApplied(it, setting))
                }
            }
        }
        /**
         * Metrics that v80Declared forces to supported when the current device name matches, even
         * if the function bits report them as unknown or unsupported.
         */
        private val V80_DECLARED_METRICS = setOf(
            Metric.FATIGUE, Metric.MET, Metric.BODY_COMPOSITION,
            Metric.BLOOD_COMPONENT, Metric.GSR, Metric.STEPS,
        )
    }

    /**
     * Last apnea setting built from a device reply; setApneaOpen edits and resends this same
     * object, so readApneaConfig must have run first.
     */
    private var apneaSetting: BreathBreakRemindSetting? = null
    /**
     * Non-null only between startCameraMode and stopCameraMode; stopCamera is given this same
     * listener instance.
     */
    private var cameraListener: ICameraDataListener? = null
    /**
     * Pending debounced publish posted by scheduleCapabilityPublish; each call removes the old one
     * and stores the replacement.
     */
    private var capabilityPublish: Runnable? = null
    /**
     * Handshake timeout posted by startConnectWatchdog; cancelled on disconnect callback, connect
     * failure, confirm timeout, reconnect or disconnect.
     */
    private var connectWatchdog: Runnable? = null
    /**
     * Queue completion for the running ECG one-shot; stopOneShotMeasurement invokes it with false
     * and finishEcgReading clears it.
     */
    internal var ecgDone: ((Boolean) -> Unit)? = null
    /**
     * Blocks overlapping readEcgHistory calls until both the MANUALLY and AUTO reads have finished
     * and the merged result was handled.
     */
    private var ecgHistoryReading = false
    /**
     * Listener of the running ECG detection; both stopOneShotMeasurement and finishEcgReading pass
     * this instance to stopDetectECG.
     */
    internal var ecgListener: IECGDetectListener? = null
    /**
     * Custom settings received during the handshake; they decide find-phone registration and the
     * units used by bloodGlucoseMmol, uricAcidUmol and bloodComponentExtra, and are cleared on
     * each new connection.
     */
    internal var lastCustomSetting: CustomSettingData? = null
    /**
     * Legacy function-support bits; scheduleCapabilityPublish does nothing until this is non-null,
     * and the one-shot gates read it together with the packages.
     */
    internal var lastFunctionSupport: FunctionDeviceSupportData? = null
    /**
     * Per-package function bits for the current device; a known package status overrides the
     * legacy bit through chooseStatus, and all five are cleared in doConnect.
     */
    internal var lastPkg1: DeviceFunctionPackage1? = null
    internal var lastPkg2: DeviceFunctionPackage2? = null
    internal var lastPkg3: DeviceFunctionPackage3? = null
    internal var lastPkg4: DeviceFunctionPackage4? = null
    internal var lastPkg5: DeviceFunctionPackage5? = null
    /**
     * Password-confirm reply; readDeviceInfo takes the firmware version from it and
     * checkFirmwareUpdate needs its version, test version and device number.
     */
    private var lastPwdData: PwdData? = null
    /**
     * Set by runMiniCheckup and needed by stopMiniCheckup; stopOneShotMeasurement also checks it
     * to know whether an HRV request was routed to the check-up.
     */
    private var miniCheckupListener: IMiniCheckupOptListener? = null
    /**
     * Guards against a second multi-lead start; cleared on success, failure, stop or disconnect.
     */
    private var multiLeadListener: IECGMultiLeadDetectListener? = null
    /**
     * Stop action registered by the running one-shot measurement; volatile so a value written
     * inside a queued job is visible to the thread that later calls stopOneShotMeasurement.
     */
    @Volatile private var oneShotStop: (() -> Unit)? = null
    /**
     * Bond that the active reconnect scan is looking for; the match callback, the scan-stop
     * callback and the watchdog each clear it before acting, so only the first of them connects.
     */
    private var pendingReconnect: SavedBond? = null
    /**
     * Bond to reconnect once the current, different device has disconnected; the disconnect
     * callback and the 1.5 s fallback in reconnect both null it before use, so only one starts the
     * scan.
     */
    private var pendingReconnectBond: SavedBond? = null
    /**
     * Running PTT listener; stopReadPttSignData is given this same instance, and a non-null value
     * refuses a second start.
     */
    private var pttListener: IPttDetectListener? = null
    /**
     * Fallback posted 21.5 s after a reconnect scan starts, 1.5 s past the 20 s scan window, in
     * case the scan never reports stopping.
     */
    private var reconnectWatchdog: Runnable? = null
    /**
     * Last notification-channel data from the device; setNotifyChannel edits it in place and
     * resends it, and both push methods return early while it is null.
     */
    private var socialMsgData: FunctionSocailMsgData? = null
    /**
     * Set while a sport-record read is in flight; [sportRecordsGuardReset] clears it
     * if the read never reports back.
     */
    private var sportRecordsReading = false
    /**
     * Last women-cycle setting read from the device; setWomenEnabled changes its status and writes
     * the same object back.
     */
    private var womenSetting: WomenSetting? = null
    /**
     * True after a successful pause or while live data reports PAUSED; sent along with each
     * metrics event.
     */
    private var workoutPaused = false
    /**
     * Blocks duplicate workout starts and gates pause, resume and stop; cleared by start failure,
     * device stop or a STOP opcode.
     */
    private var workoutStarted = false
    /**
     * State listener given to the most recent workout start.
     */
    private var workoutStateListener: ISportModelStateListener? = null

    /**
     * Profile and step goal sent by syncPersonInfo; starts from the constructor value and is
     * overwritten from saved preferences by the init block below.
     */
    private var person = person
    /**
     * Lazy so the preferences file is opened on first access, which is the first init block.
     */
    private val profilePrefs: SharedPreferences by lazy { context.getSharedPreferences("user_profile", Context.MODE_PRIVATE) }

    /**
     * A saved sex of 1 means male and any other stored value female; height, weight and age fall
     * back to the current person values when absent, and stepGoal is kept. Example: prefs holding
     * only height 160 give sex MAN (default 1), height 160 and the constructor weight and age.
     */
    init {
        // 以本地保存的个人资料覆盖性别/身高/体重/年龄
        this.person = this.person.copy(
            if (profilePrefs.getInt("sex", 1) == 1) ESex.MAN else ESex.WOMEN,
            profilePrefs.getInt("height", this.person.height),
            profilePrefs.getInt("weight", this.person.weight),
            profilePrefs.getInt("age", this.person.age),
        )
    }

    /**
     * Vendor key put on every ScannedDevice this adapter builds, both from scans and from
     * reconnects.
     */
    override val vendor = "evmero"
    override val sdkVersion = "vpbluetooth-1.20+vpprotocol-2.3.87.15"

    /**
     * Single event sink; emit does nothing while it is null, which is the case before
     * setEventListener and after release.
     */
    private var listener: ((VendorEvent) -> Unit)? = null
    /**
     * MAC of the device being connected or connected; many callbacks skip their events while it is
     * null, and switching logic compares new targets against it ignoring case.
     */
    internal var currentMac: String? = null
    /**
     * Name of the device passed to doConnect; v80Declared matches against it.
     */
    internal var currentDeviceName: String = ""

    /** 单台连接互斥闸门：上一次连接尝试未结算前不再发起新连接。 */
    internal val connecting = AtomicBoolean(false)
    // 正在主动重连
    private val reconnecting = AtomicBoolean(false)
    /** 握手是否已完成。 */
    internal val handshakeDone = AtomicBoolean(false)
    /**
     * Makes the password step run once per connection even if the notify-ready callback repeats;
     * reset whenever a new connection attempt starts or the link is dropped.
     */
    private val pwdStarted = AtomicBoolean(false)

    /**
     * Time of the last valid reading; included in every Disconnected event so the app can show
     * when data last arrived.
     */
    internal var lastValidAt: Instant? = null

    /**
     * Serializes the vendor extra maps and MET details into Sample extraJson.
     */
    internal val gson = Gson()
    /**
     * Main-looper handler for the delayed steps: scan start, device-switch fallbacks, both
     * watchdogs and capability publishing, so all of them run on the main thread.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    /** 最近一次自动测量结果缓存 */
    internal val autoMeasureCache: MutableMap<AutoMeasureType, AutoMeasureData> = LinkedHashMap()

    /**
     * Kotlin runs initializers in declaration order, so the profile block above has already run;
     * the SDK's own Bluetooth auto-connect is switched off so reconnects come from this adapter's
     * reconnect logic.
     */
    init {
        VPOperateManager.getInstance().init(context.applicationContext)
        VPOperateManager.getInstance().setAutoConnectBTBySdk(false)
        log("SDK init 完成（autoConnectBT=false）")
    }

    // 串行命令队列：出错时上报 Error 事件
    private val serialQueue = SerialBleQueue({ op: String, e: Exception ->
        emit(VendorEvent.Error(op, e.message ?: "unknown"))
    })

    /** 通用写入回执 */
    internal val writeResponse = object : IBleWriteResponse {
        // Write status codes are dropped here, so a failed write shows up only as a data callback
        // that never arrives.
        override fun onResponse(code: Int) = Unit
    }

    /**
     * 健康提醒缓存——按提醒类型 flag 存。
     * [IHealthRemindListener.onHealthRemindReadingComplete] 时把整段汇总 emit。
     *
     * LinkedHashMap keeps first-insertion order, so the reminder list is emitted in the order
     * types were first cached. Re-putting a key keeps its place.
     */
    private val healthRemindCache = java.util.LinkedHashMap<Int, HealthRemind>()

    /**
     * Sport type sent with the start of a multi-sport session and with every control command;
     * startWorkout sets it.
     */
    private var workoutSportType: ESportType = ESportType.OUTDOOR_WALK
    /**
     * Latest live workout metrics; a successful pause or resume re-emits them with the new paused
     * flag.
     */
    private var lastWorkoutMetrics = WorkoutMetrics()
    /**
     * Separate handler so removeCallbacks on it only touches the sport-record reset and never the
     * uiHandler jobs.
     */
    private val sportRecordsGuard = Handler(Looper.getMainLooper())
    /**
     * Clears the in-flight flag 95 s after a read starts, 5 s past the 90 s limit the job is
     * queued with, if the read never finished.
     */
    private val sportRecordsGuardReset = Runnable { sportRecordsReading = false }
    override val supportsCalibration = true

    override fun setEventListener(listener: (VendorEvent) -> Unit) {
        this.listener = listener
    }

    /**
     * Invokes the listener directly on the calling thread, which for SDK callbacks is whatever
     * thread the SDK delivers on.
     */
    internal fun emit(event: VendorEvent) {
        listener?.invoke(event)
    }

    /**
     * Returns Log.i's result so it can end expression bodies; every line carries the same tag and
     * prefix for filtering.
     */
    internal fun log(msg: String): Int =
        Log.i("VellenexBLE", "[evmero] $msg")

    /**
     * Cancels any reconnect first so its scan callbacks and watchdog cannot start a connection
     * during a user scan.
     */
    override fun startScan() {
        // 切断进行中的回连
        cancelReconnectWatchdog()
        reconnecting.set(false)
        // With the bond cleared, late reconnect match or stop callbacks return early.
        pendingReconnect = null
        runCatching { VPOperateManager.getInstance().stopScanDevice() }

        // 若戒指当前仍连着：先主动断开，让其恢复广播
        val wasConnected = runCatching { VPOperateManager.getInstance().isCurrentDeviceConnected }.getOrDefault(false)
        if (wasConnected) {
            log("扫描前检测到设备仍连接：先断开以恢复广播")
            runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
            // Flags are reset here instead of waiting for the disconnect callback, so doConnect is
            // not refused after the scan finds the device again.
            connecting.set(false)
            handshakeDone.set(false)
            pwdStarted.set(false)
            currentMac = null
        }
        // 刚断开时多等一会再起扫
        val delay = if (wasConnected) 900L else 300L
        // The start is delayed 900 ms after a forced disconnect and 300 ms otherwise. The scan
        // runs for a 20-second window.
        uiHandler.postDelayed({
            log("startScan（20s 窗口，wasConnected=$wasConnected）")
            // Each device found is reported as VendorEvent.Found (non-V80 models are skipped).
            VPOperateManager.getInstance().startScanDevice(20, ScanResponse(this))
        }, delay)
    }

    override fun stopScan() {
        VPOperateManager.getInstance().stopScanDevice()
    }

    /** 切换设备时，先断开当前设备；断连回调后再启动新设备连接。待连接的新设备存在这里。 */
    private var pendingConnect: ScannedDevice? = null

    /**
     * Model names are checked before anything else. A different current MAC starts a switch: the
     * target is parked in pendingConnect, the old device is told to disconnect, and either the
     * disconnect callback or a 3 s fallback connects the new one.
     */
    override fun connect(device: ScannedDevice) {
        // 版本守门：仅支持 V80，其他型号直接报错返回
        if (isUnsupportedModel(device.name) ||
            isUnsupportedModel(device.model.orEmpty())
        ) {
            emit(VendorEvent.Error("connect", "当前版本仅支持 V80 戒指，请连接 V80 后再测量"))
            return
        }
        // A target with the same MAC, ignoring case, skips the switch and goes straight to
        // doConnect, whose gate drops it if an attempt is still unsettled.
        if (currentMac != null && !currentMac!!.equals(device.mac, ignoreCase = true)) {
            log("切换设备：先断开上一台 $currentMac，再连 ${device.mac}")
            pendingConnect = device
            runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
            // 兜底：3s 后仍在等待则直接连接
            uiHandler.postDelayed({
                // Acts only if the disconnect callback has not taken pendingConnect first; the
                // gate is released by hand because the old attempt may never have settled.
                if (pendingConnect != null) { val d = pendingConnect!!; pendingConnect = null; log("切换兜底：等待旧设备断连超时，直接连接 ${d.mac}"); connecting.set(false); doConnect(d) }
            }, 3000L)
            return
        }
        doConnect(device)
    }

    /**
     * Opens one connection attempt: claims the gate, resets handshake state and per-device caches,
     * registers the per-MAC status listener, calls connectDevice and arms the 25 s watchdog.
     * forReconnect only changes the log line.
     */
    private fun doConnect(device: ScannedDevice, forReconnect: Boolean = false) {
        // 闸门：上一次连接尝试未结算前不重复连接
        if (!connecting.compareAndSet(false, true)) {
            log("connect 被忽略：上一次连接尝试尚未结算（闸门未释放）")
            return
        }
        // Set before any callback so events from this attempt carry its MAC.
        currentMac = device.mac
        currentDeviceName = device.name
        handshakeDone.set(false)
        pwdStarted.set(false)
        // Capability caches belong to the previous device; clearing them makes capability
        // publishing wait for this device's own function data.
        lastFunctionSupport = null; lastCustomSetting = null; lastPkg1 = null; lastPkg2 = null; lastPkg3 = null; lastPkg4 = null; lastPkg5 = null
        log("connect 开始 mac=${device.mac} name=${device.name} reconnect=$forReconnect")
        // 关闭戒指端的连接确认提示
        runCatching { VPOperateManager.getInstance().setDeviceShowConfirm(false) }
        // Registered per MAC on each attempt. On disconnect it releases the gate, cancels the
        // watchdog and emits Disconnected with lastValidAt, then hands over to any pending switch
        // or reconnect target.
        VPOperateManager.getInstance().registerConnectStatusListener(device.mac, object : IABleConnectStatusListener() {
            override fun onConnectStatusChanged(mac: String, status: Int) {
                log("连接状态变更 mac=$mac status=$status")
                if (status == Constants.STATUS_DISCONNECTED) {
                    log("已断连"); handshakeDone.set(true); connecting.set(false); cancelConnectWatchdog(); emit(VendorEvent.Disconnected(mac, lastValidAt))
                    // A parked switch target is connected 1.2 s later only when the disconnect
                    // came from another MAC; a disconnect reported for the target itself leaves it
                    // parked.
                    val pc = pendingConnect
                    if (pc != null && !mac.equals(pc.mac, ignoreCase = true)) {
                        pendingConnect = null; uiHandler.postDelayed({ doConnect(pc) }, 1200L)
                    }
                    // 有待回连的绑定且断开的不是它：延迟后重新扫描回连
                    pendingReconnectBond?.let { sb ->
                        if (!mac.equals(sb.mac, ignoreCase = true)) {
                            // currentMac is cleared before the delayed scan so the reconnect path
                            // starts with no current device and takes its direct route.
                            pendingReconnectBond = null
                            currentMac = null
                            uiHandler.postDelayed({ startReconnectScan(sb) }, 1200L)
                        }
                    }
                }
            }
        })
        // The first callback reports the connect result. A non-zero code cancels the watchdog,
        // releases the gate and the reconnect flag and emits an error with the code; code 0 does
        // nothing here and the flow continues in the notify callback.
        VPOperateManager.getInstance().connectDevice(device.mac, device.name, { code, profile, isAuthError ->
            if (code != 0) {
                log("IConnectResponse 失败 code=$code mac=${device.mac}")
                cancelConnectWatchdog()
                connecting.set(false)
                reconnecting.set(false)
                emit(VendorEvent.Error(
                    "connect",
                    "建立连接失败（code=$code）。请确认：戒指已开机并在手机附近；" +
                        "未被其他手机或官方 HRing 占用；如已在系统蓝牙中配对，请先在系统设置中取消配对再重试。"
                ))
            }
        }, { state ->
            log("INotifyResponse state=$state")
            // A notify state of 0 starts the password step; pwdStarted makes repeated
            // notifications do nothing.
            if (state == 0) startPwdConfirm()
        })
        // Armed after connectDevice returns; if the handshake has not finished within 25 s the
        // watchdog tears the link down.
        startConnectWatchdog()
    }

    /** 通知通道就绪后触发一次密码确认（握手第一步）。 */
    private fun startPwdConfirm() {
        // Only the first call per connection passes; later notify-ready calls return here.
        if (!pwdStarted.compareAndSet(false, true)) return
        log("触发 confirmDevicePwd（握手第一步）")
        // Queued so the password step runs in order with the other BLE commands on serialQueue.
        serialQueue.enqueue("confirmDevicePwd") { done -> confirmDevicePwd(done) }
    }

    private fun startConnectWatchdog() {
        // Cancels any earlier watchdog so exactly one timeout is pending per attempt.
        cancelConnectWatchdog()
        val r = Runnable {
            // Does nothing when the handshake already finished, so a watchdog still posted after a
            // good connection has no effect.
            if (!handshakeDone.get()) {
                log("连接看门狗触发：25s 内未完成握手，释放闸门并断开半开链路")
                // The MAC is read before it is cleared so the Disconnected event still names the
                // device that timed out.
                connecting.set(false); reconnecting.set(false); val mac = currentMac; currentMac = null; pwdStarted.set(false)
                runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
                if (mac != null) emit(VendorEvent.Disconnected(mac, lastValidAt))
                emit(VendorEvent.Error("connect", "连接超时（25 秒）且未完成握手。请确认戒指已开机、在手机附近，且未被其他手机或官方 HRing 连接；必要时关闭再打开手机蓝牙后重试。"))
            }
        }
        connectWatchdog = r
        uiHandler.postDelayed(r, CONNECT_TIMEOUT_MS)
    }

    internal fun cancelConnectWatchdog() {
        // Removal uses the stored runnable, so only the posted instance is cancelled; nulling the
        // field makes a second cancel a no-op.
        connectWatchdog?.let { uiHandler.removeCallbacks(it) }
        connectWatchdog = null
    }

    private fun cancelReconnectWatchdog() {
        // Same pattern as the connect watchdog: cancel by instance, then forget it.
        reconnectWatchdog?.let { uiHandler.removeCallbacks(it) }
        reconnectWatchdog = null
    }

    /**
     * Sends the password confirm with listeners for device info, confirm timeout, confirm success,
     * notification channels and custom settings, using the default password and 24-hour mode. The
     * timeout branch and ConfirmDevicePwdListener share the confirmed flag, so only one of them
     * calls done.
     */
    private fun confirmDevicePwd(done: (Boolean) -> Unit) {
        // Shared between the timeout branch and ConfirmDevicePwdListener so the queue slot
        // completes once.
        val confirmed = AtomicBoolean(false)
        log("confirmDevicePwd 下发（默认密码 4 位 / 24 小时制）")
        VPOperateManager.getInstance().confirmDevicePwd(
            writeResponse,
            object : IPwdDataListener {
                override fun onPwdDataChange(pwdData: PwdData) {
                    // Stored for readDeviceInfo and checkFirmwareUpdate; each change also emits
                    // the firmware version if a MAC is set.
                    lastPwdData = pwdData
                    log("onPwdDataChange deviceNumber=${pwdData.deviceNumber} version=${pwdData.deviceVersion}")
                    currentMac?.let { mac ->
                        emit(VendorEvent.DeviceInfoReceived(mac, pwdData.deviceVersion))
                    }
                }

                override fun onConnectionConfirmTimeout() {
                    log("设备确认超时（onConnectionConfirmTimeout）→ 主动断开")
                    // Tears the half-open link down: marks the handshake settled, releases the
                    // gate and reconnect flag, cancels the watchdog, sends disconnect, clears
                    // currentMac, reports the error and completes the slot with false.
                    if (confirmed.compareAndSet(false, true)) {
                        handshakeDone.set(true)
                        connecting.set(false)
                        reconnecting.set(false)
                        cancelConnectWatchdog()
                        runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
                        currentMac = null
                        emit(
                            VendorEvent.Error(
                                "connect",
                                "设备未确认连接（连接确认超时）。请解锁并点亮戒指屏幕/在戒指上确认连接，或保持戒指佩戴后重试。",
                            ),
                        )
                        done(false)
                    }
                }
            },
            ConfirmDevicePwdListener(confirmed, this, done),
            object : ISocialMsgDataListener {
                override fun onSocialMsgSupportDataChange(socailMsgData: FunctionSocailMsgData) {
                    // Both channel-data callbacks feed the same cache and NotifyChannelsReceived
                    // event.
                    emitNotifyChannels(socailMsgData)
                }

                override fun onSocialMsgSupportDataChange2(socailMsgData: FunctionSocailMsgData) {
                    emitNotifyChannels(socailMsgData)
                }
            },
            object : ICustomSettingDataListener {
                override fun OnSettingDataChange(customSettingData: CustomSettingData) {
                    // Custom settings arrive during the handshake; storing them first lets
                    // registerFindPhoneListener read the find-phone switch and the capability
                    // publish include it.
                    lastCustomSetting = customSettingData
                    log("个性化设置回执：$customSettingData")
                    registerFindPhoneListener()
                    scheduleCapabilityPublish()
                }
            },
            "0000",
            true,
        )
    }

    /**
     * Any failure reading BodyProfileStore counts as an incomplete profile.
     */
    private fun bodyProfileComplete(): Boolean =
        runCatching { BodyProfileStore.isComplete(context) }.getOrDefault(false)

    internal fun syncPersonInfo() {
        // With an incomplete profile nothing is queued, so the device keeps whatever profile it
        // already had.
        if (!bodyProfileComplete()) {
            log("身体档案未填写（身高/体重/年龄/性别），跳过 syncPersonInfo；体脂/BMI/卡路里需先填写档案")
            return
        }
        // The slot completes when PersonInfoListener reports; only OPRATE_SUCCESS counts as
        // success.
        serialQueue.enqueue("syncPersonInfo") { done ->
            VPOperateManager.getInstance().syncPersonInfo(
                writeResponse,
                PersonInfoListener(done),
                PersonInfoData(person.sex, person.height, person.weight, person.age, person.stepGoal),
            )
        }
    }

    /**
     * Sends the phone's local time in 24-hour mode; Calendar months start at 0, so adding 1 gives
     * 1..12.
     */
    internal fun syncDeviceTime() {
        serialQueue.enqueue("syncDeviceTime") { done ->
            val finished = AtomicBoolean(false)

            // 回执与下发失败可能先后到达，只回调一次
            fun finish(ok: Boolean) {
                // DeviceTimeResponseListener gets the same flag object, so either the device reply
                // or a thrown send completes the slot, never both.
                if (finished.compareAndSet(false, true)) {
                    done(ok)
                }
            }

            runCatching {
                val now = Calendar.getInstance()
                val setting = DeviceTimeSetting(
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH),
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    now.get(Calendar.SECOND),
                    ETimeMode.MODE_24,
                )
                VPOperateManager.getInstance().settingTime(
                    writeResponse,
                    DeviceTimeResponseListener(this, setting, finished, done),
                    setting,
                )
            }.onFailure { e ->
                log("设备校时下发失败：${e.message}")
                finish(false)
            }
        }
    }

    override fun applySamplingProfile(profile: SamplingProfile) {
        // Builds a complete CustomSetting from the profile: heart-rate and HRV switches follow the
        // profile, auto temperature follows it only when a known temperature support status
        // exists, and MET detection is opened whenever any MET channel reports support.
        serialQueue.enqueue("applySamplingProfile") { done ->
            val unsupported = EFunctionStatus.UNSUPPORT
            val setting = CustomSetting(
                true,
                true,
                true,
                profile.hrEnabled,
                false,
                unsupported,
                unsupported,
                unsupported,
                unsupported,
                unsupported,
                unsupported,
                unsupported,
                if (profile.hrvEnabled) EFunctionStatus.SUPPORT_OPEN else EFunctionStatus.SUPPORT_CLOSE,
                unsupported,
            )
            setting.setTemperatureUnit(ETemperatureUnit.NONE)
            // Package 3 wins when it reports a known status, else the legacy bit; null, UNSUPPORT
            // or UNKONW leave auto temperature marked unsupported whatever the profile says.
            val tempStatus = chooseStatus(
                lastFunctionSupport?.temperatureFunction,
                lastPkg3?.temperatureFunction,
            )
            setting.setIsOpenAutoTemperatureDetect(
                if (tempStatus != null && tempStatus != EFunctionStatus.UNSUPPORT &&
                    tempStatus != EFunctionStatus.UNKONW
                ) {
                    if (profile.tempEnabled) EFunctionStatus.SUPPORT_OPEN else EFunctionStatus.SUPPORT_CLOSE
                } else {
                    unsupported
                },
            )
            setting.setMETDetect(if (metSupported()) EFunctionStatus.SUPPORT_OPEN else unsupported)
            VPOperateManager.getInstance().changeCustomSetting(
                writeResponse,
                ICustomSettingDataListener { },
                setting,
            )
            // Completes the slot right after the write is issued; the reply listener is empty, so
            // device rejection is not reported.
            done(true)
        }
    }

    override fun readSleepHistory(from: LocalDate, to: LocalDate) {
        // The from and to dates are not sent; ReadSleepHistoryListener handles the replies, which
        // can arrive after this slot has already completed.
        serialQueue.enqueue("readSleepHistory") { done ->
            VPOperateManager.getInstance().readSleepData(writeResponse, ReadSleepHistoryListener(this), 3)
            done(true)
        }
    }

    override fun readTrend(metric: Metric, from: Instant, to: Instant) {
        // The time range is not sent; ReadTrendListener receives the metric, and the slot
        // completes as soon as the read is issued.
        serialQueue.enqueue("readTrend:${metric.code}") { done ->
            log("读趋势 ${metric.code}")
            VPOperateManager.getInstance().readOriginData(
                writeResponse,
                ReadTrendListener(this, metric),
                3,
            )
            done(true)
        }
    }

    /**
     * Needs a current MAC and a known, supported HRV bit; the raw read gets a 90 s slot and
     * HrvOriginListener settles it through the shared flag.
     */
    override fun readHrvAnalysis() {
        val mac = currentMac ?: return
        if (!isHrvSupported()) {
            emit(VendorEvent.Error("hrvAnalysis", "当前设备不支持 HRV 功能"))
            return
        }
        log("厂商 HRV 分析：读取设备端 HRV 原始样本")
        serialQueue.enqueue("readHrvAnalysis", 90_000L) { done ->
            val finished = Ref.BooleanRef()
            runCatching {
                VPOperateManager.getInstance().readOriginData(
                    writeResponse,
                    HrvOriginListener(finished, this, mac, done),
                    3,
                )
            }.onFailure { e ->
                emit(VendorEvent.Error("hrvAnalysis", "读取 HRV 原始样本失败：${e.message}"))
                // Skips done if the listener already settled before the throw reached here.
                if (!finished.element) {
                    done(false)
                }
            }
        }
    }

    /**
     * Either the package-2 or the legacy HRV bit is enough; UNKONW, UNSUPPORT and null are not.
     */
    private fun isHrvSupported(): Boolean =
        listOf(lastPkg2?.hrvFunction, lastFunctionSupport?.hrvFunction).any { status ->
            status != null && status != EFunctionStatus.UNSUPPORT && status != EFunctionStatus.UNKONW
        }

    /**
     * ECG uses its own listener pair; other metrics run the stop action registered at start, or a
     * per-metric SDK stop when none was registered. Every path then aborts the serial queue.
     */
    override fun stopOneShotMeasurement(metric: Metric) {
        log("用户停止一次性测量 ${metric.code}")
        if (metric == Metric.ECG) {
            // Fields are read and cleared before stopping, so a second call finds nothing to stop.
            val listener = ecgListener
            val ecgCallback = ecgDone
            ecgListener = null
            ecgDone = null
            // ecgDone(false) is called only when a listener was active, which completes that
            // measurement's queue slot.
            if (listener != null) {
                runCatching { VPOperateManager.getInstance().stopDetectECG(writeResponse, true, listener) }
                ecgCallback?.invoke(false)
            }
            // Called even when no ECG was running.
            serialQueue.abort()
            return
        }
        // Read and cleared first so a second stop does not run the same action twice.
        val stop = oneShotStop
        oneShotStop = null
        runCatching { stop?.invoke() }.onFailure { e ->
            log("停测指令下发失败（${metric.code}）：${e.message}")
        }
        // 没有注册停测回调时，按指标下发原厂停测指令
        if (stop == null) {
            // Heart rate, pressure and the other listed metrics have no registered stop action, so
            // this branch sends their SDK stop; metrics not listed send nothing.
            runCatching<Unit> {
                when (metric) {
                    Metric.HEART_RATE -> VPOperateManager.getInstance().stopDetectHeart(writeResponse)
                    Metric.PRESSURE -> VPOperateManager.getInstance().stopDetectPressure(writeResponse)
                    Metric.MET -> VPOperateManager.getInstance().stopDetectMet(writeResponse)
                    Metric.GSR -> VPOperateManager.getInstance().stopDetectGsr(writeResponse)
                    Metric.BODY_COMPOSITION -> VPOperateManager.getInstance().stopDetectBodyComponent(writeResponse)
                    Metric.BLOOD_COMPONENT -> VPOperateManager.getInstance().stopDetectBloodComponent(writeResponse)
                    // HRV needs a stop here only when it was routed to the mini check-up; the
                    // app-channel HRV run registers its own stop action.
                    Metric.HRV -> if (miniCheckupListener != null) stopMiniCheckup()
                    else -> Unit
                }
            }.onFailure { e ->
                log("停测指令下发失败（${metric.code}）：${e.message}")
            }
        }
        serialQueue.abort()
    }

    /**
     * False when the SDK store throws.
     */
    override val supportsMultiLeadEcg: Boolean
        get() = runCatching { vpSp().isSupportEcgMultiLead() }.getOrDefault(false)

    /**
     * Not queued; the listener field is the only guard against a second start.
     */
    override fun startMultiLeadEcg() {
        if (!supportsMultiLeadEcg) {
            emit(VendorEvent.Error("multiEcg", "当前设备不支持多导联心电功能"))
            return
        }
        if (multiLeadListener != null) {
            log("多导联心电已在采集中，忽略重复开始")
            return
        }
        log("开始多导联心电采集")
        val listener = object : IECGMultiLeadDetectListener {
            override fun onEcgDetectPreInfoChange(ecgDetectInfo: EcgMultiLeadPreInfo) = Unit
            // Progress events carry the device's progress, heart, QT and HRV values plus whether
            // leadI equals 1.
            override fun onEcgDetectStateChange(ecgDetectState: EcgMultiLeadDetectState) {
                currentMac?.let {
                    emit(VendorEvent.MultiLeadEcgProgress(
                        it, ecgDetectState.progress, ecgDetectState.heart, ecgDetectState.qt,
                        ecgDetectState.hrv, ecgDetectState.leadI == 1,
                    ))
                }
            }
            // Diagnosis results update lastValidAt and are always emitted with a success flag of
            // true.
            override fun onDiseaseDiagnosisResults(ecgDetectResult: EcgMultiLeadDetectResult) {
                lastValidAt = Instant.now()
                currentMac?.let {
                    emit(VendorEvent.MultiLeadEcgResult(
                        it, ecgDetectResult.avgHeart, ecgDetectResult.avgQT,
                        ecgDetectResult.avgHRV, true, Instant.now(),
                    ))
                }
            }
            // Raw ADC frames are forwarded with the lead flag value and gain, without conversion
            // to millivolts.
            override fun onEcgADCChange(leadFlag: ELeadFlag, data: IntArray, gain: Int, packNum: Int) {
                currentMac?.let {
                    emit(VendorEvent.MultiLeadEcgFrame(
                        it, leadFlag.value, data.toList(), gain,
                    ))
                }
            }
            // Success emits an extra result with null values whether or not a diagnosis result was
            // emitted, then frees the guard for a new start.
            override fun onEcgDetectSuccess() {
                log("多导联心电：设备回执采集成功")
                currentMac?.let {
                    emit(VendorEvent.MultiLeadEcgResult(it, null, null, null, true, Instant.now()))
                }
                // 采集结束后清空监听引用，允许再次开始采集
                multiLeadListener = null
            }
            override fun onEcgDetectFail() {
                log("多导联心电：设备回执采集失败")
                currentMac?.let { emit(VendorEvent.MultiLeadEcgFailed(it, "设备回执采集失败（贴合/电量/导联脱落）")) }
                multiLeadListener = null
            }
        }
        multiLeadListener = listener
        VPOperateManager.getInstance().startMultiLeadDetectECG(writeResponse, true, listener)
    }

    /**
     * The guard is cleared before the stop is sent, so a new start is allowed immediately.
     */
    override fun stopMultiLeadEcg() {
        if (multiLeadListener == null) {
            log("停止多导联心电：当前无采集在进行")
            return
        }
        log("停止多导联心电采集（stopMultiLeadDetectECG）")
        multiLeadListener = null
        VPOperateManager.getInstance().stopMultiLeadDetectECG(writeResponse)
    }

    override val supportsPtt: Boolean
        get() = runCatching { vpSp().isSupportPttControl }.getOrDefault(false)

    /**
     * Registers the same listener for mode changes and for the filtered ADC stream; stopPttDetect
     * must pass that instance back.
     */
    override fun startPttDetect() {
        if (!supportsPtt) {
            emit(VendorEvent.Error("ptt", "当前设备不支持 PTT 功能"))
            return
        }
        if (pttListener != null) {
            log("PTT 已在采集中，忽略重复开始")
            return
        }
        log("开始 PTT 采集（startReadPttSignData）")
        val listener = object : IPttDetectListener {
            override fun onEcgDetectStateChange(ecgDetectState: EcgDetectState) {
                currentMac?.let { emit(VendorEvent.PttProgress(it, ecgDetectState.progress)) }
            }
            override fun onEcgDetectInfoChange(ecgDetectInfo: EcgDetectInfo) = Unit
            override fun onEcgDetectDiagnosisChange(ecgDiagnosis: EcgDiagnosis) = Unit
            override fun onEcgDetectResultChange(ecgDetectResult: EcgDetectResult) {
                currentMac?.let {
                    emit(VendorEvent.PttResult(
                        it, ecgDetectResult.aveHeart, ecgDetectResult.aveHrv, Instant.now(),
                    ))
                }
            }
            // The power array is ignored; only the data points are forwarded.
            override fun onEcgADCChange(data: IntArray, power: IntArray) {
                currentMac?.let { emit(VendorEvent.PttFrame(it, data.toList())) }
            }
            override fun inPttModel() {
                currentMac?.let { emit(VendorEvent.PttModeChanged(it, true)) }
            }
            override fun outPttModel() {
                currentMac?.let { emit(VendorEvent.PttModeChanged(it, false)) }
            }
        }
        pttListener = listener
        VPOperateManager.getInstance().settingPttModelListener(listener)
        VPOperateManager.getInstance().startReadPttSignData(writeResponse, EAdcType.ADC_DATA_FILTERING, listener)
    }

    override fun stopPttDetect() {
        // Stops the filtered ADC stream started earlier, then frees the guard.
        val listener = pttListener ?: run {
            log("停止 PTT：当前无采集在进行")
            return
        }
        log("停止 PTT 采集（stopReadPttSignData）")
        VPOperateManager.getInstance().stopReadPttSignData(writeResponse, EAdcType.ADC_DATA_FILTERING, listener)
        pttListener = null
    }

    /**
     * Reads stored ECG in two steps, MANUALLY then AUTO, each started from the previous one's
     * finish callback. Readings are keyed by epoch second, so a measurement returned twice keeps
     * the copy written last. The merged list is emitted newest first.
     */
    override fun readEcgHistory() {
        val support = runCatching { vpSp().isSupportECG }.getOrDefault(false)
        if (!support) {
            log("跳过 ECG 历史：设备不支持心电能力")
            return
        }
        if (ecgHistoryReading) {
            log("跳过 ECG 历史：上一次回读尚未结束")
            return
        }
        ecgHistoryReading = true
        // ECG type for mV conversion; null converts as type 0 in toEcgReading.
        val ecgType = runCatching { vpSp().getECGType() }.getOrNull()
        val collected = LinkedHashMap<Long, EcgReading>()  // epochSecond → reading，去重
        log("读取设备心电历史（MANUALLY + AUTO，ecgType=$ecgType）")

        // Recursive chain: each type starts only after the previous one finished or threw, so the
        // reads never overlap.
        fun readDataTypes(remaining: List<EEcgDataType>, onComplete: () -> Unit) {
            if (remaining.isEmpty()) {
                onComplete()
                return
            }
            val type = remaining.first()
            val tail = remaining.drop(1)
            runCatching {
                VPOperateManager.getInstance().readECGData(writeResponse, TimeData(0, 0, 0, 0, 0, 0, 0), type, object : IECGReadDataListener {
                    override fun readDataFinish(resultList: MutableList<EcgDetectResult>?) {
                        // Readings are converted with the session ECG type, and each one
                        // overwrites any earlier entry with the same second.
                        val readings = resultList.orEmpty().mapNotNull { toEcgReading(it, ecgType) }
                        for (reading in readings) {
                            collected[reading.observedAt.epochSecond] = reading
                        }
                        log("ECG 历史（$type）回读：${resultList?.size ?: 0} 条")
                        readDataTypes(tail, onComplete)
                    }
                    // Diagnosis results are emitted right away as their own event and never enter
                    // the merged set.
                    override fun readDiagnosisDataFinish(resultList: MutableList<EcgDiagnosis>?) {
                        val diagReadings = resultList.orEmpty().mapNotNull { toEcgReading(it) }
                        if (diagReadings.isNotEmpty()) currentMac?.let { emit(VendorEvent.EcgHistoryReceived(it, diagReadings)) }
                    }
                })
            }.onFailure { e ->
                log("ECG 历史（$type）读取失败：${e.message}")
                // A throw skips that type but continues the chain, so the reading flag is still
                // cleared at the end.
                readDataTypes(tail, onComplete)
            }
        }

        // 顺序回读不同场景的心电（手动测量 + 自动监测），全部完成后统一上报
        readDataTypes(listOf(EEcgDataType.MANUALLY, EEcgDataType.AUTO)) {
            ecgHistoryReading = false
            val merged = collected.values.sortedByDescending { it.observedAt }
            log("ECG 历史回读完成：有效 ${merged.size} 条")
            if (merged.isNotEmpty()) currentMac?.let { emit(VendorEvent.EcgHistoryReceived(it, merged)) }
        }
    }

    override fun stepGoal(): Int? = person.stepGoal

    override fun setStepGoal(goal: Int) {
        // Clamped to 1000..50000 and ignored when unchanged. Example: 60000 is stored and sent as
        // 50000.
        val newGoal = goal.coerceIn(1000, 50000)
        if (newGoal == person.stepGoal) return
        person = person.copy(stepGoal = newGoal)
        log("更新每日步数目标：$newGoal")
        syncPersonInfo()
    }

    override fun setUserProfile(profile: UserProfile) {
        // Each field is clamped (height 100..250, weight 20..300, age 5..120), and the saved
        // preferences hold the clamped values.
        person = person.copy(
            sex = if (profile.sex == 1) ESex.MAN else ESex.WOMEN,
            height = profile.heightCm.coerceIn(100, 250),
            weight = profile.weightKg.coerceIn(20, 300),
            age = profile.age.coerceIn(5, 120),
        )
        // 同时写入配置文件持久化
        profilePrefs.edit()
            .putInt("sex", if (profile.sex == 1) 1 else 0)
            .putInt("height", person.height)
            .putInt("weight", person.weight)
            .putInt("age", person.age)
            .apply()

        log("更新身体档案：性别=${person.sex} 身高=${person.height} 体重=${person.weight} 年龄=${person.age}")
        syncPersonInfo()
        // Emitted once syncPersonInfo returns, whether or not it queued a write.
        currentMac?.let {
            emit(VendorEvent.DeviceOpResult(it, "profile", true, "身体档案已写入设备"))
        }
    }

    override fun readActivity() {
        if (currentMac == null) return
        // Issues the origin-data read and the today step read in one 60 s slot.
        // ActivityOriginListener fills the day slots and settles through finishReadActivity,
        // reading today's totals from the shared ref.
        serialQueue.enqueue("readActivity", 60000L) { done ->
            val slotsByDate = LinkedHashMap<LocalDate, MutableList<ActivitySlot>>()
            // Lets TodaySportListener hand today's totals to the finishing code; it stays null if
            // that reply has not arrived by then.
            val todaySport = Ref.ObjectRef<SportData?>()
            // Finish flag shared between ActivityOriginListener and the failure path below.
            val finished = Ref.BooleanRef()

            runCatching {
                VPOperateManager.getInstance().readOriginData(writeResponse, ActivityOriginListener(this, slotsByDate, finished, this, todaySport, done), 3)
                VPOperateManager.getInstance().readSportStep(writeResponse, TodaySportListener(todaySport))
            }.onFailure { e ->
                log("活动回读失败：${e.message}")
                // On a throw, whatever slots were gathered are still emitted, and done gets false.
                finishReadActivity(finished, this, slotsByDate, todaySport, done, success = false)
            }
        }
    }

    /**
     * Guarded twice: the in-flight flag with its 95 s reset, and the 90 s limit of the queue job.
     * Results are merged in sportRecordFinish.
     */
    override fun readSportRecords() {
        val mac = currentMac ?: return
        if (!supportsWorkout) {
            emit(VendorEvent.Error("sport", "当前设备不支持运动模式功能"))
            return
        }
        if (sportRecordsReading) {
            log("运动记录读取中，忽略重复请求")
            return
        }
        sportRecordsReading = true
        // Any older reset is removed first so only one is pending.
        sportRecordsGuard.removeCallbacks(sportRecordsGuardReset)
        sportRecordsGuard.postDelayed(sportRecordsGuardReset, 95_000L)
        log("读取设备端运动记录（readSportModelOrigin）")
        serialQueue.enqueue("readSportRecords", 90_000L) { done ->
            val heads = mutableListOf<SportModelOriginHeadData>()
            val gpsHeads = mutableListOf<SportModelGPSWatchOriginHeadData>()
            // Per-minute items grouped by sportRecordKey; ReadSportRecordsListener fills this and
            // the two head lists.
            val itemsByKey = HashMap<String, MutableList<SportModelOriginItemData>>()
            val finished = Ref.BooleanRef()

            runCatching {
                VPOperateManager.getInstance().readSportModelOrigin(
                    writeResponse,
                    ReadSportRecordsListener(this, heads, gpsHeads, itemsByKey, finished, this, mac, done),
                )
            }.onFailure { e ->
                log("读取设备端运动记录失败：${e.message}")
                emit(VendorEvent.Error("sport", "读取设备端运动记录失败：${e.message}"))
                sportRecordFinish(finished, this, heads, gpsHeads, mac, done, itemsByKey, success = false)
            }
        }
    }

    private fun SportModelOriginHeadData.toSportRecordItem(hrSamples: List<Int>): SportRecordItem {
        // Uses sportTime, or sportDuration when sportTime is 0 or below; both clamp at 0.
        val duration = sportTime.coerceAtLeast(0).let { if (it <= 0) sportDuration.coerceAtLeast(0) else it }
        // Distance is multiplied by 1000 and rounded, so 2.35 becomes 2350; steps, calories and
        // average rate clamp at 0.
        return SportRecordItem(
            deviceInstant(date, startTime).epochSecond,
            duration,
            evmeroSportTypeName(sportType),
            stepCount.coerceAtLeast(0).toLong(),
            (distance.coerceAtLeast(0.0) * 1000).roundToLong(),
            kcals.coerceAtLeast(0.0).roundToLong(),
            averRate.coerceAtLeast(0),
            hrSamples,
            aerobicSec = oxsporttimes.coerceAtLeast(0),
        )
    }

    private fun SportModelGPSWatchOriginHeadData.toSportRecordItem(hrSamples: List<Int>): SportRecordItem? {
        // Records without positive sportTime are dropped.
        if (sportTime <= 0) return null
        // Distance is rounded as is and calories divided by 1000, so 153400 becomes 153;
        // avgHeartRate is used when positive, else averRate.
        return SportRecordItem(
            deviceInstant(date, startTime).epochSecond,
            sportTime,
            evmeroSportTypeName(sportType),
            stepCount.coerceAtLeast(0).toLong(),
            distance.coerceAtLeast(0.0).roundToLong(),
            (calories.coerceAtLeast(0.0) / 1000.0).roundToLong(),
            avgHeartRate.takeIf { it > 0 } ?: averRate.coerceAtLeast(0),
            hrSamples,
            aerobicSec = oxSportDuration.coerceAtLeast(0),
        )
    }

    /**
     * Known codes 1..13 map to fixed labels; every other code gets the generic label.
     */
    private fun evmeroSportTypeName(type: Int): String =
        when (type) {
            1 -> "户外跑步"
            2 -> "户外步行"
            3 -> "室内跑步"
            4 -> "室内步行"
            5 -> "徒步"
            6 -> "踏步机"
            7 -> "户外骑行"
            8 -> "室内骑行"
            9 -> "椭圆机"
            10 -> "划船器"
            11 -> "登山"
            12 -> "游泳"
            13 -> "仰卧起坐"
            else -> "运动"
        }

    /**
     * Builds DailyActivity rows sorted by date. Past days sum their slots; today uses the live
     * sport totals when present, with distance times 1000. Example: a past day with slots of 300
     * and 200 steps gives 500, while today with a live step of 4200 reports 4200 whatever its
     * slots add up to.
     */
    internal fun finishActivity(
        byDate: Map<LocalDate, List<ActivitySlot>>,
        todaySport: SportData?,
    ) {
        // Nothing is emitted without a MAC, though finishReadActivity still calls done.
        val mac = currentMac ?: return
        val today = LocalDate.now()
        val days =
            byDate
                .map { (date, slots) ->
                    val slotSteps = slots.sumOf { it.steps }
                    val slotDistance = slots.sumOf { it.distanceM }
                    val slotKcal = slots.sumOf { it.caloriesKcal }
                    // Today's totals come from the device's live sport data when available.
                    val isToday = date == today
                    DailyActivity(
                        date,
                        if (isToday && todaySport != null) todaySport.step else slotSteps,
                        if (isToday && todaySport != null) todaySport.dis * 1000.0 else slotDistance,
                        if (isToday && todaySport != null) todaySport.kcal else slotKcal,
                        slots.sortedBy { it.at },
                    )
                }.sortedBy { it.date }
                .toMutableList()
        // Adds a today row with no slots when only the live reading exists.
        if (todaySport != null && days.none { it.date == today }) {
            days.add(DailyActivity(today, todaySport.step, 1000.0 * todaySport.dis, todaySport.kcal))
        }
        // No event is emitted when there are no days at all.
        if (days.isNotEmpty()) {
            emit(VendorEvent.ActivityReceived(mac, days))
        }
        // Every positive slot of every day, not only today, is also emitted as a STEPS sample.
        days.forEach { day ->
            day.slots.filter { it.steps > 0 }.forEach { slot ->
                val sample = Sample(Metric.STEPS, slot.steps.toDouble(), slot.at, SampleOrigin.SCHEDULED, false)
                emit(VendorEvent.SampleReceived(mac, sample))
            }
        }
        log("活动回读：${days.size} 天，今天 ${days.firstOrNull { it.date == today }?.steps ?: 0} 步")
    }

    override val supportsWorkout: Boolean
        get() = runCatching { vpSp().isSupportSportModel || vpSp().isSupportMultSportModel }.getOrDefault(false)

    /**
     * Maps run and ride to outdoor types and anything else to outdoor walk; multi-sport devices
     * get that type on start, others use the plain start.
     */
    override fun startWorkout(type: String) {
        val mac = currentMac ?: return
        if (!supportsWorkout) {
            emit(VendorEvent.WorkoutFailed(mac, "当前设备不支持运动会话功能"))
            return
        }
        if (workoutStarted) {
            log("运动已在进行，忽略重复开始")
            return
        }
        workoutSportType = when (type) {
            "run" -> ESportType.OUTDOOR_RUNNING
            "ride" -> ESportType.OUTDOOR_RIDING
            else -> ESportType.OUTDOOR_WALK
        }
        workoutStarted = true
        workoutPaused = false
        lastWorkoutMetrics = WorkoutMetrics()
        log("开始设备运动 type=$type sportType=$workoutSportType")
        // The live data listener is registered before starting; a throw here is ignored and the
        // start continues.
        runCatching {
            VPOperateManager.getInstance().setSportControlReportListener(object : IDeviceSportReportListener {
                override fun onSportControlDataChange(info: SportControlDataInfo) {
                    applyWorkoutData(mac, info)
                }
            })
        }
        // State callbacks drive the session flags: open success emits started, open failure and
        // close success clear workoutStarted.
        val listener = object : ISportModelStateListener {
            override fun onSportModelStateChange(data: SportModelStateData?) {
                if (data == null) return
                // A null operation status is ignored.
                val op = data.oprateStauts ?: return
                val running = data.deviceStauts
                val sportType = data.sportModeType
                log("运动状态回调：op=$op device=$running type=$sportType")
                when (op) {
                    ECheckWear.OPEN_SUCCESS -> emit(VendorEvent.WorkoutStarted(mac, type))
                    ECheckWear.OPEN_FAIL -> {
                        workoutStarted = false
                        emit(VendorEvent.WorkoutFailed(mac, "设备拒绝开始运动"))
                    }
                    ECheckWear.CLOSE_SUCCESS -> {
                        workoutStarted = false
                        emit(VendorEvent.WorkoutStopped(mac))
                    }
                    else -> Unit
                }
            }

            override fun onSportStopped() {
                workoutStarted = false
                emit(VendorEvent.WorkoutStopped(mac))
            }
        }
        workoutStateListener = listener
        // workoutStarted was set before the call; a throw resets it and reports the failure.
        val result = runCatching {
            if (vpSp().isSupportMultSportModel()) {
                VPOperateManager.getInstance().startMultSportModel(
                    writeResponse,
                    listener,
                    workoutSportType
                )
            } else {
                VPOperateManager.getInstance().startSportModel(writeResponse, listener)
            }
        }
        result.exceptionOrNull()?.let { error ->
            workoutStarted = false
            emit(VendorEvent.WorkoutFailed(mac, "开始运动失败：${error.message}"))
        }
    }

    override fun pauseWorkout() = controlWorkout(ESportControlType.PAUSE)
    override fun resumeWorkout() = controlWorkout(ESportControlType.RESUME)
    override fun stopWorkout() = controlWorkout(ESportControlType.STOP)

    /**
     * Ignored without an active session; the outcome comes in the listener, where pause and resume
     * re-emit the last metrics with the new paused state and stop ends the session.
     */
    private fun controlWorkout(type: ESportControlType) {
        val mac = currentMac ?: return
        if (!workoutStarted) {
            log("运动控制 ${type.name}：当前无进行中的运动")
            return
        }
        val result = runCatching {
            VPOperateManager.getInstance().setSportControlInfo(
                writeResponse,
                type,
                workoutSportType,
                object : ISportControlOptListener {
                    override fun onSportControlOptFail() {
                        emit(VendorEvent.WorkoutFailed(mac, "运动控制失败：${type.name}"))
                    }

                    override fun onSportControlOptSuccess() {
                        log("运动控制成功：${type.name}")
                        when (type) {
                            ESportControlType.PAUSE -> {
                                workoutPaused = true
                                emit(VendorEvent.WorkoutMetricsReceived(mac, lastWorkoutMetrics, true))
                            }
                            ESportControlType.RESUME -> {
                                workoutPaused = false
                                emit(VendorEvent.WorkoutMetricsReceived(mac, lastWorkoutMetrics, false))
                            }
                            ESportControlType.STOP -> {
                                workoutStarted = false
                                workoutPaused = false
                                emit(VendorEvent.WorkoutStopped(mac))
                            }
                            else -> Unit
                        }
                    }

                    override fun onSportControlDataChange(info: SportControlDataInfo) {
                        applyWorkoutData(mac, info)
                    }
                }
            )
        }
        result.exceptionOrNull()?.let { error ->
            emit(VendorEvent.WorkoutFailed(mac, "运动控制失败：${error.message}"))
        }
    }

    private fun applyWorkoutData(mac: String, d: SportControlDataInfo) {
        // Steps are always 0 here; negatives clamp to 0 and a heart rate of 0 or below becomes
        // null.
        val metrics = WorkoutMetrics(
            durationSec = d.sportDuration.coerceAtLeast(0),
            steps = 0,
            distanceM = d.distance.coerceAtLeast(0),
            caloriesKcal = d.calories.coerceAtLeast(0).toDouble(),
            heartRate = d.heartRate.takeIf { it > 0 }
        )
        lastWorkoutMetrics = metrics
        // The paused flag follows each data packet's run state, not only the control replies.
        workoutPaused = d.runState == RunState.PAUSED
        emit(VendorEvent.WorkoutMetricsReceived(mac, metrics, workoutPaused))
        // A STOP opcode in live data ends the session as a stop reply would.
        if (d.opCode == SportOpCode.STOP) {
            workoutStarted = false
            workoutPaused = false
            emit(VendorEvent.WorkoutStopped(mac))
        }
    }

    // Most frequent valid gain value across the session, or 0 if none.
    private fun pickSessionGain(powers: IntArray?): Int {
        // Picks the most frequent in-range gain. Example: [20, 20, 40, 0] drops 0 and gives 20; an
        // all-invalid array gives 0.
        val valid = powers?.filter { it in 1..MAX_ECG_GAIN } ?: emptyList()
        if (valid.isEmpty()) return 0
        return valid.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: 0
    }

    // Uses the per-point gain only if it lies within half to double of the session gain.
    private fun pointGain(powers: IntArray?, index: Int, sessionGain: Int): Int {
        // With session gain 20, a point gain of 35 is kept, 50 falls outside 10..40 and becomes
        // 20, and a missing or out-of-range point uses 20; a session gain of 0 accepts any
        // in-range point.
        val p = powers?.getOrNull(index) ?: return sessionGain
        if (p !in 1..MAX_ECG_GAIN) return sessionGain
        if (sessionGain <= 0) return p
        return if (p.toFloat() in (sessionGain * 0.5f)..(sessionGain * 2f)) p else sessionGain
    }

    internal fun ecgRawToMv(raw: Int, ecgType: Int, rawPower: Int, fallbackGain: Int = DEFAULT_ECG_POWER): Float {
        // Prefers the point gain, then the fallback gain, then DEFAULT_ECG_POWER.
        val power = when {
            rawPower in 1..MAX_ECG_GAIN -> rawPower
            fallbackGain in 1..MAX_ECG_GAIN -> fallbackGain
            else -> DEFAULT_ECG_POWER
        }
        // The SDK conversion result is clamped to plus or minus ECG_MV_LIMIT; a throw or a
        // non-finite result becomes 0.
        return try {
            EcgUtil.convertToMvWithValue(raw, ecgType, false, power)
        } catch (e: Throwable) {
            0f
        }.takeIf { it.isFinite() }?.coerceIn(-ECG_MV_LIMIT, ECG_MV_LIMIT) ?: 0f
    }

    private fun toEcgReading(
        result: EcgDetectResult,
        ecgTypeHint: Int?
    ): com.vellenex.app.domain.EcgReading {
        // A missing type hint converts as type 0, but the reading's ecgType stays null.
        val resolvedEcgType = (ecgTypeHint ?: 0)
        val samplesRaw = mutableListOf<Int>()
        val samplesMv = mutableListOf<Float>()
        // Filtered signals are preferred; the raw signal is used when filtered is null or empty.
        val sourceSamples = result.filterSignals
            ?.takeIf { it.isNotEmpty() }
            ?: result.originSign
        // Per-point gains are used only when their count equals the sample count, so indexes line
        // up.
        val alignedPowers = result.powers
            ?.takeIf { sourceSamples != null && it.size == sourceSamples.size }
        // Falls back to DEFAULT_ECG_POWER when no valid gain exists.
        val sessionGain = pickSessionGain(alignedPowers).takeIf { it in 1..MAX_ECG_GAIN } ?: DEFAULT_ECG_POWER

        // Int.MAX_VALUE marks a missing sample.
        sourceSamples?.forEachIndexed { index, value ->
            if (value != Int.MAX_VALUE) {
                // The gain index comes from the source array, so skipped points do not shift later
                // gains.
                samplesRaw.add(value)
                val rawPower = pointGain(alignedPowers, index, sessionGain)
                samplesMv.add(ecgRawToMv(value, resolvedEcgType, rawPower, sessionGain))
            }
        }

        // An invalid device time falls back to now, so the reading is still timestamped; in
        // readEcgHistory it is then keyed by the current second.
        val at = result.timeBean.let {
            runCatching {
                java.time.LocalDateTime
                    .of(it.year, it.month, it.day, it.hour, it.minute, it.second)
                    .atZone(java.time.ZoneId.systemDefault())
                    .toInstant()
            }.getOrDefault(java.time.Instant.now())
        }

        // HRV outside 1..254 and zero or negative values elsewhere become null; draw frequency
        // falls back to sample frequency.
        return com.vellenex.app.domain.EcgReading(
            waveformMv = samplesMv,
            waveformAdc = samplesRaw,
            drawFrequency = result.drawfrequency
                ?.takeIf { it > 0 }
                ?: result.frequency?.takeIf { it > 0 },
            ecgType = ecgTypeHint,
            diseaseResult = result.diseaseResult?.toList().orEmpty(),
            aveHeart = result.aveHeart?.takeIf { it > 0 },
            aveHrv = result.aveHrv?.takeIf { it in 1..254 },
            aveRespRate = result.aveResRate?.takeIf { it > 0 },
            aveQt = result.aveQT?.takeIf { it > 0 },
            durationSec = result.duration?.takeIf { it > 0 },
            sampleFrequency = result.frequency?.takeIf { it > 0 },
            leadSign = result.leadSign,
            heartSeries = result.detectHeart?.toList().orEmpty(),
            hrvSeries = result.detectHrv?.toList().orEmpty(),
            qtSeries = result.detectQT?.toList().orEmpty(),
            qrsDirection = qrsDirection(samplesMv),
            success = result.isSuccess,
            progress = 100,
            finished = true,
            observedAt = at
        )
    }

    /**
     * Diagnosis variant: the ECG type comes from the SDK store (0 on failure), each point uses its
     * own gain with DEFAULT_ECG_POWER as fallback, and an invalid timestamp drops the reading
     * instead of using now.
     */
    private fun toEcgReading(ecg: EcgDiagnosis): EcgReading? {
        val ecgType = runCatching { vpSp().getECGType() }.getOrDefault(0)
        val samples = mutableListOf<Int>()
        val signalsMv = mutableListOf<Float>()
        ecg.filterSignals?.forEachIndexed { index, value ->
            if (value != Int.MAX_VALUE) {
                samples.add(value)
                val power = ecg.powers?.getOrNull(index) ?: 0
                signalsMv.add(ecgRawToMv(value, ecgType, power))
            }
        }

        val timeBean = ecg.timeBean
        val measuredAt =
            runCatching {
                LocalDateTime.of(timeBean.year, timeBean.month, timeBean.day, timeBean.hour, timeBean.minute, timeBean.second)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
            }.getOrNull() ?: return null

        // QRS amplitude and ST mean are divided by 100, so 125 becomes 1.25; a value of 0 becomes
        // null.
        return EcgReading(
            waveformAdc = samples,
            waveformMv = signalsMv,
            drawFrequency = ecg.drawfrequency.takeIf { it > 0 } ?: ecg.frequency.takeIf { it > 0 },
            ecgType = ecgType,
            diseaseResult = ecg.diseaseResult?.toList() ?: emptyList(),
            diseaseRisk = ecg.diseaseRisk.takeIf { it > 0 },
            aveHeart = ecg.heartRate.takeIf { it > 0 },
            aveHrv = ecg.hrv.takeIf { it in 1..254 },
            aveRespRate = ecg.respRate.takeIf { it > 0 },
            aveQt = ecg.qtTime.takeIf { it > 0 },
            durationSec = ecg.duration.takeIf { it > 0 },
            sampleFrequency = ecg.frequency.takeIf { it > 0 },
            leadSign = ecg.leadOffType,
            heartSeries = ecg.detectHeart?.toList() ?: emptyList(),
            hrvSeries = ecg.detectHrv?.toList() ?: emptyList(),
            qtSeries = ecg.detectQT?.toList() ?: emptyList(),
            sdnn = ecg.diseaseSdnn.takeIf { it > 0 },
            rmssd = ecg.diseaseRmssd.takeIf { it > 0 },
            qrsAmp = ecg.qrsAmp.takeIf { it != 0 }?.let { it / 100f },
            qrsTime = ecg.qrsTime.takeIf { it > 0 },
            stMeanAmp = ecg.stMeanAmp.takeIf { it != 0 }?.let { it / 100f },
            qrsDirection = qrsDirection(signalsMv),
            myocarditisRisk = ecg.myocarditisRisk.takeIf { it > 0 },
            chdRisk = ecg.chdRisk.takeIf { it > 0 },
            angioscleroticRisk = ecg.angioscleroticRisk.takeIf { it > 0 },
            pressureIndex = ecg.pressureIndex.takeIf { it > 0 },
            fatigueIndex = ecg.fatigueIndex.takeIf { it > 0 },
            success = ecg.isSuccess,
            progress = 100,
            finished = true,
            observedAt = measuredAt,
        )
    }

    override val supportsAlarm: Boolean
        get() = kotlin.runCatching { vpSp().isSupportMultiAlarm() }.getOrDefault(false)

    /**
     * A fresh listener per call; every alarm reply re-emits the full list and then an op result
     * whose message is set only for the four listed failure codes.
     */
    private fun alarmListener(): IAlarm2DataListListener =
        object : IAlarm2DataListListener {
            override fun onAlarmDataChangeListListener(data: AlarmData2) {
                // A null list from the device becomes an empty one, so the event still clears the
                // UI.
                val items = (data.alarm2SettingList ?: listOf()).map {
                    AlarmItem(
                        id = it.alarmId,
                        hour = it.alarmHour,
                        minute = it.alarmMinute,
                        repeat = it.repeatStatus.orEmpty(),
                        open = it.isOpen,
                        scene = it.scene,
                    )
                }
                currentMac?.let { adr ->
                    emit(VendorEvent.AlarmsReceived(adr, items))
                    val success = when (data.oprate) {
                        EMultiAlarmOprate.SETTING_SUCCESS,
                        EMultiAlarmOprate.CLEAR_SUCCESS,
                        EMultiAlarmOprate.READ_SUCCESS,
                        EMultiAlarmOprate.READ_SUCCESS_NULL,
                        EMultiAlarmOprate.READ_SUCCESS_SAVE,
                        EMultiAlarmOprate.READ_SUCCESS_SAME_CRC,
                        -> true
                        else -> false
                    }
                    emit(
                        VendorEvent.DeviceOpResult(
                            adr,
                            "alarm",
                            success,
                            when (data.oprate) {
                                EMultiAlarmOprate.ALARM_FULL -> "闹钟已满（最多 20 个）"
                                EMultiAlarmOprate.SETTING_FAIL -> "闹钟设置失败"
                                EMultiAlarmOprate.CLEAR_FAIL -> "闹钟删除失败"
                                EMultiAlarmOprate.READ_FAIL -> "闹钟读取失败"
                                else -> null
                            },
                        ),
                    )
                }
            }
        }

    override fun readAlarms() {
        if (!supportsAlarm) {
            emit(VendorEvent.Error("alarm", "当前设备不支持闹钟功能"))
            return
        }
        log("读取闹钟（readAlarm2）")
        VPOperateManager.getInstance().readAlarm2(writeResponse, alarmListener())
    }

    override fun addAlarm(
        hour: Int,
        minute: Int,
        repeatMask: String,
        open: Boolean,
    ) {
        if (!supportsAlarm) {
            emit(VendorEvent.Error("alarm", "当前设备不支持闹钟功能"))
            return
        }
        log("新增闹钟 $hour:$minute repeat=$repeatMask open=$open")
        val setting =
            Alarm2Setting(
                hour,
                minute,
                repeatMask,
                1,
                "0000-00-00",
                open,
            )
        VPOperateManager.getInstance().addAlarm2(writeResponse, alarmListener(), setting)
    }

    /**
     * Unsupported devices return silently, unlike read and add which emit an error.
     */
    override fun deleteAlarm(alarmId: Int) {
        if (!supportsAlarm) {
            return
        }
        log("删除闹钟 id=$alarmId")
        val setting = Alarm2Setting()
        // Only alarmId is filled in; every other field keeps its default.
        setting.alarmId = alarmId
        VPOperateManager.getInstance().deleteAlarm2(writeResponse, alarmListener(), setting)
    }

    override val supportsContacts: Boolean
        get() = kotlin.runCatching { vpSp().isSupportContactFunction() }.getOrDefault(false)

    /**
     * A fresh listener per call; a successful add, delete or SOS change triggers readContacts so a
     * new list event follows.
     */
    private fun contactListener(): IContactOptListener =
        object : IContactOptListener {
            override fun onContactOptSuccess(
                opt: EContactOpt,
                id: Int,
            ) {
                currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "contact", true, "联系人操作成功")) }
                readContacts()
            }

            override fun onContactOptFailed(opt: EContactOpt) {
                currentMac?.let {
                    emit(VendorEvent.DeviceOpResult(it, "contact", false, "联系人操作失败：$opt"))
                }
            }

            override fun onContactReadSuccess(contacts: MutableList<Contact>) {
                val items = contacts.map {
                    ContactItem(
                        id = it.contactID,
                        name = it.name,
                        phone = it.phoneNumber,
                        sos = it.isSettingSOS,
                    )
                }
                currentMac?.let { emit(VendorEvent.ContactsReceived(it, items)) }
            }

            override fun onContactReadASSameCRC() {
                currentMac?.let {
                    emit(VendorEvent.DeviceOpResult(it, "contact", true, "联系人无变化（CRC 相同）"))
                }
            }

            override fun onContactReadFailed() {
                currentMac?.let {
                    emit(VendorEvent.DeviceOpResult(it, "contact", false, "读取联系人失败"))
                }
            }
        }

    override fun readContacts() {
        if (!supportsContacts) {
            emit(VendorEvent.Error("contact", "当前设备不支持联系人功能"))
            return
        }
        log("读取联系人（readContact）")
        VPOperateManager.getInstance().readContact(-1, contactListener(), writeResponse)
    }

    override fun addContact(
        name: String,
        phone: String,
    ) {
        if (!supportsContacts) {
            emit(VendorEvent.Error("contact", "当前设备不支持联系人功能"))
            return
        }
        log("新增联系人")
        // Contact type 2 sets the last Contact flag; any SDK failure leaves it false.
        val type = kotlin.runCatching { vpSp().getContactType() == 2 }.getOrDefault(false)
        val list =
            listOf(
                Contact(
                    0,
                    name,
                    phone,
                    false,
                    type,
                ),
            )
        VPOperateManager.getInstance().addContactList(list, contactListener(), writeResponse)
    }

    override fun deleteContact(
        contactId: Int,
        name: String,
        phone: String,
        sos: Boolean,
    ) {
        // Unsupported devices return silently here.
        if (!supportsContacts) {
            return
        }
        log("删除联系人 id=$contactId")
        VPOperateManager.getInstance().deleteContactList(
            listOf(
                Contact(
                    contactId,
                    name,
                    phone,
                    sos,
                    false,
                ),
            ),
            contactListener(),
            writeResponse,
        )
    }

    override val supportsHealthRemind: Boolean
        get() = kotlin.runCatching { vpSp().isSupportHealthRemind() }.getOrDefault(false)

    /**
     * Emits the whole cache in insertion order; missing times format as 00:00 and a missing
     * description falls back to the enum name.
     */
    private fun emitHealthReminds() {
        currentMac?.let { mac ->
            emit(
                VendorEvent.HealthRemindsReceived(
                    mac,
                    healthRemindCache.values.map { hr ->
                        HealthRemindItem(
                            typeCode = hr.remindType.flag,
                            typeName = hr.remindType.des ?: hr.remindType.name,
                            open = hr.status,
                            start = "%02d:%02d".format(hr.startTime?.hour ?: 0, hr.startTime?.minute ?: 0),
                            end = "%02d:%02d".format(hr.endTime?.hour ?: 0, hr.endTime?.minute ?: 0),
                            interval = hr.interval,
                        )
                    },
                ),
            )
        }
    }

    /** 当前已连上设备的 MAC；未连接时为 null。 */

    /** 最近一次收到的个性化设置回执。 */

    /** 配对时拿到的密码/版本信息。 */

    /** 按统一类型缓存的自动测量设置（读回或下发成功后更新）。 */

    /** 把长任务串行排队执行。 */

    /** 所有下发命令共用的写回执。 */

    // ---------------------------------------------------------------------------------------
    // 设备健康提醒
    // ---------------------------------------------------------------------------------------

    private fun healthRemindListener(): IHealthRemindListener = object : IHealthRemindListener {
        override fun onHealthRemindRead(healthRemind: HealthRemind) {
            // Reads fill the cache silently; only reading completion emits.
            healthRemindCache[healthRemind.remindType.flag.toInt()] = healthRemind
        }

        override fun onHealthRemindReadingComplete() {
            emitHealthReminds()
        }

        override fun onHealthRemindReadFailed() {
            emit(VendorEvent.Error(op = "healthRemind", message = "读取健康提醒失败"))
        }

        override fun onHealthRemindReport(healthRemind: HealthRemind) {
            // Device-side reports update the cache and re-emit the full list.
            healthRemindCache[healthRemind.remindType.flag.toInt()] = healthRemind
            emitHealthReminds()
        }

        override fun onHealthRemindSettingSuccess(healthRemind: HealthRemind) {
            // A successful setting replaces the cached entry before re-emitting, so the next
            // toggle starts from the device's values.
            healthRemindCache[healthRemind.remindType.flag.toInt()] = healthRemind
            emitHealthReminds()
            currentMac?.let { mac ->
                emit(
                    VendorEvent.DeviceOpResult(
                        mac = mac,
                        op = "healthRemind",
                        ok = true,
                        message = "已保存",
                    ),
                )
            }
        }

        override fun onHealthRemindSettingFailed(healthRemindType: HealthRemindType) {
            currentMac?.let { mac ->
                emit(
                    VendorEvent.DeviceOpResult(
                        mac = mac,
                        op = "healthRemind",
                        ok = false,
                        message = "设置失败：${healthRemindType.des}",
                    ),
                )
            }
        }

        override fun onHealthRemindReportFailed() {
        }

        override fun functionNotSupport() {
            emit(VendorEvent.Error(op = "healthRemind", message = "设备不支持健康提醒"))
        }
    }

    /** 读取全部健康提醒。 */
    override fun readHealthReminds() {
        if (!supportsHealthRemind) {
            emit(VendorEvent.Error(op = "healthRemind", message = "当前设备不支持健康提醒功能"))
            return
        }
        log("读取健康提醒（readHealthRemind）")
        // Cleared before reading so types no longer on the device do not linger.
        healthRemindCache.clear()
        VPOperateManager.getInstance().readHealthRemind(HealthRemindType.ALL, healthRemindListener(), writeResponse)
    }

    /** 单开某一类提醒。入参 [typeCode] 为提醒类型 flag；只切 open，不改其它字段。 */
    override fun setHealthRemind(typeCode: Int, open: Boolean) {
        if (!supportsHealthRemind) return
        // Works only on a type already read; the cached item is copied with the new open flag and
        // the rest unchanged.
        val current = healthRemindCache[typeCode]
        if (current == null) {
            emit(VendorEvent.Error(op = "healthRemind", message = "请先读取健康提醒"))
            return
        }
        log("设置健康提醒 ${current.remindType.des} open=$open")
        VPOperateManager.getInstance()
            .settingHealthRemind(current.copy(open = open), healthRemindListener(), writeResponse)
    }

    // ---------------------------------------------------------------------------------------
    // 查找设备 + 监听设备端的“查找手机”
    // ---------------------------------------------------------------------------------------

    /**
     * 让设备开始提示便于寻物。先用 `isSupportFindDeviceByPhone` 判断设备是否支持，
     * 再 [VPOperateManager.startFindDeviceByPhone]。回执由 [IFindDevicelistener]
     * 回传——找到/未找到/正在找/不支持都透成一条 [VendorEvent.FindDeviceState]。
     */
    override fun findDevice() {
        // Unsupported devices get an unsupported state event and no command.
        val support = runCatching { vpSp().isSupportFindDeviceByPhone() }.getOrDefault(false)
        if (!support) {
            currentMac?.let { emit(VendorEvent.FindDeviceState(it, "unsupported")) }
            return
        }
        log("查找设备（startFindDeviceByPhone）")
        VPOperateManager.getInstance().startFindDeviceByPhone(
            writeResponse,
            object : IFindDevicelistener {
                override fun findedDevice() {
                    currentMac?.let { emit(VendorEvent.FindDeviceState(it, "found")) }
                }

                override fun unFindDevice() {
                    currentMac?.let { emit(VendorEvent.FindDeviceState(it, "not_found")) }
                }

                override fun findingDevice() {
                    currentMac?.let { emit(VendorEvent.FindDeviceState(it, "finding")) }
                }

                override fun unSupportFindDeviceByPhone() {
                    currentMac?.let { emit(VendorEvent.FindDeviceState(it, "unsupported")) }
                }
            },
        )
    }

    /**
     * 注册“设备查找手机”的回调。
     *
     * 受 [CustomSettingData.getFindPhoneUi] 开关控制；尚未收到个性化设置回执
     * （lastCustomSetting 为 null）或功能未开启时不注册。
     */
    internal fun registerFindPhoneListener() {
        // Called from the custom-settings callback, so it runs again each time settings arrive.
        val status = lastCustomSetting?.findPhoneUi
        if (status == null) {
            log("设备查找手机：尚未收到个性化设置回执，暂不注册")
            return
        }
        if (!statusOn(status)) {
            log("设备查找手机：功能 findPhoneUi=$status，不注册监听")
            return
        }
        VPOperateManager.getInstance().settingFindPhoneListener(object : IFindPhonelistener {
            override fun findPhone() {
                // 设备主动发起的查找手机
                val mac = currentMac ?: return
                log("设备查找手机：收到 findPhone 回调（手机应响铃/振动）")
                emit(VendorEvent.PhoneFindRequested(mac))
            }

            override fun deviceFindingCYPhone() = Unit
        })
    }

    /** 设置联系人的 SOS 状态。 */
    override fun setContactSos(contactId: Int, name: String, phone: String, sos: Boolean) {
        if (!supportsContacts) return
        log("设置联系人 SOS id=$contactId sos=$sos")
        // The contact is rebuilt from the arguments with fixed flags; the sos argument goes to the
        // call separately.
        val contact = Contact(contactId, name, phone, false, true)
        VPOperateManager.getInstance().setContactSOSState(sos, contact, contactListener(), writeResponse)
    }

    // ---------------------------------------------------------------------------------------
    // 自动测量设置
    // ---------------------------------------------------------------------------------------

    override val supportsAutoMeasure: Boolean
        get() = runCatching { vpSp().isSupportAutoMeasure() }.getOrDefault(false)

    /** 读自动测量设置；结果通过 [IAutoMeasureSettingDataListener] 回传。 */
    override fun readAutoMeasureSettings() {
        if (!supportsAutoMeasure) {
            emit(VendorEvent.Error(op = "autoMeasure", message = "当前设备不支持自动测量设置能力"))
            return
        }
        log("读取自动测量设置（readAutoMeasureSettingData）")
        // The slot completes as soon as the read is sent; AutoMeasureSettingsListener handles the
        // reply.
        serialQueue.enqueue("readAutoMeasureSettings") { done ->
            VPOperateManager.getInstance().readAutoMeasureSettingData(
                writeResponse,
                AutoMeasureSettingsListener(this),
            )
            done(true)
        }
    }

    override fun setAutoMeasureSetting(setting: AutoMeasureConfig) {
        // Types with no device mapping are refused before the support check.
        val vpType = setting.type.toVpType()
        if (vpType == null) {
            emit(VendorEvent.Error(op = "autoMeasure", message = "当前设备不支持 ${setting.type.label} 自动测量"))
            return
        }
        if (!supportsAutoMeasure) {
            emit(VendorEvent.Error(op = "autoMeasure", message = "当前设备不支持自动测量设置能力"))
            return
        }
        log("下发自动测量设置 ${setting.type.label} open=${setting.open} interval=${setting.intervalMinutes}")
        serialQueue.enqueue("setAutoMeasure") { done ->
            // 沿用读回来的 protocolType，没有缓存时用 0。
            val cached = autoMeasureCache[setting.type]
            val data = AutoMeasureData().apply {
                funType = vpType
                // Reused from the last read or apply; 0 when nothing is cached for this type.
                protocolType = cached?.protocolType ?: 0
                isSwitchOpen = setting.open
                // Start and end are minutes of the day exactly as given by the config.
                currentStartMinute = setting.startMinuteOfDay
                currentEndMinute = setting.endMinuteOfDay
                measureInterval = setting.intervalMinutes
            }
            // 只处理第一次成功回执
            val applySuccess = AtomicBoolean(false)
            VPOperateManager.getInstance().setAutoMeasureSettingData(
                writeResponse,
                data,
                SetAutoMeasureSettingListener(this, applySuccess, setting, data),
            )
            // done runs right after sending; the cache update happens later when the first success
            // reply arrives.
            done(true)
        }
    }

    private fun AutoMeasureType.toVpType(): EAutoMeasureType? = when (this) {
        // Heart rate maps to PULSE_RATE; the other types map by name.
        AutoMeasureType.HEART_RATE -> EAutoMeasureType.PULSE_RATE
        AutoMeasureType.BLOOD_PRESSURE -> EAutoMeasureType.BLOOD_PRESSURE
        AutoMeasureType.BLOOD_GLUCOSE -> EAutoMeasureType.BLOOD_GLUCOSE
        AutoMeasureType.STRESS -> EAutoMeasureType.STRESS
        AutoMeasureType.BLOOD_OXYGEN -> EAutoMeasureType.BLOOD_OXYGEN
        AutoMeasureType.BODY_TEMPERATURE -> EAutoMeasureType.BODY_TEMPERATURE
        AutoMeasureType.LORENZ -> EAutoMeasureType.LORENZ
        AutoMeasureType.HRV -> EAutoMeasureType.HRV
        AutoMeasureType.BLOOD_COMPOSITION -> EAutoMeasureType.BLOOD_COMPOSITION
    }

    /**
     * Device types outside these nine give null, so toAutoMeasureConfig drops them.
     */
    internal fun AutoMeasureData.toUiType(): AutoMeasureType? = when (funType) {
        EAutoMeasureType.PULSE_RATE -> AutoMeasureType.HEART_RATE
        EAutoMeasureType.BLOOD_PRESSURE -> AutoMeasureType.BLOOD_PRESSURE
        EAutoMeasureType.BLOOD_GLUCOSE -> AutoMeasureType.BLOOD_GLUCOSE
        EAutoMeasureType.STRESS -> AutoMeasureType.STRESS
        EAutoMeasureType.BLOOD_OXYGEN -> AutoMeasureType.BLOOD_OXYGEN
        EAutoMeasureType.BODY_TEMPERATURE -> AutoMeasureType.BODY_TEMPERATURE
        EAutoMeasureType.LORENZ -> AutoMeasureType.LORENZ
        EAutoMeasureType.HRV -> AutoMeasureType.HRV
        EAutoMeasureType.BLOOD_COMPOSITION -> AutoMeasureType.BLOOD_COMPOSITION
        else -> null
    }

    /** 把设备的自动测量设置转换为统一的 [AutoMeasureConfig]；无法映射的类型返回 null。 */
    internal fun AutoMeasureData.toAutoMeasureConfig(): AutoMeasureConfig? {
        val uiType = toUiType() ?: return null
        return AutoMeasureConfig(
            type = uiType,
            open = isSwitchOpen,
            intervalMinutes = measureInterval,
            startMinuteOfDay = currentStartMinute,
            endMinuteOfDay = currentEndMinute,
            isIntervalModify,
            isSlotModify,
            // 步进至少为 1
            stepUnit.coerceAtLeast(1),
            supportStartMinute,
            supportEndMinute,
        )
    }

    /** 读设备固件版本（来自配对时的 PwdData）和电量。 */
    override fun readDeviceInfo() {
        // Firmware comes from the cached password reply without a device round trip; battery is
        // read live and percentages outside 0..100 are dropped.
        val mac = currentMac ?: return
        lastPwdData?.let { pwd ->
            pwd.deviceVersion?.let { version ->
                emit(VendorEvent.DeviceInfoReceived(mac = mac, firmware = version))
            }
        }
        VPOperateManager.getInstance().readBattery(writeResponse, object : IBatteryDataListener {
            override fun onDataChange(data: BatteryData?) {
                val pct = data?.batteryPercent ?: return
                if (pct in 0..100) {
                    emit(VendorEvent.DeviceInfoReceived(mac = mac, battery = pct))
                }
            }
        })
    }

    /** 检查设备固件更新（[VPOperateManager.getOadVersion] + [OnGetOadVersionListener]）。 */
    override fun checkFirmwareUpdate() {
        val mac = currentMac ?: return
        // Needs the password reply for version and device number; without it a failed op result is
        // emitted.
        val pwd = lastPwdData ?: run {
            emit(
                VendorEvent.DeviceOpResult(
                    mac = mac,
                    op = "firmwareCheck",
                    ok = false,
                    message = "尚未完成设备握手，请先重新连接",
                ),
            )
            return
        }
        val setting = OadSetting(
            mac,
            pwd.deviceVersion.orEmpty(),
            pwd.deviceTestVersion.orEmpty(),
            pwd.deviceNumber,
            false,
            false,
        )
        VPOperateManager.getInstance().getOadVersion(setting, object : OnGetOadVersionListener {
            // Every reply is reported as ok; isNew chooses between the new-version text, with the
            // description when present, and the up-to-date text.
            override fun onNetOadInfo(code: Int, version: String?, des: String?, isNew: Boolean) {
                emit(
                    VendorEvent.DeviceOpResult(
                        mac = mac,
                        op = "firmwareCheck",
                        ok = true,
                        message = if (isNew) {
                            "发现新版本 ${version.orEmpty()}${if (!des.isNullOrBlank()) "：$des" else ""}"
                        } else {
                            "当前已是最新版本"
                        },
                    ),
                )
            }

            override fun onNetOadDetailInfo(bean: OadFileBean, isNew: Boolean) {
            }
        })
    }

    // ---------------------------------------------------------------------------------------
    // 遥控拍照
    // ---------------------------------------------------------------------------------------

    /** 是否支持遥控拍照（读 `isSupportCamera`）；读取失败按不支持处理。 */
    override val supportsCameraRemote: Boolean
        get() = runCatching { vpSp().isSupportCamera() }.getOrDefault(false)

    /**
     * This object implements both IBleWriteResponse and BleWriteResponse, so one instance can go
     * to SDK calls that expect either type. Write status codes are dropped here, and results come
     * only from the data listeners.
     */
    // ===================== 远程相机模式（startCamera/stopCamera）=====================

    override fun startCameraMode() {
        // Device statuses map to events: open successes report active, shutter requests become
        // CameraShutter, and open or close failures report inactive with the status name.
        val mac = currentMac ?: return
        if (!supportsCameraRemote) {
            emit(VendorEvent.CameraState(mac, false, "当前戒指不支持拍照能力"))
            return
        }
        val listener = object : ICameraDataListener {
            override fun OnCameraDataChange(status: ECameraStatus?) {
                when (status) {
                    ECameraStatus.DEVICE_OPEN_SUCCESS,
                    ECameraStatus.OPEN_SUCCESS ->
                        emit(VendorEvent.CameraState(mac, true))
                    ECameraStatus.TAKEPHOTO_CAN ->
                        emit(VendorEvent.CameraShutter(mac))
                    ECameraStatus.TAKEPHOTO_CAN_NOT ->
                        emit(VendorEvent.CameraState(mac, true, "设备端无法触发拍照"))
                    ECameraStatus.CLOSE_SUCCESS ->
                        emit(VendorEvent.CameraState(mac, false))
                    ECameraStatus.OPEN_FALI,
                    ECameraStatus.CLOSE_FAIL ->
                        emit(VendorEvent.CameraState(mac, false, status?.name))
                    else -> Unit
                }
            }
        }
        cameraListener = listener
        log("进入远程相机模式（startCamera）")
        VPOperateManager.getInstance().startCamera(writeResponse, listener)
    }

    override fun stopCameraMode() {
        val listener = cameraListener ?: return   // 没进过相机模式则不发 stopCamera
        cameraListener = null
        log("退出远程相机模式（stopCamera）")
        VPOperateManager.getInstance().stopCamera(writeResponse, listener)
    }

    /**
     * ===================== 血压校准（settingDetectBP）=====================
     * 发 [BpSetting]，ACK 回 [BpSettingData]。
     */
    override fun setBloodPressureCalibration(enabled: Boolean, high: Int, low: Int) {
        // Any BpSettingData reply counts as saved; its content is not checked.
        log("血压校准 settingDetectBP enabled=$enabled high=$high low=$low")
        val setting = BpSetting(enabled, high, low)
        VPOperateManager.getInstance().settingDetectBP(
            writeResponse, object : IBPSettingDataListener {
                override fun onDataChange(data: BpSettingData?) {
                    // 此处仅用于确认保存成功
                    val mac = currentMac ?: return
                    emit(VendorEvent.DeviceOpResult(mac, "bpCalibration", true, "血压校准已保存"))
                }
            }, setting
        )
    }

    /**
     * ===================== 血糖校准（setBloodGlucoseAdjustingData）=====================
     * 发校准开关 + 基准值。
     *
     * 【VendorEvent】onBloodGlucoseAdjustingSettingSuccess 成功 → DeviceOpResult true；
     * onBloodGlucoseAdjustingSettingFailed → DeviceOpResult false。
     */
    override fun setBloodGlucoseCalibration(enabled: Boolean, value: Float) {
        // Only the adjusting-setting callbacks report; the listener's other methods are empty.
        // Failures use an empty MAC when none is set, while successes are skipped then.
        log("血糖校准 setBloodGlucoseAdjustingData enabled=$enabled value=$value")
        VPOperateManager.getInstance().setBloodGlucoseAdjustingData(
            value, enabled, writeResponse, object : IBloodGlucoseChangeListener {
                override fun onBloodGlucoseAdjustingSettingSuccess(open: Boolean, value: Float) {
                    val mac = currentMac ?: return
                    emit(VendorEvent.DeviceOpResult(mac, "bgCalibration", true, "血糖校准已保存"))
                }
                override fun onBloodGlucoseAdjustingSettingFailed() {
                    val mac = currentMac
                    emit(VendorEvent.DeviceOpResult(
                        mac ?: "", "bgCalibration", false, "血糖校准保存失败"
                    ))
                }
                override fun onBGMultipleAdjustingSettingSuccess() {}
                override fun onBGMultipleAdjustingSettingFailed() {}
                override fun onBloodGlucoseAdjustingReadSuccess(open: Boolean, value: Float) {}
                override fun onBloodGlucoseAdjustingReadFailed() {}
                override fun onBGMultipleAdjustingReadSuccess(
                    open: Boolean,
                    fasting: com.evmero.protocol.model.datas.MealInfo?,
                    beforeMeal: com.evmero.protocol.model.datas.MealInfo?,
                    afterMeal: com.evmero.protocol.model.datas.MealInfo?
                ) {}
                override fun onBGMultipleAdjustingReadFailed() {}
                override fun onBloodGlucoseDetect(
                    glucose: Int, value: Float,
                    eBloodGlucoseRiskLevel: EBloodGlucoseRiskLevel?
                ) {}
                override fun onBloodGlucoseStopDetect() {}
                override fun onDetectError(
                    glucose: Int, eBloodGlucoseStatus: EBloodGlucoseStatus?
                ) {}
            }
        )
    }

    /**
     * ===================== 血液成分校准（settingBloodComponentCalibration）=====================
     * 发校准开关 + 尿酸/总胆固醇/甘油三酯/高密度脂蛋白/低密度脂蛋白基准值。
     * 该指令的写回调按 [BleWriteResponse] 传入。
     * onBloodCompositionSettingSuccess → DeviceOpResult true；
     * onBloodCompositionSettingFailed → DeviceOpResult false。
     *
     * @param enabled 校准开关
     * @param uricAcid 尿酸
     * @param tcho 总胆固醇
     * @param tag 甘油三酯
     * @param hdl 高密度脂蛋白
     * @param ldl 低密度脂蛋白
     */
    override fun setBloodComponentCalibration(
        enabled: Boolean,
        uricAcid: Float,
        tcho: Float,
        tag: Float,
        hdl: Float,
        ldl: Float,
    ) {
        // Failure reports use an empty MAC when none is set; success reports are skipped then.
        log("血液成分校准 settingBloodComponentCalibration enabled=$enabled")
        val comp = com.evmero.protocol.model.datas.BloodComponent(uricAcid, tcho, tag, hdl, ldl)
        VPOperateManager.getInstance().settingBloodComponentCalibration(
            writeResponse as BleWriteResponse, enabled, comp,
            object : IBloodComponentOptListener {
                override fun onBloodCompositionSettingSuccess(
                    isOpen: Boolean,
                    bloodComposition: com.evmero.protocol.model.datas.BloodComponent,
                ) {
                    val mac = currentMac ?: return
                    emit(VendorEvent.DeviceOpResult(mac, "bloodCalibration", true, "血液成分校准已保存"))
                }
                override fun onBloodCompositionSettingFailed() {
                    val mac = currentMac
                    emit(VendorEvent.DeviceOpResult(
                        mac ?: "", "bloodCalibration", false, "血液成分校准保存失败"
                    ))
                }
                override fun onBloodCompositionReadSuccess(
                    isOpen: Boolean,
                    bloodComposition: com.evmero.protocol.model.datas.BloodComponent,
                ) {}
                override fun onBloodCompositionReadFailed() {}
            }
        )
    }

    // ===================== 社交类通知 =====================
    // 开关设置 + 内容推送；设备端渠道未开启时不推送。

    /** EFunctionStatus -> 是否开启（仅 SUPPORT_OPEN 视为开）。 */
    private fun statusOpen(s: com.evmero.protocol.model.enums.EFunctionStatus?) =
        s == com.evmero.protocol.model.enums.EFunctionStatus.SUPPORT_OPEN

    /**
     * Same rule as statusOn: any status except null, UNSUPPORT and UNKONW.
     */
    private fun statusSupported(s: com.evmero.protocol.model.enums.EFunctionStatus?) =
        s != null &&
            s != com.evmero.protocol.model.enums.EFunctionStatus.UNSUPPORT &&
            s != com.evmero.protocol.model.enums.EFunctionStatus.UNKONW

    /** FunctionSocailMsgData -> NotifyChannelsReceived（固定渠道顺序 + 可读中文名）。 */
    private fun emitNotifyChannels(d: com.evmero.protocol.model.datas.FunctionSocailMsgData) {
        // Cached even without a MAC, so setNotifyChannel and the push methods still work later.
        socialMsgData = d
        val mac = currentMac ?: return
        // Eight channels in fixed order; open means SUPPORT_OPEN only, supported means any known
        // status.
        emit(
            VendorEvent.NotifyChannelsReceived(
                mac = mac,
                channels = listOf(
                    NotifyChannel("phone", "来电", statusOpen(d.phone), statusSupported(d.phone)),
                    NotifyChannel("msg", "短信", statusOpen(d.msg), statusSupported(d.msg)),
                    NotifyChannel("wechat", "微信", statusOpen(d.wechat), statusSupported(d.wechat)),
                    NotifyChannel("qq", "QQ", statusOpen(d.qq), statusSupported(d.qq)),
                    NotifyChannel("dingding", "钉钉", statusOpen(d.dingding), statusSupported(d.dingding)),
                    NotifyChannel("wxWork", "企业微信", statusOpen(d.wxWork), statusSupported(d.wxWork)),
                    NotifyChannel("gmail", "邮件", statusOpen(d.gmail), statusSupported(d.gmail)),
                    NotifyChannel("other", "其他", statusOpen(d.other), statusSupported(d.other)),
                ),
            )
        )
    }

    /**
     * A fresh listener per call; null data is ignored.
     */
    private fun socialMsgListener() = object : ISocialMsgDataListener {
        override fun onSocialMsgSupportDataChange(d: com.evmero.protocol.model.datas.FunctionSocailMsgData?) {
            d?.let { emitNotifyChannels(it) }
        }
        override fun onSocialMsgSupportDataChange2(d: com.evmero.protocol.model.datas.FunctionSocailMsgData?) {
            d?.let { emitNotifyChannels(it) }
        }
    }

    /** 读设备端通知渠道开关（readSocialMsg），emit NotifyChannelsReceived 同步设置页。 */
    override fun readNotifySettings() {
        log("读取通知渠道（readSocialMsg）")
        VPOperateManager.getInstance()
            .readSocialMsg(writeResponse, socialMsgListener())
    }

    /**
     * 设置单个渠道开关。在最后一次读到的 data 上改 code 对应渠道后回写（保留其它渠道）。
     * 尚未读到 data 时 emit 错误并跳过，让用户先刷新设置。
     */
    override fun setNotifyChannel(code: String, open: Boolean) {
        // Needs the cached data because the whole object is written back with one channel changed.
        val d = socialMsgData ?: run {
            emit(VendorEvent.Error("notify", "请先读取通知设置"))
            return
        }
        val t = if (open)
            com.evmero.protocol.model.enums.EFunctionStatus.SUPPORT_OPEN
        else
            com.evmero.protocol.model.enums.EFunctionStatus.SUPPORT_CLOSE
        // Unknown codes change the other channel.
        when (code) {
            "phone" -> d.phone = t
            "msg" -> d.msg = t
            "wechat" -> d.wechat = t
            "qq" -> d.qq = t
            "dingding" -> d.dingding = t
            "wxWork" -> d.wxWork = t
            "gmail" -> d.gmail = t
            else -> d.other = t
        }
        log("设置通知渠道 $code open=$open")
        VPOperateManager.getInstance()
            .settingSocialMsg(writeResponse, socialMsgListener(), d)
        // Emitted right after sending, before any device reply.
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "notify", true, "已保存")) }
    }

    /**
     * 把通知内容推送给戒指；未读到通知功能或设备端该渠道未开启时跳过。
     * @param packageName 来源包名，仅用于日志
     * @param channel 通知渠道代码（wechat/wxWork/qq/msg/sms/dingding，其余按 other 处理）
     * @param title 通知标题
     * @param content 通知内容
     */
    override fun pushNotification(packageName: String, channel: String, title: String, content: String) {
        val d = socialMsgData ?: run {
            log("跳过通知推送：未读取到通知功能")
            return
        }
        // msg and sms both map to SMS; unknown channels map to OTHER and are checked against the
        // other switch.
        val esm = when (channel) {
            "wechat" -> com.evmero.protocol.model.enums.ESocailMsg.WECHAT
            "qq" -> com.evmero.protocol.model.enums.ESocailMsg.QQ
            "dingding" -> com.evmero.protocol.model.enums.ESocailMsg.DINGDING
            "wxWork" -> com.evmero.protocol.model.enums.ESocailMsg.WXWORK
            "msg", "sms" -> com.evmero.protocol.model.enums.ESocailMsg.SMS
            else -> com.evmero.protocol.model.enums.ESocailMsg.OTHER
        }
        val status = when (esm) {
            com.evmero.protocol.model.enums.ESocailMsg.WECHAT -> d.wechat
            com.evmero.protocol.model.enums.ESocailMsg.QQ -> d.qq
            com.evmero.protocol.model.enums.ESocailMsg.DINGDING -> d.dingding
            com.evmero.protocol.model.enums.ESocailMsg.WXWORK -> d.wxWork
            com.evmero.protocol.model.enums.ESocailMsg.SMS -> d.msg
            else -> d.other
        }
        // Only SUPPORT_OPEN lets the push through; SUPPORT_CLOSE and unknown skip it.
        if (!statusOpen(status)) {
            log("跳过通知推送：设备端渠道 $channel 未开启")
            return
        }
        // Title capped at 40 and content at 120 characters after trimming; a blank title gets a
        // default and blank content reuses the title. Example: a 50-character title sends its
        // first 40 characters.
        val safeTitle = title.trim().take(40).ifBlank { "新消息" }
        val safeContent = content.trim().take(120).ifBlank { safeTitle }
        runCatching {
            VPOperateManager.getInstance()
                .sendSocialMsgContent(
                    writeResponse,
                    com.evmero.protocol.model.settings.ContentSocailSetting(esm, safeTitle, safeContent)
                )
        }.onSuccess {
            log("推送通知 $channel（$packageName）：$safeTitle")
        }.onFailure { e ->
            log("推送通知失败：${e.message}")
        }
    }

    /**
     * 把来电信息推送给戒指；未读到通知功能或设备端来电渠道未开启时跳过。
     */
    override fun pushCall(name: String?, number: String?) {
        // Silent when channel data is missing.
        val d = socialMsgData ?: return
        if (!statusOpen(d.phone)) {
            log("跳过来电推送：设备端来电渠道未开启")
            return
        }
        // Name and number are capped at 20 characters; a blank name becomes the default label and
        // a blank number is sent empty.
        val safeName = (name ?: "").trim().take(20).ifBlank { "来电" }
        val safeNumber = (number ?: "").trim().take(20)
        runCatching {
            VPOperateManager.getInstance()
                .sendSocialMsgContent(
                    writeResponse,
                    com.evmero.protocol.model.settings.ContentPhoneSetting(
                        com.evmero.protocol.model.enums.ESocailMsg.PHONE, safeName, safeNumber
                    )
                )
        }.onSuccess {
            log("推送来电：$safeName")
        }.onFailure {
            log("推送来电失败：${it.message}")
        }
    }

    // ===================== 女性生理期 =====================

    override val supportsWomenConfig: Boolean
        get() = runCatching { vpSp().isSupportWomenSetting() }.getOrDefault(false)

    /**
     * Statuses outside these five map to the unknown label.
     */
    private fun womenStatusLabel(status: EWomenStatus?) = when (status) {
        EWomenStatus.CLOSE -> "未开启"
        EWomenStatus.PM -> "经期"
        EWomenStatus.PREGNANCY -> "备孕"
        EWomenStatus.GRAVIDA -> "怀孕中"
        EWomenStatus.BIRTH -> "产后"
        else -> "未知"
    }

    /**
     * Status code defaults to 0; the last period start goes through deviceInstant with no date
     * string.
     */
    private fun emitWomen(s: WomenSetting) {
        val mac = currentMac ?: return
        emit(
            VendorEvent.WomenConfigReceived(
                mac = mac,
                config = WomenCycleConfig(
                    statusCode = s.womenStatus?.value ?: 0,
                    statusLabel = womenStatusLabel(s.womenStatus),
                    menseLength = s.menseLength,
                    interval = s.menesInterval,
                    lastPeriodStart = s.menesLasterday?.let { deviceInstant(null, it) },
                ),
            )
        )
    }

    private fun womenListener() = object : IWomenDataListener {
        override fun onWomenDataChange(d: WomenData?) {
            val s = d?.womenSetting ?: return
            womenSetting = s
            emitWomen(s)
        }
    }

    // 广播事件统一用当前连接设备的 MAC。

    // 女性周期 / 呼吸暂停的本地缓存：listener 收到后写好这里，setter 时读它当基础对象改字段

    // --- Women health ---

    override fun readWomenConfig() {
        if (!supportsWomenConfig) {
            emit(
                VendorEvent.Error(
                    op = "women",
                    message = "当前设备不支持女性健康功能",
                ),
            )
            return
        }
        log("读取女性周期（readWomenState）")
        VPOperateManager.getInstance().readWomenState(writeResponse, womenListener())
    }

    override fun setWomenEnabled(enabled: Boolean) {
        if (!supportsWomenConfig) return
        val base = womenSetting ?: run {
            emit(
                VendorEvent.Error(
                    op = "women",
                    message = "请先读取女性周期配置",
                ),
            )
            return
        }
        // The cached object is changed in place and sent; the success event below is emitted
        // without waiting for a reply.
        base.womenStatus = if (enabled) EWomenStatus.MENES else EWomenStatus.NONE
        log("设置女性周期 enabled=$enabled")
        VPOperateManager.getInstance().settingWomenState(writeResponse, womenListener(), base)

        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "women", true, "已保存")) }
    }

    // --- Apnea reminder ---

    override val supportsApneaConfig: Boolean get() =
        runCatching { vpSp().isSupportSBBR() }.getOrDefault(false)

    /**
     * Copies each reply into a setting with oprateSetting 1 for later writes; an open status of 1
     * is shown as on.
     */
    private fun apneaListener(): ISpo2hBreathBreakRemainListener = object : ISpo2hBreathBreakRemainListener {
        override fun onSpo2hBreathBreakRemainDataChange(data: BreathBreakRemindData?) {
            if (data == null) return
            val s = BreathBreakRemindSetting().apply {
                startHour = data.startHour
                startMinute = data.startMinute
                endHour = data.endHour
                endMinute = data.endMinute
                minOxygen = data.minOxygen
                duringTime = data.duringTime
                remindTime = data.remindTime
                oprateSetting = 1
                openStatus = data.openStatus
            }
            apneaSetting = s
            val mac = currentMac ?: return
            emit(
                VendorEvent.ApneaConfigReceived(
                    mac = mac,
                    config = ApneaConfig(
                        open = data.openStatus == 1,
                        start = "%02d:%02d".format(data.startHour, data.startMinute),
                        end = "%02d:%02d".format(data.endHour, data.endMinute),
                        minOxygen = data.minOxygen,
                        duringTime = data.duringTime,
                    ),
                ),
            )
        }
    }

    override fun readApneaConfig() {
        if (!supportsApneaConfig) {
            emit(
                VendorEvent.Error(
                    op = "apnea",
                    message = "当前设备不支持呼吸暂停功能",
                ),
            )
            return
        }
        log("读取呼吸暂停配置（readSBBR）")
        VPOperateManager.getInstance().readSBBR(writeResponse, apneaListener())
    }

    override fun setApneaOpen(open: Boolean) {
        if (!supportsApneaConfig) return
        val base = apneaSetting ?: run {
            emit(
                VendorEvent.Error(
                    op = "apnea",
                    message = "请先读取呼吸暂停配置",
                ),
            )
            return
        }
        // The cached object is changed in place and resent, with oprateSetting kept at 1.
        base.openStatus = if (open) 1 else 0
        base.oprateSetting = 1
        log("设置呼吸暂停 open=$open")
        VPOperateManager.getInstance().settingSBBR(writeResponse, apneaListener(), base)

        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "apnea", true, "已保存")) }
    }

    // --- SOS call times ---

    override val supportsSosCallTimes: Boolean get() =
        runCatching { vpSp().isSupportSOSContactFunction() }.getOrDefault(false)

    private fun sosCallTimesListener(): ISOSCallTimesListener = object : ISOSCallTimesListener {
        override fun onSOSCallTimesSettingSuccess(warringCallTime: Int) {
            currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "sosTimes", true, "SOS 呼叫次数已保存：$warringCallTime")) }
        }

        override fun onSOSCallTimesSettingFailed() {
            currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "sosTimes", false, "SOS 呼叫次数设置失败")) }
        }

        override fun onSOSCallTimesReadSuccess(callTime: Int, minTime: Int, maxTime: Int) {
            currentMac?.let {
                emit(
                    VendorEvent.SosCallTimesReceived(
                        mac = it,
                        times = callTime,
                        minTimes = minTime,
                        maxTimes = maxTime,
                    ),
                )
            }
        }

        override fun onSOSCallTimesReadFailed() {
            currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "sosTimes", false, "SOS 呼叫次数读取失败")) }
        }
    }

    override fun readSosCallTimes() {
        if (!supportsSosCallTimes) {
            emit(
                VendorEvent.Error(
                    op = "sosTimes",
                    message = "当前设备不支持 SOS 联系人能力",
                ),
            )
            return
        }
        log("读取 SOS 呼叫次数（readSOSCallTimes）")
        VPOperateManager.getInstance().readSOSCallTimes(sosCallTimesListener(), writeResponse)
    }

    override fun setSosCallTimes(times: Int) {
        if (!supportsSosCallTimes) return
        log("设置 SOS 呼叫次数 times=$times")
        // The count is sent without a range check; the read reply carries the device's min and
        // max.
        VPOperateManager.getInstance().setSOSCallTimes(times, sosCallTimesListener(), writeResponse)
    }

    // --- Power off / Factory / Restart ---

    override fun powerOff() {
        log("关机（powerOffDevice）")
        VPOperateManager.getInstance().powerOffDevice(writeResponse, object : IResponseListener {
            override fun response(code: Int) {
                // Only code 0 counts as success.
                currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "powerOff", code == 0, if (code == 0) "关机指令已执行" else "关机失败：$code")) }
            }
        })
    }

    override fun factoryReset() {
        log("恢复出厂（clearDeviceData）")
        VPOperateManager.getInstance().clearDeviceData(writeResponse)
        // Reported as done as soon as the command is sent; no reply is awaited.
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "factoryReset", true, "恢复出厂指令已下发")) }
    }

    override fun restartDevice() {
        log("复位（resetDeviceData）")
        VPOperateManager.getInstance().resetDeviceData(writeResponse)
        // Same as factory reset: success is reported once the command is sent.
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "restart", true, "复位指令已下发")) }
    }

    // --- One-shot 支持矩阵（能力门控）---

    override fun supportsOneShot(metric: Metric): Boolean = when (metric) {
        // MET and FATIGUE depend on SDK app-detect flags; sleep summary and steps never, every
        // other metric always.
        Metric.MET -> metAppDetectSupported()
        Metric.FATIGUE -> fatigueAppDetectSupported()
        Metric.HEART_RATE,
        Metric.PRESSURE,
        Metric.GSR,
        Metric.BODY_COMPOSITION,
        Metric.BLOOD_COMPONENT,
        Metric.HRV,
        Metric.SPO2,
        Metric.TEMPERATURE,
        Metric.BLOOD_PRESSURE_SYS,
        Metric.BLOOD_PRESSURE_DIA,
        Metric.BLOOD_SUGAR,
        Metric.ECG,
        Metric.BREATH_RATE,
        -> true
        // 睡眠汇总和步数不支持单次测量
        Metric.SLEEP_SUMMARY,
        Metric.STEPS,
        -> false
    }

    /**
     * Any of five sources turns fatigue on; each call logs every input.
     */
    private fun fatigueSupported(): Boolean {
        val sp = lastFunctionSupport?.fatigue
        val pkg1Fatigue = lastPkg1?.fatigue
        val ftg = runCatching { vpSp().isSupportFtg() }.getOrDefault(false)
        val fatigueAppDetect = fatigueAppDetectSupported()
        val manual = manualRecordSupports(DeviceManualDataType.FATIGUE)
        // 整包位 + SDK 能力开关 + SupportReadDeviceManual（手环能手动测记下来，就有疲劳度功能）
        val ok = statusOn(sp) || statusOn(pkg1Fatigue) || ftg || fatigueAppDetect || manual
        log("疲劳度支持判定：legacy=$sp pkg1=$pkg1Fatigue isSupportFtg=$ftg isSupportFtgAppDetect=$fatigueAppDetect manual=$manual -> $ok")
        return ok
    }

    /**
     * Only fatigue type 1 counts as an app-detect channel.
     */
    private fun fatigueAppDetectSupported(): Boolean =
        runCatching { vpSp().getFatigueType() == 1 }.getOrDefault(false)

    /**
     * True when the SDK's manual-read list contains the type; null or a throw gives false.
     */
    private fun manualRecordSupports(type: DeviceManualDataType): Boolean =
        runCatching { vpSp().getSupportReadDeviceManual()?.contains(type) == true }.getOrDefault(false)

    /**
     * The name match ignores case and uses the name from the last doConnect.
     */
    private fun v80Declared(metric: Metric): Boolean =
        currentDeviceName.contains("V80", ignoreCase = true) && metric in V80_DECLARED_METRICS

    /**
     * Fetched on each call; every support flag here reads through it.
     */
    internal fun vpSp(): VpSpGetUtil = VpSpGetUtil.getVpSpVariInstance(context.applicationContext)

    /**
     * Any of three channels counts.
     */
    private fun metSupported(): Boolean =
        runCatching { vpSp().isSupportMet() }.getOrDefault(false) ||
            runCatching { vpSp().isSupportMetAppDetect() }.getOrDefault(false) ||
            manualRecordSupports(DeviceManualDataType.MET)

    private fun metAppDetectSupported(): Boolean =
        runCatching { vpSp().isSupportMetAppDetect() }.getOrDefault(false)

    override fun connectedMac(): String? = currentMac

    /** 一次性测量的停止钩子：开测时设置，读到数据后调用 */

    /** 进行中的 ECG 测量的完成回调与监听 */

    // 设备功能支持信息

    // ---- 一次性测量 --------------------------------------------------------

    override fun startOneShotMeasurement(metric: Metric) {
        // Clears the previous stop action and picks a time limit: ECG 150 s, HRV 180 s, all others
        // 55 s. The job is queued with enqueueFront.
        log("开始一次性测量 ${metric.code}")
        oneShotStop = null
        val timeout = when (metric) {
            Metric.ECG -> 150_000L
            Metric.HRV -> 180_000L
            else -> 55_000L
        }
        serialQueue.enqueueFront("oneShot:${metric.code}", timeout) { done ->
            when (metric) {
                Metric.HEART_RATE -> {
                    // Both the data frames and the failure statuses race on this flag, so the
                    // queue slot is completed only once.
                    val finished = AtomicBoolean(false)
                    // No stop action is registered, so stopOneShotMeasurement falls back to
                    // stopDetectHeart.
                    VPOperateManager.getInstance().startDetectHeart(writeResponse, StartOneShotMeasurementListener(this, finished, done))
                }
                Metric.SPO2 -> {
                    val listener = OneShotSpo2Listener(this, done)
                    // The stop action captures the same listener instance the SDK was started
                    // with.
                    oneShotStop = {
                        VPOperateManager.getInstance().stopDetectSPO2H(writeResponse, listener)
                    }
                    VPOperateManager.getInstance().startDetectSPO2H(writeResponse, listener)
                }
                Metric.HRV -> {
                    val sp = lastFunctionSupport
                    val hrvApp = chooseStatus(sp?.hrvAppDetectFunction, lastPkg2?.hrvAppDetectFunction)
                    // The app channel needs SUPPORT, SUPPORT_OPEN or SUPPORT_CLOSE from package 2
                    // or legacy; otherwise the mini check-up runs when available, else the slot
                    // fails at once.
                    val hrvSupported = hrvApp == EFunctionStatus.SUPPORT ||
                        hrvApp == EFunctionStatus.SUPPORT_OPEN || hrvApp == EFunctionStatus.SUPPORT_CLOSE
                    if (!hrvSupported) {
                        if (!supportsMiniCheckup) {
                            emit(VendorEvent.Error("oneShot:${Metric.HRV.code}", "当前戒指既未开放 App 端 HRV 检测，也不支持一键微体检；请先完成握手或改用其他指标"))
                            done(false)
                        } else {
                            log("HRV 改走设备端一键微体检（hrvAppDetectFunction=不支持）")
                            // The check-up reuses this slot's done and its 180 s limit.
                            runMiniCheckup(done)
                        }
                        return@enqueueFront
                    }
                    val finished = AtomicBoolean(false)
                    val hrvListener = OneShotHrvListener(this, finished, done)
                    oneShotStop = {
                        VPOperateManager.getInstance().stopDetectHrv(
                            writeResponse,
                            hrvListener
                        )
                    }
                    VPOperateManager.getInstance().startDetectHrv(writeResponse, hrvListener)
                }
                Metric.TEMPERATURE -> {
                    val l = OneShotTemperatureListener(this, done)
                    oneShotStop = { VPOperateManager.getInstance().stopDetectTempture(writeResponse, l) }
                    VPOperateManager.getInstance().startDetectTempture(writeResponse, l)
                }
                Metric.BLOOD_PRESSURE_SYS, Metric.BLOOD_PRESSURE_DIA -> {
                    val model = EBPDetectModel.DETECT_MODEL_PUBLIC
                    val l = OneShotBloodPressureListener(this, model, done)
                    // Blood pressure stops by model, not by listener.
                    oneShotStop = { VPOperateManager.getInstance().stopDetectBP(writeResponse, model) }
                    VPOperateManager.getInstance().startDetectBP(writeResponse, l, model)
                }
                Metric.BLOOD_SUGAR -> {
                    val l = OneShotBloodGlucoseListener(this, done)
                    oneShotStop = { VPOperateManager.getInstance().stopBloodGlucoseDetect(writeResponse, l) }
                    VPOperateManager.getInstance().startBloodGlucoseDetect(writeResponse, l)
                }
                Metric.PRESSURE -> {
                    val finished = AtomicBoolean(false)
                    // No stop action is registered, so stopOneShotMeasurement sends
                    // stopDetectPressure.
                    VPOperateManager.getInstance().startDetectPressure(writeResponse, EvmeroOneShotPressureListener(this, finished, done))
                }
                Metric.MET -> {
                    // met_type is read only for the log and error text.
                    val metType = runCatching { vpSp().metType }.getOrDefault(0)
                    if (metAppDetectSupported()) {
                        // 设备开放 App 端梅脱检测时走实时通道
                        val finished = AtomicBoolean(false)
                        VPOperateManager.getInstance().startDetectMet(writeResponse, EvmeroOneShotMetDetectListener(this, finished, done))
                        return@enqueueFront
                    }
                    log("MET：met_type=$metType（非 3）→ 实时/记录通道均不可用；官方为 5 分钟源数据推算，暂不复刻")
                    emit(VendorEvent.Error("oneShot:${Metric.MET.code}", "梅脱暂不可测：V80 设备端不提供梅脱读数（met_type=$metType），官方 App 亦为源数据推算"))
                    done(false)
                }
                Metric.GSR -> {
                    val finished = AtomicBoolean(false)
                    VPOperateManager.getInstance().startDetectGsr(writeResponse, EvmeroOneShotGsrDetectListener(this, finished, done))
                }
                Metric.BODY_COMPOSITION -> {
                    // Body composition needs a complete profile; without it the slot fails at
                    // once.
                    if (!bodyProfileComplete()) {
                        emit(VendorEvent.Error("oneShot:${Metric.BODY_COMPOSITION.code}",
                            "请先填写身体档案（性别/身高/体重/年龄）再测身体成分：体脂与 BMI 必须按真实档案推算"))
                        done(false)
                        return@enqueueFront
                    }
                    val finished = AtomicBoolean(false)
                    VPOperateManager.getInstance().startDetectBodyComponent(writeResponse, EvmeroOneShotBodyComponentListener(this, finished, done))
                }
                Metric.BLOOD_COMPONENT -> {
                    val finished = AtomicBoolean(false)
                    VPOperateManager.getInstance().startDetectBloodComponent(writeResponse, false, EvmeroOneShotBloodComponentListener(this, finished, done))
                }
                Metric.ECG -> {
                    // The ECG type may be null when the SDK store throws.
                    val ecgType = Ref.ObjectRef<Int?>().apply { element = runCatching { vpSp().ecgType }.getOrNull() }
                    // These stay null until the device reports its frequencies and first states.
                    val sampleFrequency = Ref.ObjectRef<Int?>()
                    val drawFrequency = Ref.ObjectRef<Int?>()
                    val lastHr = Ref.ObjectRef<Int?>(); val lastHrv = Ref.ObjectRef<Int?>(); val lastQtc = Ref.ObjectRef<Int?>()
                    // The refs and lists are state for this one run, owned by the listener;
                    // finishEcgReading is its completion.
                    val l = EvmeroEcgListener(
                        sampleFrequency, drawFrequency, this, ecgType, lastHr, lastHrv, lastQtc,
                        ArrayList(), ArrayList(), ArrayList(), Ref.BooleanRef(), ArrayList(), ArrayList(), done, Ref.BooleanRef(),
                    ) { d, reading, listener -> finishEcgReading(this, d, reading, listener) }

                    // Stored so stopOneShotMeasurement can stop this run and settle its slot.
                    ecgListener = l; ecgDone = done
                    VPOperateManager.getInstance().startDetectECG(writeResponse, true, l)
                }
                Metric.BREATH_RATE -> {
                    val l = OneShotBreathListener(this, done)
                    oneShotStop = { VPOperateManager.getInstance().stopDetectBreath(writeResponse, l) }
                    VPOperateManager.getInstance().startDetectBreath(writeResponse, l)
                }
                Metric.FATIGUE -> {
                    // Without app detect, a manual-record read is queued and this slot completes
                    // with false.
                    if (!fatigueAppDetectSupported()) {
                        log("FATIGUE：无 App 端检测通道（isSupportFtgAppDetect=false），改读设备端手动测量记录")
                        readDeviceManualRecords()
                        done(false)
                        return@enqueueFront
                    }
                    val l = OneShotFatigueListener(this, done)
                    oneShotStop = { VPOperateManager.getInstance().stopDetectFatigue(writeResponse, l) }
                    VPOperateManager.getInstance().startDetectFatigue(writeResponse, l)
                }
                Metric.STEPS -> {
                    emit(VendorEvent.Error("oneShot:${metric.code}", "计步无一次性实时通道（走活动页日活动回读）"))
                    done(false)
                }
                else -> {
                    emit(VendorEvent.Error("oneShot:${metric.code}", "该指标无一次性实时通道（仅设备端自动测量/历史同步）"))
                    done(false)
                }
            }
        }
    }

    // ---- ECG 尾部 ----------------------------------------------------------

    private fun finishEcgReading(
        adapter: EvmeroAdapter,
        done: (Boolean) -> Unit,
        reading: EcgReading,
        listener: IECGDetectListener,
    ) {
        // Emits the reading, stops detection with the same listener, clears both ECG fields and
        // completes the slot with true even when reading.success is false.
        adapter.log("ECG 完成：type=${reading.ecgType} n=${reading.waveformMv.size} mvMin=${reading.waveformMv.minOrNull()} mvMax=${reading.waveformMv.maxOrNull()} hr=${reading.aveHeart} dur=${reading.durationSec}s success=${reading.success}")
        adapter.currentMac?.let { adapter.emit(VendorEvent.EcgResult(it, reading)) }
        VPOperateManager.getInstance().stopDetectECG(adapter.writeResponse, true, listener)
        adapter.ecgListener = null; adapter.ecgDone = null
        done(true)
    }

    // ---- 一键微体检（以设备权限为准） --------------------------------------

    override val supportsMiniCheckup: Boolean
        get() {
            // A known package-4 or legacy bit, or the SDK flag, is enough.
            val status = chooseStatus(lastFunctionSupport?.miniCheckup, lastPkg4?.miniCheckup)
            val bySpBit = runCatching { vpSp().isSupportMiniCheckup }.getOrDefault(false) == true
            return statusOn(status) || bySpBit
        }

    override fun startMiniCheckup() {
        if (!supportsMiniCheckup) {
            emit(VendorEvent.Error("miniCheckup", "当前戒指不支持一键微体检；请改用逐项测量"))
            return
        }
        serialQueue.enqueue("miniCheckup", 180_000L) { done -> runMiniCheckup(done) }
    }

    /**
     * Detail results, summary results, stop success and failure all settle through
     * runMiniCheckupFinish; the shared flag limits done to one call, while both result callbacks
     * still emit their samples.
     */
    private fun runMiniCheckup(done: (Boolean) -> Unit) {
        val settled = AtomicBoolean(false)
        val listener = object : IMiniCheckupOptListener {
            override fun onMiniCheckupDetailTestSuccess(d: MiniCheckupDetailData) {
                emitMiniCheckupDetail(d)
                runMiniCheckupFinish(settled, done, true)
            }
            override fun onMiniCheckupSuccess(d: MiniCheckupResultData) {
                emitMiniCheckupResult(d)
                runMiniCheckupFinish(settled, done, true)
            }
            override fun onMiniCheckupStopSuccess() {
                runMiniCheckupFinish(settled, done, true)
            }
            override fun onMiniCheckupTestFailed(e: EMiniCheckupTestErrorCode) {
                emit(VendorEvent.Error("miniCheckup", "微体检失败：$e"))
                runMiniCheckupFinish(settled, done, false)
            }
            override fun onMiniCheckupTestProgress(progress: Int) {
                // 微体检进度借一次性进度通道上报
                currentMac?.let {
                    emit(VendorEvent.OneShotProgress(it, Metric.HEART_RATE, progress))
                }
            }
        }.also { miniCheckupListener = it }
        VPOperateManager.getInstance().startMiniCheckup(writeResponse, listener)
    }

    /** 切换设备时：先断开旧连接，暂存新目标，延时后再扫描重连 */
    /** 最近一次得到有效数据的时间 */

    /** 微体检收尾：只执行一次，先把进度推到 100，再回调结果。 */
    private fun runMiniCheckupFinish(finished: AtomicBoolean, onResult: (Boolean) -> Unit, ok: Boolean) {
        if (finished.compareAndSet(false, true)) {
            // Progress 100 is emitted before done on failure too.
            currentMac?.let { emit(VendorEvent.OneShotProgress(it, Metric.HEART_RATE, 100)) }
            onResult(ok)
        }
    }

    override fun stopMiniCheckup() {
        val listener = miniCheckupListener
        if (listener == null) {
            emit(VendorEvent.Error("miniCheckup", "当前无进行中的微体检"))
            return
        }
        // Sends stop without settling the slot; the stop-success callback does that.
        VPOperateManager.getInstance().stopMiniCheckup(writeResponse, listener)
        miniCheckupListener = null
    }

    /**
     * 读取设备端保存的手动检测记录（SDK readDeviceManualData，回调
     * IDeviceManualDetectDataListener）。
     *
     * 以上次保存的读取时间为起点（首次按近 7 天）。
     */
    override fun readDeviceManualRecords() {
        // Reads device-stored manual records since the saved timestamp, maps each known record
        // type to samples and emits them in per-record batches. The timestamp moves forward only
        // after a result arrives.
        serialQueue.enqueue("manualRecords", 45_000L) { done ->
            fun batch(samples: List<Sample>) {
                val mac = currentMac
                if (mac != null && samples.isNotEmpty()) emitMiniCheckupBatch(mac, samples)
            }

            // Settles the slot once between a result and an error.
            val done2 = AtomicBoolean(false)
            // Taken before the request is sent; saved after a successful read so the next read starts here.
            val requestedAt = Instant.now().epochSecond
            val stubTypes = listOf(
                DeviceManualDataType.BLOOD_PRESSURE,
                DeviceManualDataType.HEART_RATE,
                DeviceManualDataType.BLOOD_GLUCOSE,
                DeviceManualDataType.STRESS,
                DeviceManualDataType.BLOOD_OXYGEN,
                DeviceManualDataType.BODY_TEMPERATURE,
                DeviceManualDataType.MET,
                DeviceManualDataType.HRV,
                DeviceManualDataType.BLOOD_COMPOSITION,
                DeviceManualDataType.MINI_CHECKUP,
                DeviceManualDataType.FATIGUE,
                DeviceManualDataType.SKIN_CONDUCTANCE,
            )
            // 设备声明了可读类型时取交集；未声明时按 isSupportReadDeviceManual 决定读全集或不读。
            val capable = runCatching { vpSp().supportReadDeviceManual }.getOrNull().orEmpty()
            // Set when the device declared readable types; the request is then the intersection in
            // list order. Example: declared [HRV, MET] requests [MET, HRV].
            val vpUnknown = capable.isNotEmpty()
            val isSupport = runCatching { vpSp().isSupportReadDeviceManual }.getOrDefault(false)
            val types = when {
                vpUnknown -> stubTypes.filter { it in capable }
                !isSupport -> emptyList()
                else -> stubTypes
            }
            log("设备端手动记录：请求 types=${types.map { it.name }}（设备声明 ${capable.map { it.name }}）")
            // Nothing to ask for completes the slot with false.
            if (types.isEmpty()) {
                log("设备端手动记录：设备未声明可读取类型，跳过")
                done(false); return@enqueue
            }
            val listener = object : IDeviceManualDetectDataListener {
                override fun onRangeResult(records: MutableList<out IDeviceManualData>?) {
                    var mapped = 0
                    for (record in records.orEmpty()) {
                        when (record) {
                            is IBloodPressure -> {
                                // Both values share one timestamp; this branch also updates
                                // lastValidAt.
                                val ts = recordInstant(record.timeStamp)
                                batch(listOf(
                                    Sample(Metric.BLOOD_PRESSURE_SYS, record.sbp.toDouble(), ts,
                                        SampleOrigin.REALTIME, true),
                                    Sample(Metric.BLOOD_PRESSURE_DIA, record.dbp.toDouble(), ts,
                                        SampleOrigin.REALTIME, true),
                                ))
                                lastValidAt = ts
                                mapped++
                            }
                            is IHeartRate ->
                                if (record.heartRateValue > 0) {
                                    batch(listOf(
                                        Sample(Metric.HEART_RATE, record.heartRateValue.toDouble(),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            is IBloodGlucose ->
                                // bgValue 经 bloodGlucoseMmol 换算为 mmol/L。
                                if (record.bgValue > 0) {
                                    batch(listOf(
                                        Sample(Metric.BLOOD_SUGAR, bloodGlucoseMmol(record.bgValue.toFloat()),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            is IStress -> {
                                // A stress record can yield both a pressure and a fatigue sample;
                                // each needs 1..100.
                                if (record.stressData in 1..100) {
                                    batch(listOf(
                                        Sample(Metric.PRESSURE, record.stressData.toDouble(),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                                if (record.fatigueData in 1..100) {
                                    batch(listOf(
                                        Sample(Metric.FATIGUE, record.fatigueData.toDouble(),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            }
                            is IBloodOxygen ->
                                if (record.value > 0) {
                                    batch(listOf(
                                        Sample(Metric.SPO2, record.value.toDouble(),
                                            recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            is ITemperature -> {
                                // Converted before the 30..45 check, so a raw 98.6 passes as 37.0.
                                val temp = temperatureCelsius(record.temperatureData.toDouble())
                                // 体温只接受 30~45℃。
                                if (temp in 30.0..45.0) {
                                    batch(listOf(
                                        Sample(Metric.TEMPERATURE, temp, recordInstant(record.timeStamp), SampleOrigin.REALTIME, true),
                                    )); mapped++
                                }
                            }
                            is IHRV -> if (record.hrv in 1..150) {
                                // HRV is accepted in 1..150.
                                batch(listOf(
                                    Sample(Metric.HRV, record.hrv.toDouble(), recordInstant(record.timeStamp),
                                        SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            is IMet -> if (record.coefficient > 0) {
                                batch(listOf(
                                    Sample(Metric.MET, record.coefficient.toDouble(), recordInstant(record.timeStamp), SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            // 血液成分取尿酸（µmol/L）作为样本值，其余项作 vendorExtra。
                            is IBloodComposition -> if (record.uricAccid > 0f) {
                                batch(listOf(
                                    Sample(Metric.BLOOD_COMPONENT, uricAcidUmol(record.uricAccid),
                                        recordInstant(record.timeStamp), SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            is IMiniCheckupResult -> {
                                // The app has no check-up metric, so the record only reaches the
                                // log and does not count toward mapped.
                                log("微体检记录(不入库) ts=${record.timeStamp} ${vendorExtraJson(record)}")
                            }
                            // sympatheticActivity>0 视为有效测量，其余项作 vendorExtra。
                            is ISkinElectricity -> if (record.sympatheticActivity > 0) {
                                batch(listOf(
                                    Sample(Metric.GSR, record.sympatheticActivity.toDouble(),
                                        recordInstant(record.timeStamp), SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(record)),
                                )); mapped++
                            }
                            // 身体成分只记日志，不生成样本。
                            is IBodyComponent -> if (vendorExtraJson(record) != "{}") {
                                log("身体成分(不入库) ts=${record.timeStamp} ${bodyComponentExtra(record)}（待 SDK 核实官方推荐展示字段）")
                            }
                        }
                    }
                    // mapped counts samples; a stress record can add two.
                    log("设备端 onRangeResult：回调 ${records?.size ?: -1} 条 → 映射 $mapped 个样本")
                    // The request time, not the newest record time, is saved, so records stamped
                    // after the request are picked up next time.
                    if (done2.compareAndSet(false, true)) {
                        saveManualReadAt(requestedAt)
                        done(true)
                    }
                }
                override fun onError(code: Int) {
                    log("设备端 readDeviceManualData onError=$code")
                    // An error leaves the saved timestamp unchanged, so the same window is read
                    // again next time.
                    if (done2.compareAndSet(false, true)) done(false)
                }
            }
            // options 传空列表。
            val since = manualReadSince()
            log("设备端手动记录下发：since=$since types=${types.map { it.name }} options=[]")
            // A dedicated write response logs its code, unlike the shared one.
            VPOperateManager.getInstance().readDeviceManualData(
                object : IBleWriteResponse {
                    override fun onResponse(code: Int) { log("厂商 BleWriteResponse code=$code") }
                },
                since,
                types,
                emptyList(),
                listener,
            )
        }
    }

    internal fun recordInstant(raw: Int): Instant {
        val now = Instant.now().epochSecond
        val t = raw.toLong()
        // Accepts epoch seconds from 1,600,000,000 up to two days past now; anything else,
        // including 0, becomes now, and only non-zero rejects are logged.
        return if (t in 1_600_000_000..(now + 2 * 24 * 3600)) Instant.ofEpochSecond(t) else {
            if (t != 0L) log("设备记录时间戳异常（$t），改用当前时间")
            Instant.now()
        }
    }

    // ---------------- MET ----------------

    private fun metFromCadence(stepsPerFiveMin: Int): Double {
        // Steps per five minutes become steps per minute, then a banded MET value. Example: 450
        // steps give 90 spm and 3.3; negative steps count as 0 and give 1.0.
        val spm = (stepsPerFiveMin.coerceAtLeast(0)) / 5.0
        return when {
            spm < 30 -> 1.0
            spm < 60 -> 2.0
            spm < 80 -> 2.5
            spm < 100 -> 3.3
            spm < 120 -> 3.8
            spm < 140 -> 4.8
            spm < 160 -> 6.0
            else -> 7.5
        }
    }

    internal fun logDeviceRecords(name: String, received: Int?, mapped: Int) {
        log("设备端记录 · $name：回调 ${received ?: -1} 条 → 映射 $mapped 个样本")
    }

    // ---------------- 设备端手动记录 ----------------

    private fun manualReadPrefs(): SharedPreferences =
        context.getSharedPreferences("device_manual_read", Context.MODE_PRIVATE)

    /** 自动续拉：记录拉过的最后数据时间，下次仅拉此之后的增量。 */
    private fun manualReadSince(): Long {
        // Stored per MAC; with no device it returns 0.
        val mac = currentMac ?: return 0L
        val saved = manualReadPrefs().getLong(mac, 0L)
        if (saved > 0) return saved
        return Instant.now().epochSecond - 7 * 24 * 3600L  // 首次默认拉近 7 天
    }

    /** 按当前设备保存手动记录的读取时间点。 */
    private fun saveManualReadAt(epochSecond: Long) {
        val mac = currentMac ?: return
        manualReadPrefs().edit().putLong(mac, epochSecond).apply()
    }

    // ---------------- 微体检 ----------------

    private fun emitMiniCheckupBatch(mac: String, samples: List<Sample>) {
        // Each sample goes out as a OneShotResult, then the whole batch as one MiniCheckupResult.
        for (s in samples) {
            emit(VendorEvent.OneShotResult(mac, s))
        }
        if (samples.isNotEmpty()) {
            emit(VendorEvent.MiniCheckupResult(mac, samples))
        }
    }

    /** 将微体检结果拆分为多个 Sample 并发射。 */
    private fun emitMiniCheckupResult(r: MiniCheckupResultData) {
        // Values of 0 or below are skipped and blood pressure needs a valid pair; all samples
        // share one timestamp, and lastValidAt moves even when no sample qualified.
        val mac = currentMac ?: return
        val now = Instant.now()
        val samples = ArrayList<Sample>(10)
        if (r.heartRate > 0) samples += Sample(Metric.HEART_RATE, r.heartRate.toDouble(), now, SampleOrigin.REALTIME, true)
        if (r.bloodOxygen > 0) samples += Sample(Metric.SPO2, r.bloodOxygen.toDouble(), now, SampleOrigin.REALTIME, true)
        if (r.stress > 0) samples += Sample(Metric.PRESSURE, r.stress.toDouble(), now, SampleOrigin.REALTIME, true)
        if (r.fatigue > 0) samples += Sample(Metric.FATIGUE, r.fatigue.toDouble(), now, SampleOrigin.REALTIME, true)
        if (r.bloodGlucose > 0f) samples += Sample(Metric.BLOOD_SUGAR, bloodGlucoseMmol(r.bloodGlucose), now, SampleOrigin.REALTIME, true)
        if (r.bodyTemperature > 0f) samples += Sample(Metric.TEMPERATURE, temperatureCelsius(r.bodyTemperature.toDouble()), now, SampleOrigin.REALTIME, true)
        if (validBpPair(r.systolicBloodPressure, r.diastolicBloodPressure)) {
            samples += Sample(Metric.BLOOD_PRESSURE_SYS, r.systolicBloodPressure.toDouble(), now, SampleOrigin.REALTIME, true)
            samples += Sample(Metric.BLOOD_PRESSURE_DIA, r.diastolicBloodPressure.toDouble(), now, SampleOrigin.REALTIME, true)
        }
        if (r.hrv > 0) samples += Sample(Metric.HRV, r.hrv.toDouble(), now, SampleOrigin.REALTIME, true)
        emitMiniCheckupBatch(mac, samples)
        lastValidAt = now
    }

    private fun emitMiniCheckupDetail(d: MiniCheckupDetailData) {
        // Like the summary, plus GSR, body-fat and uric-acid samples that carry vendor extras.
        val mac = currentMac ?: return
        val now = Instant.now()
        val samples = ArrayList<Sample>(12)
        if (d.heartRate > 0) samples += Sample(Metric.HEART_RATE, d.heartRate.toDouble(), now, SampleOrigin.REALTIME, true)
        if (d.bloodOxygen > 0) samples += Sample(Metric.SPO2, d.bloodOxygen.toDouble(), now, SampleOrigin.REALTIME, true)
        if (d.stress > 0) samples += Sample(Metric.PRESSURE, d.stress.toDouble(), now, SampleOrigin.REALTIME, true)
        if (d.fatigue > 0) samples += Sample(Metric.FATIGUE, d.fatigue.toDouble(), now, SampleOrigin.REALTIME, true)
        if (d.bloodGlucose > 0f) samples += Sample(Metric.BLOOD_SUGAR, bloodGlucoseMmol(d.bloodGlucose), now, SampleOrigin.REALTIME, true)
        if (d.bodyTemperature > 0f) samples += Sample(Metric.TEMPERATURE, temperatureCelsius(d.bodyTemperature.toDouble()), now, SampleOrigin.REALTIME, true)
        if (d.hrv > 0) samples += Sample(Metric.HRV, d.hrv.toDouble(), now, SampleOrigin.REALTIME, true)
        d.skinElectricity?.let { s ->
            if (s.sympatheticActivity > 0) {
                samples += Sample(Metric.GSR, s.sympatheticActivity.toDouble(), now, SampleOrigin.REALTIME, true, extraJson = vendorExtraJson(s))
            }
        }
        d.bodyComponent?.let { c ->
            if (c.bodyFatRate > 0f) {
                samples += Sample(Metric.BODY_COMPOSITION, c.bodyFatRate.toDouble(), now, SampleOrigin.REALTIME, true, extraJson = bodyComponentExtra(c))
            }
        }
        d.bloodComponent?.let { c ->
            if (c.uricAcid > 0f) {
                samples += Sample(Metric.BLOOD_COMPONENT, uricAcidUmol(c.uricAcid), now, SampleOrigin.REALTIME, true, extraJson = bloodComponentExtra(c))
            }
        }
        // 血压优先取气泵，其次取光电。
        val bp = d.bpAirPump?.let { it.systolicBloodPressure to it.diastolicBloodPressure }
            ?: d.bpPhotoelectric?.let { it.systolicBloodPressure to it.diastolicBloodPressure }
        // Air-pump pressure is taken whenever present, even if invalid; the photoelectric pair is
        // used only when the air-pump data is null.
        if (bp != null && validBpPair(bp.first, bp.second)) {
            samples += Sample(Metric.BLOOD_PRESSURE_SYS, bp.first.toDouble(), now, SampleOrigin.REALTIME, true)
            samples += Sample(Metric.BLOOD_PRESSURE_DIA, bp.second.toDouble(), now, SampleOrigin.REALTIME, true)
        }
        emitMiniCheckupBatch(mac, samples)
        lastValidAt = now
    }

    // ---------------- OTA ----------------

    override fun ota(firmwarePath: String, targetVersion: String) {
        // No upgrade is started; a progress of -1 with a message is emitted, with an empty MAC
        // when none is set.
        emit(VendorEvent.OtaProgress(currentMac ?: "", -1, "固件升级当前版本未开放；请在官方 App 完成升级，避免刷入不匹配固件"))
    }

    // ---------------- 重连 ----------------

    override fun reconnect(saved: SavedBond) {
        // Resets every connection flag and any scan first, then checks permissions and Bluetooth.
        // It then switches away from a different device, drops a connection the SDK still holds,
        // or scans straight away.
        cancelConnectWatchdog()
        connecting.set(false)
        handshakeDone.set(false)
        pwdStarted.set(false)
        pendingReconnect = null
        cancelReconnectWatchdog()
        VPOperateManager.getInstance().stopScanDevice()
        // Returns before any disconnect when permissions or Bluetooth are missing;
        // bleReadyForConnect already emitted the error.
        if (!bleReadyForConnect()) return
        val mac = currentMac
        // 目标设备与当前不同：先断开当前设备，稍后再扫描新目标。
        if (mac != null && !mac.equals(saved.mac, ignoreCase = true)) {
            log("切换设备：先断开 $mac，再重新扫描 ${saved.mac}")
            // Taken by whichever runs first: the disconnect callback for the old MAC, which scans
            // after 1.2 s, or this 1.5 s fallback.
            pendingReconnectBond = saved
            runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
            uiHandler.postDelayed({
                val bond = pendingReconnectBond
                if (bond != null) {
                    pendingReconnectBond = null
                    currentMac = null
                    startReconnectScan(bond)
                }
            }, 1500L)
            return
        }
        // Same or no current MAC but the SDK still reports a connection: disconnect and scan 800
        // ms later.
        if (VPOperateManager.getInstance().isCurrentDeviceConnected) {
            log("SDK 仍持连接，先断开再重连 mac=${saved.mac}")
            runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
            currentMac = null
            uiHandler.postDelayed({ startReconnectScan(saved) }, 800L)
            return
        }
        startReconnectScan(saved)
    }

    /**
     * Each failed precondition emits its own reconnect error.
     */
    private fun bleReadyForConnect(): Boolean {
        if (!BlePermissions.allGranted(context)) {
            log("重连中止：缺少蓝牙运行时权限")
            emit(
                VendorEvent.Error(
                    "reconnect",
                    "缺少「附近的设备」权限，无法扫描/连接设备。请到系统设置 > 应用 > 示例应用 > 权限中允许「附近的设备」，或在设备页重新扫描授权。",
                ),
            )
            return false
        }
        val m = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter = m?.adapter
        if (adapter == null || !adapter.isEnabled) {
            log("重连中止：手机蓝牙未开启")
            emit(VendorEvent.Error("reconnect", "手机蓝牙未开启。请先打开系统蓝牙，再点击「重新连接」。"))
            return false
        }
        return true
    }

    /**
     * Scans 20 s for the saved bond, matching by MAC or by a non-generic advertised name. Without
     * a match it falls back to a direct connect, either when the scan stops or from the 21.5 s
     * watchdog if the stop never comes.
     */
    private fun startReconnectScan(saved: SavedBond) {
        if (reconnecting.get()) {
            // 防重复扫描：上一轮重连扫描未结束时，先停掉旧扫描，避免两个扫描回调交叉
            log("reconnect 覆盖：上一轮重连扫描未结束，先停止旧扫描")
            cancelReconnectWatchdog()
            runCatching { VPOperateManager.getInstance().stopScanDevice() }
            // 清掉旧的 pendingReconnect，避免旧扫描回调处理已废弃引用
            pendingReconnect = null
        }
        reconnecting.set(true)
        pendingReconnect = saved
        log("reconnect 开始：先扫描匹配 name=${saved.name} mac=${saved.mac}")
        cancelReconnectWatchdog()
        val watchdog =
            Runnable pwd@{
                // The watchdog clears the flag first, so a late onSearchStopped fails its
                // compareAndSet and does nothing.
                reconnecting.set(false)
                // Returns when a match or the scan stop already took the bond.
                val s = pendingReconnect ?: return@pwd
                pendingReconnect = null
                log("reconnect 扫描兜底触发：窗口内未收到停止回调，回退直连 mac=${s.mac}")
                runCatching { VPOperateManager.getInstance().stopScanDevice() }
                doConnect(
                    ScannedDevice(
                        mac = s.mac,
                        name = s.name,
                        vendor = vendor,
                        model = s.model,
                        rssi = 0,
                        firmware = s.firmware,
                    ),
                    forReconnect = true,
                )
            }
        reconnectWatchdog = watchdog
        uiHandler.postDelayed(watchdog, 21500L)
        VPOperateManager.getInstance()
            .startScanDevice(
                /* setTime = */ 20,
                /* searchResponse = */ object : SearchResponse {
                    override fun onSearchStarted() = Unit

                    override fun onDeviceFounded(device: SearchResult) {
                        // Every advert is checked until one matches; a null bond means another
                        // path already won.
                        val s = pendingReconnect ?: return
                        // 命中条件：① MAC 完全相等；② 设备广播名与保存记录名相同（忽略大小写）。
                        // 命中广播名且 MAC 不同时，把新 MAC 通过 AddressMigrated 事件回传。
                        val mac = device.address
                        val advName = device.name?.trim().orEmpty()
                        val savedName = s.name.trim()
                        // 广播名为空或为威泊泛化占位名时跳过广播名匹配，防止误命中。
                        val nameMatched =
                            advName.isNotEmpty() &&
                                !isGenericEvmeroName(advName) &&
                                advName.equals(savedName, ignoreCase = true)
                        // Example: saved MAC A with name R1; an advert from B named r1 matches by
                        // name, B is connected and AddressMigrated from A to B is emitted.
                        if (!mac.equals(s.mac, ignoreCase = true) && !nameMatched) return
                        pendingReconnect = null
                        cancelReconnectWatchdog()
                        // 命中即停，避免继续耗电。
                        reconnecting.set(false)
                        VPOperateManager.getInstance().stopScanDevice()
                        if (!mac.equals(s.mac, ignoreCase = true)) {
                            log("reconnect 命中但地址变更：${s.mac} → $mac")
                            emit(VendorEvent.AddressMigrated(oldMac = s.mac, newMac = mac))
                        } else {
                            log("reconnect 命中：mac=$mac name=${device.name}")
                        }
                        doConnect(
                            ScannedDevice(
                                mac = mac,
                                name = device.name ?: s.name,
                                vendor = vendor,
                                model = s.model,
                                rssi = device.rssi,
                                firmware = s.firmware,
                            ),
                            forReconnect = true,
                        )
                    }

                    override fun onSearchStopped() {
                        // Acts only while still reconnecting, so it cannot double up with a match
                        // or the watchdog.
                        if (!reconnecting.compareAndSet(true, false)) return
                        cancelReconnectWatchdog()
                        val s = pendingReconnect ?: return
                        pendingReconnect = null
                        log("reconnect 扫描未发现设备，回退直连 mac=${s.mac}")
                        doConnect(
                            ScannedDevice(
                                mac = s.mac,
                                name = s.name,
                                vendor = vendor,
                                model = s.model,
                                rssi = 0,
                                firmware = s.firmware,
                            ),
                            forReconnect = true,
                        )
                    }

                    // A cancel ends the reconnect without any fallback connect.
                    override fun onSearchCanceled() {
                        cancelReconnectWatchdog()
                        reconnecting.set(false)
                    }
                },
            )
    }

    private fun isGenericEvmeroName(name: String): Boolean {
        // Compared on the trimmed, lower-cased name.
        val n = name.trim().lowercase()
        // Names that many devices broadcast, such as "Evmero Device", "null" or anything starting
        // with "unknown". Matching on them could connect to the wrong watch.
        return n.isBlank() || n == "evmero device" || n == "null" || n.startsWith("unknown")
    }

    /**
     * Clears the queue, watchdogs, flags, pending targets and live measurement listeners.
     * disconnectWatch is sent only while a MAC is set.
     */
    override fun disconnect() {
        serialQueue.clear()
        cancelConnectWatchdog()
        cancelReconnectWatchdog()
        pwdStarted.set(false)
        connecting.set(false)
        reconnecting.set(false)
        pendingReconnect = null
        pendingConnect = null
        pendingReconnectBond = null
        ecgListener = null
        ecgDone = null
        multiLeadListener = null
        pttListener = null
        val mac = currentMac
        if (mac != null) {
            VPOperateManager.getInstance().disconnectWatch(writeResponse)
        }
    }

    /**
     * Stops scanning, disconnects and detaches the event listener, so later SDK callbacks emit
     * nothing.
     */
    override fun release() {
        stopScan()
        disconnect()
        listener = null
    }

    /**
     * Debounces: each call removes the pending publish and posts a new one 600 ms later, so
     * replies arriving in a burst publish once.
     */
    internal fun scheduleCapabilityPublish() {
        capabilityPublish?.let(uiHandler::removeCallbacks)
        val publish =
            Runnable pub@{
                capabilityPublish = null
                // Nothing is published until legacy function data exists; package data alone is
                // not enough.
                val fn = lastFunctionSupport ?: return@pub
                val caps = mapCapabilities(fn, lastPkg1, lastPkg2, lastPkg3, lastPkg4, lastPkg5)
                log(
                    "功能合并：支持 ${caps.count { it.supported }} 项 / 共 ${caps.size} 项 → " +
                        caps.filter { it.supported }.joinToString(" / ") { it.display },
                )
                // HRV 多通道对比日志：每个通道的最终采纳状态一目了然，定位"哪一条支持了"。
                val hrvLegacy = lastFunctionSupport?.hrvFunction
                val hrvPkg2 = lastPkg2?.hrvFunction
                val appDetectLegacy = lastFunctionSupport?.hrvAppDetectFunction
                val appDetectPkg2 = lastPkg2?.hrvAppDetectFunction
                val allDayLegacy = lastFunctionSupport?.allDayHrvFunc
                log(
                    "HRV 通道核对：HRV功能=${chooseStatus(hrvLegacy, hrvPkg2)} / " +
                        "App端HRV检测=${chooseStatus(appDetectLegacy, appDetectPkg2)} / " +
                        "全天HRV=${chooseStatus(allDayLegacy, null)}",
                )
                currentMac?.let { mac ->
                    emit(VendorEvent.CapabilitiesReady(mac = mac, capabilities = caps))
                }
            }
        capabilityPublish = publish
        uiHandler.postDelayed(publish, 600L)
    }

    // pkg 非 null 且非 UNKONW 时优先采用，否则回退 legacy。
    private fun chooseStatus(
        legacy: EFunctionStatus?,
        pkg: EFunctionStatus?,
    ): EFunctionStatus? {
        // Example: legacy SUPPORT_OPEN with package UNKONW gives SUPPORT_OPEN; package UNSUPPORT
        // overrides a legacy SUPPORT_OPEN; a null package returns the legacy value, which may also
        // be null.
        val pick = pkg?.takeIf { it != EFunctionStatus.UNKONW } ?: return legacy
        return pick
    }

    // Merged status of a function: the package's when it knows, else the legacy bit, else UNKONW.
    private fun statusOf(legacy: EFunctionStatus?, pkg: EFunctionStatus?): EFunctionStatus =
        chooseStatus(legacy, pkg) ?: EFunctionStatus.UNKONW

    /**
     * Alias of statusOn.
     */
    private fun isOn(s: EFunctionStatus?): Boolean = statusOn(s)

    /**
     * Alias of statusOn for non-null statuses.
     */
    private fun capabilityOn(s: EFunctionStatus): Boolean = statusOn(s)

    // 状态文字：开 / 关 / 支持 / 不支持 / 未知。
    private fun capabilityStateOf(s: EFunctionStatus): String = when (s) {
        EFunctionStatus.SUPPORT_OPEN -> "已开启"
        EFunctionStatus.SUPPORT_CLOSE -> "已关闭"
        EFunctionStatus.SUPPORT -> "支持"
        EFunctionStatus.UNSUPPORT -> "不支持"
        else -> "未知"
    }

    /**
     * Any status except null, UNSUPPORT and UNKONW counts, SUPPORT_CLOSE included, so it reads as
     * supported rather than switched on.
     */
    private fun statusOn(s: EFunctionStatus?): Boolean {
        return s != null && s != EFunctionStatus.UNSUPPORT && s != EFunctionStatus.UNKONW
    }

    // pkg 非 null 且非 0 时优先采用，否则回退 legacy。
    private fun chooseInt(
        legacy: Int,
        pkg: Int?,
    ): Int {
        // Example: legacy 2 with package 0 gives 2; package 5 gives 5.
        if (pkg != null && pkg != 0) return pkg
        return legacy
    }

    /** 最近一次收到的 SDK 自定义设置。 */

    /** 当前设备名，用于诊断日志。 */

    /**
     * 把 SDK 的功能支持数据与各功能包映射为能力列表，并记录诊断日志。
     */
    private fun mapCapabilities(
        f: FunctionDeviceSupportData,
        op1: DeviceFunctionPackage1?,
        op2: DeviceFunctionPackage2?,
        op3: DeviceFunctionPackage3?,
        op4: DeviceFunctionPackage4?,
        op5: DeviceFunctionPackage5?,
    ): List<CapabilitySpec> {
        val s = ArrayList<CapabilitySpec>(128)
        // Local wrappers add the entry to s and return whether its status counts as on.
        fun dataCap(code: String, metric: Metric, label: String, onDevice: Boolean, note: String, status: EFunctionStatus): Boolean {
            this.dataCap(s, code, metric, label, onDevice, note, status)
            return isOn(status)
        }
        fun featureCap(code: String, label: String, status: EFunctionStatus?): Boolean {
            // A null status adds no entry at all, as with find-phone before custom settings
            // arrive.
            val st = status ?: return false
            this.featureCap(s, code, label, st)
            return isOn(st)
        }
        fun infoCap(code: String, label: String, value: Int): Boolean {
            this.infoCap(s, code, label, value)
            return value > 0
        }

        // ---- 数据层 ----
        // 设备支持手动读取的数据类型，读取失败时为空表
        val mtypes = runCatching { vpSp().supportReadDeviceManual }.getOrNull().orEmpty()
        // Data entries merge package over legacy through statusOf; the onDevice flag becomes the
        // entry's measured field.
        dataCap(
            "heartDetect", Metric.HEART_RATE, "心率", true,
            "设备端自动测量 + App 读历史",
            statusOf(f.heartDetect, op1?.heartRateDetect),
        )
        dataCap(
            "spo2H", Metric.SPO2, "血氧", true,
            "设备端自动测量 + App 读历史",
            statusOf(f.spo2H, op1?.spo2H),
        )
        dataCap(
            "hrvFunction", Metric.HRV, "HRV", false,
            "厂商推算 · 设备端自动测量 + 读历史",
            statusOf(f.hrvFunction, op2?.hrvFunction),
        )
        dataCap(
            "temperatureFunction", Metric.TEMPERATURE, "体温", true,
            "设备端自动测量 + App 读历史",
            statusOf(f.temperatureFunction, op3?.temperatureFunction),
        )
        // 血压/血糖为厂商推算值
        dataCap(
            "bp", Metric.BLOOD_PRESSURE_SYS, "血压", false,
            "厂商推算（非医疗器械结论需标注）",
            statusOf(f.bp, op1?.bloodPressure),
        )
        dataCap(
            "bloodGlucose", Metric.BLOOD_SUGAR, "血糖趋势", false,
            "厂商推算 · 不用于确诊或逆转认定",
            statusOf(f.bloodGlucose, op3?.bloodGlucose),
        )
        // 疲劳度：任一来源表明支持即视为支持
        var fatigueSt = statusOf(f.fatigue, op1?.fatigue)
        // Fatigue becomes SUPPORT when its bits, any fatigueSupported source or the name rule says
        // so.
        if (isOn(fatigueSt) || fatigueSupported() || v80Declared(Metric.FATIGUE)) {
            fatigueSt = EFunctionStatus.SUPPORT
        }
        dataCap(
            "fatigue", Metric.FATIGUE, "疲劳度", false,
            "厂商推算 · 随自动测量",
            fatigueSt,
        )
        dataCap(
            "beathFunction", Metric.BREATH_RATE, "呼吸率", false,
            "厂商推算 · 随自动测量",
            statusOf(f.beathFunction, op2?.breathFunction),
        )
        dataCap(
            "ecg", Metric.ECG, "心电", true,
            "用户触发单次采集（含多导联）",
            statusOf(f.ecg, op2?.ecgFunction),
        )
        dataCap(
            "stress", Metric.PRESSURE, "压力", false,
            "厂商推算 · 随自动测量",
            statusOf(f.stress, op3?.stressFunction),
        )
        // 梅脱：任一通道表明支持即视为支持
        val metV = if (isOn(f.met) || sdkSupports { vpSp().isSupportMet() } || sdkSupports { vpSp().isSupportMetAppDetect() } ||
            manualSupports(mtypes, DeviceManualDataType.MET) || v80Declared(Metric.MET)
        ) EFunctionStatus.SUPPORT else f.met
        // MET uses only the legacy bit, upgraded by any SDK flag, manual type or the name rule.
        dataCap(
            "met", Metric.MET, "梅脱", false,
            "厂商推算 · 单次测量 / 设备端记录",
            metV,
        )
        // 身体成分：任一来源表明支持即视为支持
        val bodySt = statusOf(f.bodyComponent, op4?.bodyComponent)
        // Body composition is upgraded by the SDK flag or the name rule; manual types are not
        // consulted.
        val bodyV = if (isOn(bodySt) || sdkSupports { vpSp().isSupportBodyComponent() } || v80Declared(
                Metric.BODY_COMPOSITION,
            )
        ) EFunctionStatus.SUPPORT else bodySt
        dataCap(
            "bodyComponent", Metric.BODY_COMPOSITION, "身体成分", false,
            "厂商推算 · 单次测量（依赖 ECG 姿态，主值=体脂率 %）",
            bodyV,
        )
        // 血液成分：任一来源表明支持即视为支持
        val bloodSt = statusOf(f.bloodComponent, op4?.bloodComponent)
        // Blood composition is upgraded by the SDK flag, a manual type or the name rule.
        val bloodV = if (isOn(bloodSt) || sdkSupports { vpSp().isSupportBloodComponent() } || manualSupports(
                mtypes,
                DeviceManualDataType.BLOOD_COMPOSITION,
            ) || v80Declared(Metric.BLOOD_COMPONENT)
        ) EFunctionStatus.SUPPORT else bloodSt
        dataCap(
            "bloodComponent", Metric.BLOOD_COMPONENT, "血液成分", false,
            "厂商推算 · 单次测量（主值=尿酸 μmol/L，支持校准）",
            bloodV,
        )
        // 皮肤电活动：任一来源表明支持即视为支持
        val gsrSt = statusOf(f.gsr, op5?.gsr)
        // GSR is also upgraded by a SKIN_CONDUCTANCE manual type.
        val gsrV = if (isOn(gsrSt) || sdkSupports { vpSp().isSupportGSR() } || manualSupports(
                mtypes,
                DeviceManualDataType.SKIN_CONDUCTANCE,
            ) || v80Declared(Metric.GSR)
        ) EFunctionStatus.SUPPORT else gsrSt
        dataCap(
            "GSR", Metric.GSR, "皮肤电活动", false,
            "厂商推算 · 单次测量（交感神经活跃度指数 1–99）",
            gsrV,
        )
        // 睡眠与计步为基础能力，固定为 SUPPORT
        dataCap(
            "sleepSummary", Metric.SLEEP_SUMMARY, "睡眠（睡眠分期）", false,
            "厂商推算 · 设备端多日存储 + 历史同步，无实时分期",
            EFunctionStatus.SUPPORT,
        )
        // Sleep and steps are always listed as supported.
        dataCap(
            CODE_STEPS, Metric.STEPS, "计步", true,
            "30 分钟运动汇总 / 当日累计",
            EFunctionStatus.SUPPORT,
        )
        log(
            "能力证据：device=" + currentDeviceName + " met=" + isOn(metV) + " body=" + isOn(bodyV) + " blood=" + isOn(
                bloodV,
            ) + " gsr=" + isOn(gsrV) + " fatigue=" + fatigueSt + " 睡眠=基础能力 计步=基础能力",
        )
        log(
            "梅脱通道：met_bit=" + f.met + " met_type=" + runCatching { vpSp().getMetType() }.getOrNull() + " fuction_met=" + runCatching {
                vpSp().isSupportMet()
            }.getOrNull() + " appDetect=" + runCatching { vpSp().isSupportMetAppDetect() }.getOrNull() + " manual=" + manualSupports(
                mtypes,
                DeviceManualDataType.MET,
            ),
        )

        // ---- 功能层 ----
        featureCap("precisionSleep", "精准睡眠（分期算法）", statusOf(f.precisionSleep, op2?.precisionSleepFunction))
        featureCap("angioAdjuster", "动态血压校准", statusOf(f.angioAdjuster, op1?.ambulatoryBPAdjustment))
        featureCap("alarm2", "闹钟（第二版）", statusOf(f.alarm2, op1?.alarm))
        featureCap("textAlarm", "文字闹钟", statusOf(f.textAlarm, op1?.textAlarm))
        featureCap("countDown", "倒计时", statusOf(f.countDown, op2?.countDown))
        featureCap("drink", "喝水提醒", statusOf(f.drink, op1?.drinking))
        featureCap("longseat", "久坐提醒", statusOf(f.longseat, op1?.sedentaryRemind))
        featureCap("heartWaring", "心率过高提醒", statusOf(f.heartWaring, op1?.heartRateWarning))
        featureCap("weChatSport", "微信运动", statusOf(f.weChatSport, op1?.weChatSport))
        featureCap("camera", "摇一摇拍照", statusOf(f.camera, op1?.camera))
        featureCap("spo2HAdjuster", "血氧校准", statusOf(f.spo2HAdjuster, op1?.spo2HAdjustment))
        featureCap("spo2HBreathBreak", "呼吸暂停检测", statusOf(f.spo2HBreathBreak, op1?.spo2HBreathBreak))
        featureCap("spo2HValueZero", "血氧零值处理", statusOf(f.spo2HValueZero, op1?.spo2HValueZero))
        featureCap("spo2hShow", "血氧展示", statusOf(f.spo2hShow, op1?.spo2hShow))
        featureCap("women", "女性健康", statusOf(f.women, op1?.women))
        featureCap("newCalcSport", "新卡路里/计步算法", statusOf(f.newCalcSport, op1?.newCalcSport))
        featureCap("screenLight", "屏幕亮度", statusOf(f.screenLight, op1?.screenLight))
        featureCap("screenLightTime", "亮屏时长", statusOf(f.screenLightTime, op2?.screenLightTime))
        featureCap("screenStyleFunction", "屏幕样式", statusOf(f.screenStyleFunction, op3?.screenStyleFunction))
        featureCap("sportModel", "运动模式", statusOf(f.sportModel, op2?.sportModelFunction))
        featureCap("multSportModel", "多运动模式", statusOf(f.multSportModel, op2?.multSportMode))
        featureCap("nightTurnSetting", "夜间转腕亮屏", statusOf(f.nightTurnSetting, op1?.nightTurnSetting))
        featureCap("hidFuction", "HID（拍照/音乐控制）", statusOf(f.hidFuction, op2?.hidFunction))
        featureCap("lowPower", "低功耗模式", statusOf(f.lowPower, op2?.lowPower))
        featureCap("weatherFunction", "天气", statusOf(f.weatherFunction, op2?.weatherFunction))
        featureCap("findDeviceByPhone", "手机查找设备", statusOf(f.findDeviceByPhone, op3?.findDeviceByPhoneFunction))
        // Find-phone uses the custom setting directly and is not listed while that is null.
        featureCap("findPhoneByDevice", "设备查找手机", lastCustomSetting?.findPhoneUi)
        featureCap("agps", "AGPS 定位", statusOf(f.agps, op3?.agpsFunction))
        featureCap("bloodGlucoseAdjusting", "血糖校准", statusOf(f.bloodGlucoseAdjusting, op3?.bloodGlucoseAdjusting))
        featureCap("bloodGlucoseMultipleAdjusting", "血糖多次校准", statusOf(f.bloodGlucoseMultipleAdjusting, op3?.bloodGlucoseMultipleAdjusting))
        featureCap("bloodGlucoseRiskAssessment", "血糖风险评估", statusOf(f.bloodGlucoseRiskAssessment, op3?.bloodGlucoseRiskAssessment))
        featureCap("bloodComponentSingleCalibration", "血液成分单点校准", statusOf(f.bloodComponentSingleCalibration, op4?.bloodComponentSingleCalibration))
        featureCap("hrvAppDetectFunction", "App 端 HRV 检测", statusOf(f.hrvAppDetectFunction, op2?.hrvAppDetectFunction))
        // Legacy-only bits pass through without a package override; a null one is not listed.
        featureCap("allDayHrvFunc", "全天 HRV", f.allDayHrvFunc)
        featureCap("resetData", "恢复出厂（重置数据）", f.resetData)
        featureCap("contactFunction", "联系人", statusOf(f.contactFunction, op3?.contactFunction))
        featureCap("worldClock", "世界时钟", statusOf(f.worldClock, op4?.worldClock))
        featureCap("autoMeasure", "自动测量", statusOf(f.autoMeasure, op4?.autoMeasure))
        featureCap("daSport", "运动（DA）", statusOf(f.daSport, op4?.daSport))
        featureCap("temperatureAlarm", "体温报警", statusOf(f.temperatureAlarm, op4?.temperatureAlarm))
        featureCap("healthRemind", "健康提醒", statusOf(f.healthRemind, op1?.healthRemind))
        featureCap("wallet", "钱包", statusOf(f.wallet, op4?.wallet))
        featureCap("postcard", "明信片", statusOf(f.postcard, op4?.postcard))
        featureCap("gameSetting", "游戏设置", statusOf(f.gameSetting, op4?.gameSetting))
        featureCap("aiQA", "AI 问答", statusOf(f.aiQA, op4?.aiQA))
        featureCap("aiDial", "AI 表盘", statusOf(f.aiDial, op4?.aiDial))
        featureCap("distanceCalorieGoal", "距离/卡路里目标", statusOf(f.distanceCalorieGoal, op4?.distanceCalorieGoal))
        featureCap("videoDial", "视频表盘", statusOf(f.videoDial, op4?.videoDial))
        featureCap("photoAlbum", "相册", statusOf(f.photoAlbum, op4?.photoAlbum))
        featureCap("textImagePush", "图文推送", statusOf(f.textImagePush, op5?.textImagePush))
        featureCap("server4g", "4G 通信", f.server4g)
        featureCap("safetyProtection", "安全防护", statusOf(f.safetyProtection, op5?.safetyProtection))
        // 微体检：任一来源表明支持即视为支持
        val miniSt = statusOf(f.miniCheckup, op4?.miniCheckup)
        // The mini check-up is upgraded by the SDK flag.
        featureCap(
            "miniCheckup", "微体检",
            if (isOn(miniSt) || sdkSupports { vpSp().isSupportMiniCheckup() }) EFunctionStatus.SUPPORT else miniSt,
        )
        featureCap("healthAssessment", "健康评估", f.healthAssessment)
        featureCap("bloodGlucoseHealthAssessment", "血糖健康评估", f.bloodGlucoseHealthAssessment)
        featureCap("bloodComponentHealthAssessment", "血液成分健康评估", f.bloodComponentHealthAssessment)
        featureCap("bodyComponentHealthAssessment", "身体成分健康评估", f.bodyComponentHealthAssessment)

        featureCap("barometer", "气压计", statusOf(f.barometer, op5?.barometer))
        featureCap("touchICType", "触控 IC", statusOf(f.touchICType, op5?.touchICType))
        featureCap("newProductionTestProtocolTag", "新产测协议", statusOf(f.newProductionTestProtocolTag, op5?.newProductionTestProtocolTag))
        featureCap("pttControl", "PTT 对讲控制", statusOf(f.pttControl, op5?.pttControl))
        // SDK 读取失败时按不支持处理
        val ecgProperty = runCatching { vpSp().isSupportEcgMultiLead() }.getOrDefault(false)
        // Multi-lead ECG and PTT come only from SDK flags.
        featureCap(
            "ecgMultiLead", "多导联心电",
            if (ecgProperty) EFunctionStatus.SUPPORT else EFunctionStatus.UNSUPPORT,
        )
        val pttFunction = runCatching { vpSp().isSupportPttControl() }.getOrDefault(false)
        featureCap(
            "pttFunction", "PTT（脉搏传导时间）",
            if (pttFunction) EFunctionStatus.SUPPORT else EFunctionStatus.UNSUPPORT,
        )
        featureCap("sportStatus", "运动状态", statusOf(f.sportStatus, op5?.sportStatus))
        featureCap("remindEvent", "提醒事件", statusOf(f.remindEvent, op5?.remindEvent))
        featureCap("emotion", "情绪", statusOf(f.emotion, op5?.emotion))
        featureCap("healthLight", "健康灯", statusOf(f.healthLight, op5?.healthLight))

        // ---- 信息项（数值，非三态） ----
        infoCap("cpuType", "CPU 方案", chooseInt(f.cpuType, op3?.cpuType))
        // Info entries pick the package value when non-zero and are always marked supported.
        infoCap("originProtcolVersion", "原始协议版本", chooseInt(f.originProtcolVersion, op2?.originProtocolVersion))
        infoCap("bigDataTranType", "大块传输类型", chooseInt(f.bigDataTranType, op3?.bigDataTranType))
        infoCap("wathcDay", "设备存储数据天数", chooseInt(f.wathcDay, op2?.watchDataDayNumber))
        infoCap("sportmodelday", "运动模式保存天数", chooseInt(f.sportmodelday, op2?.sportModelDay))
        infoCap("watchUiServerCount", "表盘市场个数", chooseInt(f.watchUiServerCount, op3?.watchUiServerCount))
        infoCap("watchUiCoustomCount", "自定义表盘个数", chooseInt(f.watchUiCoustomCount, op3?.watchUiCustomCount))
        infoCap("temptureType", "体温方案类型", chooseInt(f.temptureType, op3?.temperatureType))
        infoCap("ecgType", "心电方案类型", chooseInt(f.ecgType, op2?.ecgType))
        infoCap("stressType", "压力方案类型", chooseInt(f.stressType, op3?.stressType))
        // The MET type has no package counterpart.
        infoCap("metType", "梅脱方案类型", f.metType)
        infoCap("spo2hType", "血氧方案类型", chooseInt(f.spo2hType, op1?.spo2hType))
        infoCap("hrvType", "HRV 方案类型", chooseInt(f.hrvType, op2?.hrvType))
        infoCap("sportModelType", "运动模式类型", chooseInt(f.sportModelType, op2?.multSportModeType))
        infoCap("skinType", "皮肤/佩戴方案类型", chooseInt(f.skinType, op1?.skinType))
        infoCap("screenstyle", "屏幕样式选择", chooseInt(f.screenstyle, op2?.screenStyle))
        infoCap("weatherStyle", "天气功能类型", chooseInt(f.weatherStyle, op2?.weatherStyle))
        infoCap("musicStyle", "音乐功能类型", chooseInt(f.musicStyle, op3?.musicStyle))
        infoCap("contactMsgLength", "信息推送第一部分长度", chooseInt(f.contactMsgLength, op2?.contactMsgLength))
        infoCap("allMsgLength", "信息推送总长度", chooseInt(f.allMsgLength, op2?.allMsgLength))
        infoCap("contactType", "联系人类型", chooseInt(f.contactType, op3?.contactType))
        infoCap("sleepTag", "睡眠标志", chooseInt(f.sleepTag, op2?.sleepTag))

        // List order is the order of the calls above.
        return s
    }

    // SDK 写指令回执

    // 最近连接的设备 MAC + 最近一次读到的设备参数（单位等）

    // 包 SDK 布尔接口：异常按不支持处理。
    private fun sdkSupports(block: () -> Boolean): Boolean = runCatching { block() }.getOrDefault(false)

    private fun manualSupports(list: List<DeviceManualDataType>, type: DeviceManualDataType): Boolean = type in list

    // 数据面颗粒（DATA）。
    private fun dataCap(
        list: ArrayList<CapabilitySpec>, key: String, group: Metric, label: String,
        supported: Boolean, value: String, auto: EFunctionStatus,
    ) = list.add(
        CapabilitySpec(
            metric = group, measured = supported, sampling = value,
            supported = capabilityOn(auto),
            code = key, name = label, category = CapabilityCategory.DATA,
            statusLabel = capabilityStateOf(auto),
        ),
    )

    // 功能面颗粒（FEATURE）：只给状态。
    private fun featureCap(
        list: ArrayList<CapabilitySpec>, key: String, label: String, auto: EFunctionStatus,
    ) = list.add(
        CapabilitySpec(
            supported = capabilityOn(auto),
            code = key, name = label, category = CapabilityCategory.FEATURE,
            statusLabel = capabilityStateOf(auto),
        ),
    )

    // 设备信息颗粒（INFO）：以"值 N"展示。
    private fun infoCap(list: ArrayList<CapabilitySpec>, key: String, label: String, value: Int) = list.add(
        CapabilitySpec(
            supported = true,
            code = key, name = label, category = CapabilityCategory.INFO,
            statusLabel = "值 $value",
        ),
    )

    override fun readMultiBgCalibration() {
        val mac = currentMac ?: return
        // Settled by ReadMultiBgCalibrationListener, which gets the MAC captured now.
        serialQueue.enqueue("readMultiBgCalibration") { done ->
            VPOperateManager.getInstance().readMultipleCalibrationBGValue(
                writeResponse,
                ReadMultiBgCalibrationListener(this, mac, done),
            )
        }
    }

    override fun setMultiBgCalibration(config: BgMultiCalibration) {
        val mac = currentMac ?: return
        // Meals are tagged 1, 2 and 3 for breakfast, lunch and dinner in toMealInfo.
        log("血糖多点校准下发 open=${config.open} 早餐=${config.breakfast.beforeMmol}/${config.breakfast.afterMmol} " +
            "午餐=${config.lunch.beforeMmol}/${config.lunch.afterMmol} 晚餐=${config.dinner.beforeMmol}/${config.dinner.afterMmol}")
        serialQueue.enqueue("setMultiBgCalibration") { done ->
            VPOperateManager.getInstance().settingMultipleCalibrationBGValue(
                config.open,
                config.breakfast.toMealInfo(1), config.lunch.toMealInfo(2), config.dinner.toMealInfo(3),
                writeResponse,
                SetMultiBgCalibrationListener(this, mac, done),
            )
        }
    }

    // 血糖多点校准读回：统一换算为 mmol/L，时间限制在 0..1439 分钟。
    internal fun toBgMealPoint(info: MealInfo?): BgMealPoint {
        // Null meal info becomes an all-zero point.
        if (info == null) return BgMealPoint(0f, 0f, 0, 0)

        // mg/dL readings convert through MealInfo.mgdL2mmolL; mmol/L readings pass through.
        val before = if (info.isUnitMmolL) info.bgBeforeMeal else MealInfo.mgdL2mmolL(info.bgBeforeMeal_mgDL)
        val after = if (info.isUnitMmolL) info.bgAfterMeal else MealInfo.mgdL2mmolL(info.bgAfterMeal_mgDL)

        return BgMealPoint(before, after,
            info.beforeMealTime.coerceIn(0, 1439), info.afterMealTime.coerceIn(0, 1439))
    }

    /**
     * Minutes are clamped to 0..1439, so 1500 becomes 1439.
     */
    private fun BgMealPoint.toMealInfo(kind: Int): MealInfo {
        // MealInfo(index, bgBeforeMeal, bgAfterMeal, beforeMealTime, afterMealTime)；kind 1/2/3 = 早/中/晚餐。
        return MealInfo(kind, beforeMmol, afterMmol, beforeMinuteOfDay.coerceIn(0, 1439), afterMinuteOfDay.coerceIn(0, 1439))
    }

    // 血糖 mmol/L：设备单位为 mg/dL 时换算，拿不到单位按 mmol。
    internal fun bloodGlucoseMmol(v: Float): Double =
        if (lastCustomSetting?.bloodGlucoseUnit == EBloodGlucoseUnit.mg_dl) MetricSanity.glucoseMgdlToMmol(v.toDouble())
        else v.toDouble()

    // 尿酸 μmol/L：设备单位为 mg/dL 时换算；落在 (1200, 12000] 的值按十倍编码处理。
    internal fun uricAcidUmol(v: Float): Double {
        // Example: 3500 µmol/L falls in the tenfold band and becomes 350; values of 1200 or less,
        // or above 12000, pass through. Any mg/dL conversion happens before the band check.
        val d0 = v.toDouble()

        val d = if (lastCustomSetting?.uricAcidUnit == EUricAcidUnit.mg_dl) MetricSanity.uricAcidMgdlToUmol(d0) else d0

        return if (d > 1200.0 && d <= 12000.0) d / 10.0 else d
    }

    /**
     * Example: bodyFatRate 235 is above 48 and within 480, so it becomes 23.5; 23.5 is left alone.
     */
    internal fun bodyComponentExtra(component: Any?): String {
        val raw = vendorExtraMap(component)
        // 各键超过阈值且不超过阈值十倍时按十倍编码 ÷10：
        val tenX = mapOf(
            "BMI" to 70.0, "bodyFatRate" to 48.0, "fatRate" to 100.0, "FFM" to 132.0,
            "muscleRate" to 90.0, "muscleMass" to 100.0, "subcutaneousFat" to 50.0,
            "bodyWater" to 80.0, "waterContent" to 217.0, "skeletalMuscleRate" to 70.0,
            "boneMass" to 8.0, "proteinProportion" to 30.0, "proteinMass" to 71.0,
            "basalMetabolicRate" to 3000.0,
        )
        for ((k, threshold) in tenX) {
            val v = (raw[k] as? Number)?.toDouble() ?: continue
            if (v > threshold && v <= threshold * 10.0) raw[k] = v / 10.0
        }

        return gson.toJson(raw)
    }

    // 血脂 extra：
    // 1) 大写键归一为小驼峰键；
    // 2) 非 mg/dL 下 TCHO/TAG/HDL/LDL 落在 (100, 10000] 的值 ÷100；
    // 3) mg/dL 换算到 mmol/L。
    internal fun bloodComponentExtra(component: Any?): String {
        // Units from the custom settings are added as extra fields, or unknown when missing.
        val raw = vendorExtraMap(component, mapOf("uricAcidUnit" to (lastCustomSetting?.uricAcidUnit?.name ?: "unknown"), "bloodFatUnit" to (lastCustomSetting?.bloodFatUnit?.name ?: "unknown")))
        // Example: TCHO 520 with no tCHO becomes tCHO 520 and TCHO is removed; an existing
        // lower-case key wins.
        for ((src, dst) in listOf("TCHO" to "tCHO", "TAG" to "tAG", "HDL" to "hDL", "LDL" to "lDL", "URICACID" to "uricAcid")) {
            val v = (raw[src] as? Number) ?: continue
            if (raw[dst] == null) raw[dst] = v
            if (src != dst) raw.remove(src)
        }

        val u = lastCustomSetting?.bloodFatUnit
        if (u != EBloodFatUnit.mg_dl) {  // mg/dL 单位下不做 ÷100
            for (k in listOf("tCHO", "tAG", "hDL", "lDL")) {
                val v = (raw[k] as? Number)?.toDouble() ?: continue
                // Example: tCHO 520 under a non-mg/dL unit becomes 5.2.
                if (v > 100.0 && v <= 10000.0) raw[k] = v / 100.0
            }
        }

        // mg/dL values skip the division, are converted to mmol/L instead, and the unit is
        // relabelled.
        if (u == EBloodFatUnit.mg_dl) {  // mg/dL → mmol/L
            for (k in listOf("tCHO", "hDL", "lDL")) {
                (raw[k] as? Number)?.let { raw[k] = MetricSanity.cholesterolMgdlToMmol(it.toDouble()) }
            }

            (raw["tAG"] as? Number)?.let { raw["tAG"] = MetricSanity.triglycerideMgdlToMmol(it.toDouble()) }
            raw["bloodFatUnit"] = "mmol_L"
        }

        return gson.toJson(raw)
    }

    /**
     * Reflects over public no-argument getters and keeps number, string and boolean results under
     * camel-cased keys; the extra entries go in first and a getter with the same key overwrites
     * them.
     */
    private fun vendorExtraMap(vendor: Any?, extra: Map<String, Any> = emptyMap()): LinkedHashMap<String, Any> {
        val out = LinkedHashMap<String, Any>(extra)
        if (vendor == null) return out

        vendor.javaClass.methods
            .filter { it.parameterCount == 0 && it.name.startsWith("get") && it.name != "getClass" }
            .forEach { method ->
                val value = runCatching { method.invoke(vendor) }.getOrNull()
                // Nulls, nested objects and lists are skipped, as are getters that throw; boolean
                // getters named is... are not picked up.
                if (value == null || value !is Number && value !is String && value !is Boolean) return@forEach
                val key = method.name.removePrefix("get").let { name ->
                    when {
                        // Two leading capitals keep acronyms intact, so getBMI gives BMI while
                        // getBodyFatRate gives bodyFatRate.
                        name.length > 1 && name[0].isUpperCase() && name[1].isUpperCase() -> name
                        name.isNotEmpty() -> name[0].lowercase(Locale.ROOT) + name.substring(1)
                        else -> name
                    }
                }

                out[key] = value
            }

        return out
    }

    /**
     * Gives null for an empty map, so no empty object is stored.
     */
    internal fun vendorExtraJson(vendor: Any?, extra: Map<String, Any> = emptyMap()): String? =
        vendorExtraMap(vendor, extra).takeIf { it.isNotEmpty() }?.let { gson.toJson(it) }

    // 睡眠记录转换：结束不晚于入睡或总时长越界的记录丢弃；
    // storageDate 可解析时作为归属日期，否则取醒来时刻所在日，再不行取今天。
    internal fun SleepData.toNight(storageDate: String? = null): SleepNight? {
        // Missing sleep or wake times fall back to now; with both missing the end equals the start
        // and the record is dropped.
        val start = sleepDown?.let { Instant.ofEpochSecond(it.timestampSeconds) } ?: Instant.now()
        val end = sleepUp?.let { Instant.ofEpochSecond(it.timestampSeconds) } ?: Instant.now()
        if (end <= start) {
            log("睡眠记录丢弃：结束 $end 不晚于入睡 $start（设备时间异常）")
            return null
        }

        // The total must be 1..1440 minutes.
        val total = allSleepTime.takeIf { it > 0 && it <= 24 * 60 } ?: return run {
            log("睡眠记录丢弃：总时长 ${allSleepTime} 分钟越界")
            null
        }
        // Slashes in the storage date become dashes before ISO parsing.
        val date = storageDate?.let { runCatching { LocalDate.parse(it.trim().replace('/', '-')) }.getOrNull() }
            ?: runCatching { LocalDateTime.ofInstant(end, ZoneId.systemDefault()).toLocalDate() }.getOrNull()
            ?: LocalDate.now()
        // Deep and light minutes outside 0..total become null; REM and awake minutes are never
        // filled.
        val deepSleep = deepSleepTime.takeIf { it in 0..total }
        val lightSleep = lowSleepTime.takeIf { it in 0..total }
        val qualityScore = sleepQulity.takeIf { it > 0 }

        val awakeningCount = wakeCount.takeIf { it > 0 }
        val segments = decodeSleepLine(sleepLine, start)

        return SleepNight(
            date = date, sleepStart = start, sleepEnd = end,
            totalMinutes = total, deepMinutes = deepSleep, lightMinutes = lightSleep,
            remMinutes = null, awakeMinutes = null,
            quality = qualityScore, wakeCount = awakeningCount, segments = segments,
        )
    }

    /**
     * Profile sent to the device; sex, height, weight and age come from preferences or
     * setUserProfile, stepGoal from setStepGoal.
     */
    data class PersonInfo(
        val sex: ESex,
        val height: Int,
        val weight: Int,
        val age: Int,
        val stepGoal: Int,
    )

    /**
     * Decodes a Evmero sleep line, one digit per interval, into sleep segments.
     * Lines containing 3 or 4 are one-minute samples: 0=awake, 1=light, 2=REM, 3/4=deep.
     * Other lines are five-minute samples: 0=light, 1=awake, 2=deep.
     * Any digit outside 0..4 rejects the whole line.
     */
    private fun decodeSleepLine(line: String?, start: Instant): List<SleepSegment> {
        /**
         * Example: 0120 has no 3 or 4, so it is read as five-minute samples: light, awake, deep,
         * light at 0, 5, 10 and 15 minutes.
         */
        val s = line?.takeIf { it.isNotBlank() } ?: return emptyList()
        if (s.any { it !in '0'..'4' }) return emptyList()
        val dense = s.any { it == '3' || it == '4' }
        val stepSec = if (dense) 60L else 300L
        return s.mapIndexedNotNull { i, ch ->
            val state = (if (dense) when (ch) {
                '0' -> 2   // awake
                '1' -> 1   // light
                '2' -> 3   // REM
                '3', '4' -> 0   // deep
                else -> null
            } else when (ch) {
                '0' -> 1   // light
                '1' -> 2   // awake
                '2' -> 0   // deep
                else -> null
            }) ?: return@mapIndexedNotNull null
            // State codes are deep 0, light 1, awake 2, REM 3; the length field is 1 or 5 minutes.
            SleepSegment(
                start.plusSeconds(i * stepSec),
                if (dense) 1 else 5,
                state,
            )
        }
    }

    // --- helpers ---

    /** Vendor date/time -> Instant in the system default zone; without a full date in [time], the date string or today is used. */
    internal fun deviceInstant(date: String?, time: TimeData?): Instant {
        // Time fields clamp into range; a full positive year, month and day is used directly, else
        // the first 10 characters of date are parsed, else today.
        val y = time?.year ?: 0
        val mo = time?.month ?: 0
        val d = time?.day ?: 0
        val h = (time?.hour ?: 0).coerceIn(0, 23)
        val mi = (time?.minute ?: 0).coerceIn(0, 59)
        val s = (time?.second ?: 0).coerceIn(0, 59)
        if (y > 0 && mo > 0 && d > 0) {
            return java.time.LocalDateTime.of(y, mo, d, h, mi, s)
                .atZone(java.time.ZoneId.systemDefault()).toInstant()
        }
        val parsed = date?.let { runCatching { java.time.LocalDate.parse(it.take(10)) }.getOrNull() }
        return (parsed ?: java.time.LocalDate.now())
            .atTime(h, mi, s).atZone(java.time.ZoneId.systemDefault()).toInstant()
    }

    /**
     * Per-minute arrays from one record: index i lands i minutes after the record time and values
     * of 0 or below are dropped. Breath rate is marked vendor-derived; heart rate and SpO2 are
     * not.
     */
    internal fun toSamples(source: OriginData3, metric: Metric): List<Sample> {
        val ts = deviceInstant(source.date, source.getmTime())
        return when (metric) {
            Metric.HEART_RATE ->
                source.ppgs?.toList()?.mapIndexedNotNull { i, value ->
                    if (value <= 0) null
                    else Sample(Metric.HEART_RATE, value.toDouble(), ts.plusSeconds(i * 60L), SampleOrigin.SCHEDULED, false)
                } ?: emptyList()
            Metric.SPO2 ->
                source.oxygens?.toList()?.mapIndexedNotNull { i, value ->
                    if (value <= 0) null
                    else Sample(Metric.SPO2, value.toDouble(), ts.plusSeconds(i * 60L), SampleOrigin.SCHEDULED, false)
                } ?: emptyList()
            Metric.BREATH_RATE ->
                source.resRates?.toList()?.mapIndexedNotNull { i, value ->
                    if (value <= 0) null
                    else Sample(Metric.BREATH_RATE, value.toDouble(), ts.plusSeconds(i * 60L), SampleOrigin.SCHEDULED, true)
                } ?: emptyList()
            // Example: 500 steps in the record give 100 spm and 3.8.
            Metric.MET -> {
                val mets = metFromCadence(source.stepValue)
                if (source.stepValue <= 0) emptyList()
                else listOf(
                    Sample(
                        Metric.MET, mets, ts, SampleOrigin.SCHEDULED, true,
                        extraJson = gson.toJson(mapOf(
                            "method" to "cadence", "steps" to source.stepValue, "spm" to (source.stepValue / 5.0),
                            "sportValue" to source.sportValue
                        )),
                    )
                )
            }
            // Either blood-pressure metric returns both samples.
            Metric.BLOOD_PRESSURE_SYS, Metric.BLOOD_PRESSURE_DIA -> {
                if (!validBpPair(source.highValue, source.lowValue)) emptyList() else listOf(
                    Sample(Metric.BLOOD_PRESSURE_SYS, source.highValue.toDouble(), ts, SampleOrigin.SCHEDULED, true),
                    Sample(Metric.BLOOD_PRESSURE_DIA, source.lowValue.toDouble(), ts, SampleOrigin.SCHEDULED, true),
                )
            }
            Metric.TEMPERATURE -> {
                if (source.temperature <= 0.0) emptyList()
                else listOf(
                    Sample(
                        Metric.TEMPERATURE,
                        temperatureCelsius(source.temperature),
                        ts,
                        SampleOrigin.SCHEDULED,
                        false,
                    )
                )
            }
            Metric.BLOOD_SUGAR -> {
                if (source.bloodGlucose <= 0f) emptyList()
                else listOf(
                    Sample(
                        Metric.BLOOD_SUGAR, bloodGlucoseMmol(source.bloodGlucose), ts,
                        SampleOrigin.SCHEDULED, true,
                    )
                )
            }
            else -> emptyList()
        }
    }

    internal fun toSamples(source: OriginHalfHourData, metric: Metric): List<Sample> {
        return when (metric) {
            Metric.HEART_RATE ->
                source.halfHourRateDatas?.mapNotNull { r ->
                    if (r.rateValue <= 0) null
                    else Sample(Metric.HEART_RATE, r.rateValue.toDouble(), deviceInstant(r.date, r.time),
                        SampleOrigin.SCHEDULED, false)
                } ?: emptyList()
            // Step slots outside 1..12000 are dropped.
            Metric.STEPS ->
                source.halfHourSportDatas?.mapNotNull { r ->
                    if (r.stepValue !in 1..12000) null
                    else Sample(Metric.STEPS, r.stepValue.toDouble(), deviceInstant(r.date, r.time),
                        SampleOrigin.SCHEDULED, false)
                } ?: emptyList()
            Metric.BLOOD_PRESSURE_SYS, Metric.BLOOD_PRESSURE_DIA ->
                source.halfHourBps?.flatMap { b ->
                    if (!validBpPair(b.highValue, b.lowValue)) emptyList() else {
                        val ts = deviceInstant(b.date, b.time)
                        listOf(
                            Sample(Metric.BLOOD_PRESSURE_SYS, b.highValue.toDouble(), ts, SampleOrigin.SCHEDULED, true),
                            Sample(Metric.BLOOD_PRESSURE_DIA, b.lowValue.toDouble(), ts, SampleOrigin.SCHEDULED, true),
                        )
                    }
                } ?: emptyList()
            else -> emptyList()
        }
    }

    /**
     * Example: 120/80 passes; 82/80 fails the gap of at least 5; 310/90 fails the range.
     */
    internal fun validBpPair(sys: Int, dia: Int): Boolean =
        sys in 40..300 && dia in 20..200 && sys - dia >= 5

    /**
     * Chosen by magnitude: 80..120 as Fahrenheit, 800..1200 as tenths of Fahrenheit, other values
     * above 60 as tenths of Celsius, the rest as Celsius. Example: 365 gives 36.5 and 986 gives
     * 37.0.
     */
    internal fun temperatureCelsius(raw: Double): Double = when {
        raw in 80.0..120.0 -> (raw - 32.0) * 5.0 / 9.0
        raw in 800.0..1200.0 -> (raw / 10.0 - 32.0) * 5.0 / 9.0
        raw > 60.0 -> raw / 10.0
        else -> raw
    }

    internal fun isUnsupportedModel(name: String): Boolean {
        // A case-insensitive substring match; blank names pass.
        val normalized = name.uppercase(Locale.ROOT)
        if (normalized.isBlank()) return false
        return listOf("TK20", "BH3", "BAND", "BRACELET").any { it in normalized }
    }

    /**
     * Returns null for any input, so scanned devices carry no model.
     */
    internal fun parseModel(scanRecord: ByteArray?): String? = null

    /**
     * Example: 45 gives 4.5; 3 gives 0.3, outside 0.5..25, so 3.0 is returned.
     */
    internal fun metFromManualRecord(raw: Int): Double =
        (raw / 10.0).takeIf { it in 0.5..25.0 } ?: raw.toDouble()

    override val supportsNotifySettings: Boolean
        get() = true

    /**
     * No-op; capabilities are published by scheduleCapabilityPublish.
     */
    override fun readCapabilities() {}

}
/** 取绝对值最大的采样点的符号作为 QRS 方向；无数据或幅值过小时返回 null。 */
internal fun qrsDirection(mv: List<Float>): Int? {
    // Example: [0.2, -0.9, 0.5] peaks at -0.9 and gives -1; if every value is below 0.01 in size
    // the result is null.
    if (mv.isEmpty()) return null
    val peak = mv.maxByOrNull { abs(it) } ?: return null
    if (abs(peak) < 0.01f) return null
    return if (peak >= 0f) 1 else -1
}

/** 原始数据回读成功或失败都会走到这里，只收尾一次。 */
internal fun finishReadActivity(
    finished: Ref.BooleanRef,
    adapter: EvmeroAdapter,
    byDate: Map<LocalDate, List<ActivitySlot>>,
    todaySport: Ref.ObjectRef<SportData?>,
    done: (Boolean) -> Unit,
    success: Boolean,
) {
    // The flag is shared with ActivityOriginListener; finishActivity runs even on failure, then
    // done gets the success flag.
    if (finished.element) return
    finished.element = true
    adapter.finishActivity(byDate, todaySport.element)
    done(success)
}
