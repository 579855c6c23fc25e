// Stand-in for the Evmero ring SDK's entry point (com.evmero.protocol.VPOperateManager), written
// from the calls the app's EvmeroAdapter makes; not the vendor's code. There is no radio: a scan
// finds the ring stand-ins of com.evmero.ring.VirtualRing.nearby and every command goes to the
// connected one, whose answers come back on the main thread through the listeners given here.
package com.evmero.protocol

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evmero.protocol.listener.IHealthRemindListener
import com.evmero.protocol.listener.IMiniCheckupOptListener
import com.evmero.protocol.listener.base.IABleConnectStatusListener
import com.evmero.protocol.listener.base.IConnectResponse
import com.evmero.protocol.listener.base.INotifyResponse
import com.evmero.protocol.listener.data.*
import com.evmero.protocol.listener.oad.OnGetOadVersionListener
import com.evmero.protocol.model.datas.*
import com.evmero.protocol.model.enums.*
import com.evmero.protocol.model.settings.*
import com.evmero.protocol.multi_lead.data.EcgMultiLeadDetectResult
import com.evmero.protocol.multi_lead.data.EcgMultiLeadDetectState
import com.evmero.protocol.multi_lead.data.EcgMultiLeadPreInfo
import com.evmero.protocol.multi_lead.enums.ELeadFlag
import com.evmero.protocol.multi_lead.listener.IECGMultiLeadDetectListener
import com.evmero.protocol.shareprence.VpSpGetUtil
import com.evmero.protocol.shareprence.VpSpSaveUtil
import com.evmero.ring.VirtualRing
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.Constants
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import java.util.Calendar
import kotlin.math.sin

class VPOperateManager private constructor() {

    companion object {
        /** The application context given to [init]. */
        @JvmStatic lateinit var mContext: Context

        private val instance = VPOperateManager()

        @JvmStatic fun getInstance(): VPOperateManager = instance

        /**
         * Measurement frames in this stub come on a fixed 300 ms clock, not at the pace of a
         * ring's sensor. A five-step one-shot reading therefore ends 1.5 s after it starts, and a
         * twelve-step ECG ends after 3.6 s.
         */
        private const val STEP_MS = 300L
    }

    private val main = Handler(Looper.getMainLooper())
    private val client = BluetoothClient()
    private var autoConnect = true
    private var showConfirm = true

    private var ring: VirtualRing? = null
    private var scanResponse: SearchResponse? = null
    private var scanStop: Runnable? = null
    private val statusListeners = mutableMapOf<String, IABleConnectStatusListener>()

    private var findPhoneListener: IFindPhonelistener? = null
    private var pttModeListener: IPttDetectListener? = null
    private var sportReportListener: IDeviceSportReportListener? = null

    /** The measurement or stream in progress; starting another one ends it. */
    private var session: Session? = null

    private class Session(val kind: String) {
        @Volatile var cancelled = false
    }

    // ------------------------------------------------------------------ setup, scan, connect

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    fun setAutoConnectBTBySdk(auto: Boolean) { autoConnect = auto }

    fun setDeviceShowConfirm(show: Boolean) { showConfirm = show }

    /** The SDK's saved facts about the connected device. */
    val vpDeviceSP: VpSpGetUtil get() = VpSpGetUtil.getVpSpVariInstance(mContext)

    val isCurrentDeviceConnected: Boolean get() = ring?.connected == true

    /** Scans for [seconds]; every ring within reach is reported once, then the scan stops. */
    fun startScanDevice(seconds: Int, response: SearchResponse) {
        stopScanDevice()
        scanResponse = response
        main.post { if (scanResponse === response) response.onSearchStarted() }
        VirtualRing.nearby.forEachIndexed { i, r ->
            main.postDelayed({
                // A ring already linked to a phone does not advertise.
                if (scanResponse === response && !r.connected && r.poweredOn) {
                    response.onDeviceFounded(SearchResult(r.name, r.address, r.rssi, advertisement(r)))
                }
            }, 200L + 100L * i)
        }
        val stop = Runnable {
            if (scanResponse === response) {
                scanResponse = null
                scanStop = null
                response.onSearchStopped()
            }
        }
        scanStop = stop
        main.postDelayed(stop, seconds.coerceAtLeast(1) * 1000L)
    }

    fun stopScanDevice() {
        val r = scanResponse ?: return
        scanResponse = null
        scanStop?.let(main::removeCallbacks)
        scanStop = null
        main.post { r.onSearchCanceled() }
    }

    /**
     * A made-up advertisement holding one complete-local-name record (length, type 0x09, name
     * bytes) instead of what a ring broadcasts. A two-character ASCII name gives four bytes,
     * beginning 3 and 0x09.
     */
    private fun advertisement(r: VirtualRing): ByteArray {
        val n = r.name.toByteArray()
        return byteArrayOf((n.size + 1).toByte(), 0x09) + n
    }

    fun registerConnectStatusListener(mac: String, listener: IABleConnectStatusListener) {
        statusListeners[mac.uppercase()] = listener
    }

    private fun notifyStatus(mac: String, status: Int) {
        statusListeners[mac.uppercase()]?.onConnectStatusChanged(mac, status)
    }

    /** Links to the ring at [mac]: the connect result first, then the notify channel (state 0). */
    fun connectDevice(mac: String, name: String?, connectResponse: IConnectResponse, notifyResponse: INotifyResponse) {
        val target = VirtualRing.find(mac)
        main.postDelayed({
            if (target == null || !target.acceptConnection()) {
                connectResponse.connectState(-1, null, false)
                return@postDelayed
            }
            ring?.takeIf { it !== target }?.dropConnection()
            ring = target
            client.setLink(object : BluetoothClient.Link {
                override fun address() = target.address
                override fun write(data: ByteArray) = target.connected
            })
            connectResponse.connectState(0, null, false)
            notifyStatus(target.address, Constants.STATUS_CONNECTED)
            main.postDelayed({ if (target.connected) notifyResponse.notifyState(0) }, 100L)
        }, 250L)
    }

    /** Drops the link; the status listener hears DISCONNECTED. */
    fun disconnectWatch(w: BleWriteResponse?) {
        val r = ring
        endSession()
        if (r == null || !r.connected) {
            w?.onResponse(Constants.REQUEST_FAILED)
            return
        }
        r.dropConnection()
        client.setLink(null)
        w?.onResponse(Constants.REQUEST_SUCCESS)
        main.postDelayed({ notifyStatus(r.address, Constants.STATUS_DISCONNECTED) }, 100L)
    }

    /**
     * The handshake: the ring checks the password, then reports its version, its functions (saved
     * for VpSpGetUtil), its message channels and its personal settings.
     */
    fun confirmDevicePwd(
        w: BleWriteResponse?,
        pwdListener: IPwdDataListener,
        functionListener: IDeviceFuctionDataListener,
        socialListener: ISocialMsgDataListener,
        customListener: ICustomSettingDataListener,
        pwd: String?,
        is24Hour: Boolean,
    ) {
        val r = ring
        if (r == null || !r.connected) {
            w?.onResponse(Constants.REQUEST_FAILED)
            return
        }
        w?.onResponse(Constants.REQUEST_SUCCESS)
        main.postDelayed({
            if (!r.checkPassword(pwd)) {
                pwdListener.onPwdDataChange(r.pwdData().apply { setmStatus(EOprateStauts.OPRATE_FAIL) })
                pwdListener.onConnectionConfirmTimeout()
                return@postDelayed
            }
            r.custom.isIs24Hour = is24Hour
            val save = VpSpSaveUtil.getVpSpVariInstance(mContext)
            save.clear()
            val pwdData = r.pwdData()
            save.savePwdData(pwdData, r.name)
            val support = r.functionSupport()
            save.saveDeviceFunctionA7(support)
            pwdListener.onPwdDataChange(pwdData)
            functionListener.onDeviceFunctionPackage1Report(support.deviceFunctionPackage1)
            functionListener.onDeviceFunctionPackage2Report(support.deviceFunctionPackage2)
            functionListener.onDeviceFunctionPackage3Report(support.deviceFunctionPackage3)
            functionListener.onDeviceFunctionPackage4Report(support.deviceFunctionPackage4)
            functionListener.onDeviceFunctionPackage5Report(support.deviceFunctionPackage5)
            functionListener.onFunctionSupportDataChange(support)
            socialListener.onSocialMsgSupportDataChange(copySocial(r.social))
            customListener.OnSettingDataChange(r.custom)
        }, 200L)
    }

    // ------------------------------------------------------------------ link helpers

    /** The connected, authenticated ring; a command to no ring fails at once. */
    private fun linked(op: String): VirtualRing {
        val r = ring
        check(r != null && r.connected && r.authenticated) { "设备未连接（$op）" }
        return r
    }

    /** The connected ring, or null after answering the write with a failure. */
    private fun linkedOrRefuse(w: BleWriteResponse?): VirtualRing? {
        val r = ring
        if (r == null || !r.connected || !r.authenticated) {
            w?.onResponse(Constants.REQUEST_FAILED)
            return null
        }
        w?.onResponse(Constants.REQUEST_SUCCESS)
        return r
    }

    private fun later(block: () -> Unit) { main.postDelayed(block, 120L) }

    /** Runs [steps] measurement frames [STEP_MS] apart; [frame] gets 1..steps. */
    private fun measure(kind: String, steps: Int, frame: (Int) -> Unit) {
        endSession()
        val s = Session(kind)
        session = s
        fun post(i: Int) {
            main.postDelayed({
                if (s.cancelled || ring?.connected != true) return@postDelayed
                frame(i)
                if (i < steps) post(i + 1) else if (session === s) session = null
            }, STEP_MS)
        }
        post(1)
    }

    private fun endSession(kind: String? = null) {
        val s = session ?: return
        if (kind == null || s.kind == kind) {
            s.cancelled = true
            session = null
        }
    }

    private fun progressOf(i: Int, steps: Int) = i * 100 / steps

    // ------------------------------------------------------------------ settings

    fun syncPersonInfo(w: BleWriteResponse?, listener: IPersonInfoDataListener, info: PersonInfoData) {
        val r = linked("syncPersonInfo")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        r.person = info
        later { listener.OnPersoninfoDataChange(EOprateStauts.OPRATE_SUCCESS) }
    }

    fun settingTime(w: BleWriteResponse?, listener: IResponseListener, setting: DeviceTimeSetting) {
        val r = linked("settingTime")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        r.clock = setting
        later { listener.response(0) }
    }

    fun changeCustomSetting(w: BleWriteResponse?, listener: ICustomSettingDataListener, setting: CustomSetting) {
        val r = linkedOrRefuse(w) ?: return
        r.custom.isMetric = setting.isMetric
        r.custom.isIs24Hour = setting.is24Hour
        r.custom.autoHeartDetect = if (setting.isOpenAutoHeartDetect) EFunctionStatus.SUPPORT_OPEN else EFunctionStatus.SUPPORT_CLOSE
        r.custom.autoHrv = setting.autoHrv
        r.custom.autoTemperatureDetect = setting.isOpenAutoTemperatureDetect
        r.custom.metDetect = setting.metDetect
        if (setting.temperatureUnit != ETemperatureUnit.NONE) r.custom.temperatureUnit = setting.temperatureUnit
        later { listener.OnSettingDataChange(r.custom) }
    }

    fun readBattery(w: BleWriteResponse?, listener: IBatteryDataListener) {
        val r = linkedOrRefuse(w) ?: return
        later { listener.onDataChange(BatteryData().apply { batteryPercent = r.batteryPercent; batteryLevel = r.batteryPercent / 25 }) }
    }

    fun getOadVersion(setting: OadSetting, listener: OnGetOadVersionListener) {
        // The ring's firmware is the newest one there is.
        val current = ring?.firmwareVersion ?: setting.deviceVersion
        later { listener.onNetOadInfo(0, current, "", false) }
    }

    // alarms
    private fun alarmData(op: EMultiAlarmOprate, r: VirtualRing) = AlarmData2().apply {
        oprate = op
        alarm2SettingList = r.alarms.map { copyAlarm(it) }
    }

    private fun copyAlarm(a: Alarm2Setting) = Alarm2Setting(a.alarmHour, a.alarmMinute, a.repeatStatus, a.scene, a.unRepeatDate, a.isOpen).apply { alarmId = a.alarmId }

    fun readAlarm2(w: BleWriteResponse?, listener: IAlarm2DataListListener) {
        val r = linkedOrRefuse(w) ?: return later { listener.onAlarmDataChangeListListener(AlarmData2().apply { oprate = EMultiAlarmOprate.READ_FAIL; alarm2SettingList = emptyList() }) }
        later { listener.onAlarmDataChangeListListener(alarmData(if (r.alarms.isEmpty()) EMultiAlarmOprate.READ_SUCCESS_NULL else EMultiAlarmOprate.READ_SUCCESS, r)) }
    }

    fun addAlarm2(w: BleWriteResponse?, listener: IAlarm2DataListListener, setting: Alarm2Setting) {
        val r = linkedOrRefuse(w) ?: return later { listener.onAlarmDataChangeListListener(AlarmData2().apply { oprate = EMultiAlarmOprate.SETTING_FAIL; alarm2SettingList = emptyList() }) }
        val op = when {
            r.alarms.size >= 20 -> EMultiAlarmOprate.ALARM_FULL
            setting.alarmHour !in 0..23 || setting.alarmMinute !in 0..59 -> EMultiAlarmOprate.SETTING_FAIL
            else -> {
                val stored = copyAlarm(setting)
                if (stored.alarmId <= 0) stored.alarmId = (r.alarms.maxOfOrNull { it.alarmId } ?: 0) + 1
                r.alarms.removeAll { it.alarmId == stored.alarmId }
                r.alarms += stored
                r.alarms.sortBy { it.alarmHour * 60 + it.alarmMinute }
                EMultiAlarmOprate.SETTING_SUCCESS
            }
        }
        later { listener.onAlarmDataChangeListListener(alarmData(op, r)) }
    }

    fun deleteAlarm2(w: BleWriteResponse?, listener: IAlarm2DataListListener, setting: Alarm2Setting) {
        val r = linkedOrRefuse(w) ?: return later { listener.onAlarmDataChangeListListener(AlarmData2().apply { oprate = EMultiAlarmOprate.CLEAR_FAIL; alarm2SettingList = emptyList() }) }
        val removed = r.alarms.removeAll { it.alarmId == setting.alarmId }
        later { listener.onAlarmDataChangeListListener(alarmData(if (removed) EMultiAlarmOprate.CLEAR_SUCCESS else EMultiAlarmOprate.CLEAR_FAIL, r)) }
    }

    // contacts
    private fun copyContact(c: Contact) = Contact(c.contactID, c.name, c.phoneNumber, c.isSettingSOS, c.isSosType)

    fun readContact(crc: Int, listener: IContactOptListener, w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return later { listener.onContactReadFailed() }
        later { listener.onContactReadSuccess(r.contacts.map { copyContact(it) }.toMutableList()) }
    }

    fun addContactList(list: List<Contact>, listener: IContactOptListener, w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return later { listener.onContactOptFailed(EContactOpt.ADD) }
        if (r.contacts.size + list.size > 10 || list.any { it.phoneNumber.isNullOrBlank() }) {
            later { listener.onContactOptFailed(EContactOpt.ADD) }
            return
        }
        for (c in list) {
            val id = (r.contacts.maxOfOrNull { it.contactID } ?: 0) + 1
            r.contacts += Contact(id, c.name, c.phoneNumber, c.isSettingSOS, c.isSosType)
            later { listener.onContactOptSuccess(EContactOpt.ADD, id) }
        }
    }

    fun deleteContactList(list: List<Contact>, listener: IContactOptListener, w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return later { listener.onContactOptFailed(EContactOpt.DELETE) }
        for (c in list) {
            val removed = r.contacts.removeAll { it.contactID == c.contactID }
            later { if (removed) listener.onContactOptSuccess(EContactOpt.DELETE, c.contactID) else listener.onContactOptFailed(EContactOpt.DELETE) }
        }
    }

    fun setContactSOSState(sos: Boolean, contact: Contact, listener: IContactOptListener, w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return later { listener.onContactOptFailed(EContactOpt.SETTING_SOS) }
        val c = r.contacts.firstOrNull { it.contactID == contact.contactID }
        if (c == null) {
            later { listener.onContactOptFailed(EContactOpt.SETTING_SOS) }
            return
        }
        c.isSettingSOS = sos
        later { listener.onContactOptSuccess(EContactOpt.SETTING_SOS, c.contactID) }
    }

    fun readSOSCallTimes(listener: ISOSCallTimesListener, w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return later { listener.onSOSCallTimesReadFailed() }
        later { listener.onSOSCallTimesReadSuccess(r.sosCallTimes, 1, 5) }
    }

    fun setSOSCallTimes(times: Int, listener: ISOSCallTimesListener, w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return later { listener.onSOSCallTimesSettingFailed() }
        if (times !in 1..5) {
            later { listener.onSOSCallTimesSettingFailed() }
            return
        }
        r.sosCallTimes = times
        later { listener.onSOSCallTimesSettingSuccess(times) }
    }

    // health reminders
    fun readHealthRemind(type: HealthRemindType, listener: IHealthRemindListener, w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return later { listener.onHealthRemindReadFailed() }
        later {
            r.healthReminds.values.filter { type == HealthRemindType.ALL || it.remindType == type }.forEach { listener.onHealthRemindRead(it) }
            listener.onHealthRemindReadingComplete()
        }
    }

    fun settingHealthRemind(remind: HealthRemind, listener: IHealthRemindListener, w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return later { listener.onHealthRemindSettingFailed(remind.remindType) }
        if (remind.remindType == HealthRemindType.ALL || remind.interval <= 0) {
            later { listener.onHealthRemindSettingFailed(remind.remindType) }
            return
        }
        r.healthReminds[remind.remindType.flag] = remind
        later { listener.onHealthRemindSettingSuccess(remind) }
    }

    // auto measure
    private fun copyAuto(a: AutoMeasureData) = AutoMeasureData().apply {
        funType = a.funType; protocolType = a.protocolType; isSwitchOpen = a.isSwitchOpen; currentStartMinute = a.currentStartMinute
        currentEndMinute = a.currentEndMinute; measureInterval = a.measureInterval; isIntervalModify = a.isIntervalModify
        isSlotModify = a.isSlotModify; stepUnit = a.stepUnit; supportStartMinute = a.supportStartMinute; supportEndMinute = a.supportEndMinute
    }

    fun readAutoMeasureSettingData(w: BleWriteResponse?, listener: IAutoMeasureSettingDataListener) {
        val r = linked("readAutoMeasureSettingData")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        later { listener.onSettingDataChange(r.autoMeasure.map { copyAuto(it) }) }
    }

    fun setAutoMeasureSettingData(w: BleWriteResponse?, data: AutoMeasureData, listener: IAutoMeasureSettingDataListener) {
        val r = linked("setAutoMeasureSettingData")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val current = r.autoMeasure.firstOrNull { it.funType == data.funType }
        val ok = current != null && data.measureInterval > 0 && data.currentStartMinute in 0..1439 && data.currentEndMinute in 0..1439
        if (!ok) {
            later { listener.onSettingDataChangeFail() }
            return
        }
        val stored = copyAuto(data).apply {
            supportStartMinute = current!!.supportStartMinute; supportEndMinute = current.supportEndMinute; stepUnit = current.stepUnit
            isIntervalModify = current.isIntervalModify; isSlotModify = current.isSlotModify
        }
        r.autoMeasure[r.autoMeasure.indexOf(current)] = stored
        later {
            listener.onSettingDataChangeSuccess()
            listener.onSettingDataChange(r.autoMeasure.map { copyAuto(it) })
        }
    }

    // women, apnea, notifications
    private fun copyWomen(s: WomenSetting) = WomenSetting().apply {
        womenStatus = s.womenStatus; menseLength = s.menseLength; menesInterval = s.menesInterval; menesLasterday = s.menesLasterday
        babySex = s.babySex; babyBirthday = s.babyBirthday
    }

    fun readWomenState(w: BleWriteResponse?, listener: IWomenDataListener) {
        val r = linkedOrRefuse(w) ?: return
        later { listener.onWomenDataChange(WomenData().apply { womenSetting = copyWomen(r.women); oprateStauts = EOprateStauts.OPRATE_SUCCESS }) }
    }

    fun settingWomenState(w: BleWriteResponse?, listener: IWomenDataListener, setting: WomenSetting) {
        val r = linkedOrRefuse(w) ?: return
        r.women = copyWomen(setting)
        later { listener.onWomenDataChange(WomenData().apply { womenSetting = copyWomen(r.women); oprateStauts = EOprateStauts.OPRATE_SUCCESS }) }
    }

    private fun apneaData(s: BreathBreakRemindSetting) = BreathBreakRemindData().apply {
        startHour = s.startHour; startMinute = s.startMinute; endHour = s.endHour; endMinute = s.endMinute
        minOxygen = s.minOxygen; duringTime = s.duringTime; remindTime = s.remindTime; openStatus = s.openStatus
    }

    fun readSBBR(w: BleWriteResponse?, listener: ISpo2hBreathBreakRemainListener) {
        val r = linkedOrRefuse(w) ?: return
        later { listener.onSpo2hBreathBreakRemainDataChange(apneaData(r.apnea)) }
    }

    fun settingSBBR(w: BleWriteResponse?, listener: ISpo2hBreathBreakRemainListener, setting: BreathBreakRemindSetting) {
        val r = linkedOrRefuse(w) ?: return
        r.apnea = BreathBreakRemindSetting().apply {
            startHour = setting.startHour; startMinute = setting.startMinute; endHour = setting.endHour; endMinute = setting.endMinute
            minOxygen = setting.minOxygen; duringTime = setting.duringTime; remindTime = setting.remindTime; oprateSetting = setting.oprateSetting
            openStatus = setting.openStatus
        }
        later { listener.onSpo2hBreathBreakRemainDataChange(apneaData(r.apnea)) }
    }

    private fun copySocial(s: FunctionSocailMsgData) = FunctionSocailMsgData().apply {
        phone = s.phone; msg = s.msg; wechat = s.wechat; qq = s.qq; dingding = s.dingding; wxWork = s.wxWork; gmail = s.gmail; other = s.other
    }

    fun readSocialMsg(w: BleWriteResponse?, listener: ISocialMsgDataListener) {
        val r = linkedOrRefuse(w) ?: return
        later { listener.onSocialMsgSupportDataChange(copySocial(r.social)) }
    }

    fun settingSocialMsg(w: BleWriteResponse?, listener: ISocialMsgDataListener, data: FunctionSocailMsgData) {
        val r = linkedOrRefuse(w) ?: return
        fun keep(old: EFunctionStatus?, new: EFunctionStatus?) = if (old == EFunctionStatus.UNSUPPORT || new == null) old else new
        r.social.phone = keep(r.social.phone, data.phone); r.social.msg = keep(r.social.msg, data.msg)
        r.social.wechat = keep(r.social.wechat, data.wechat); r.social.qq = keep(r.social.qq, data.qq)
        r.social.dingding = keep(r.social.dingding, data.dingding); r.social.wxWork = keep(r.social.wxWork, data.wxWork)
        r.social.gmail = keep(r.social.gmail, data.gmail); r.social.other = keep(r.social.other, data.other)
        later { listener.onSocialMsgSupportDataChange(copySocial(r.social)) }
    }

    fun sendSocialMsgContent(w: BleWriteResponse?, content: ContentSetting) {
        val r = linkedOrRefuse(w) ?: return
        r.shownMessages += listOfNotNull(content.msgType?.name, content.title, content.content ?: content.phoneNumber).joinToString(" | ")
    }

    // calibration
    fun settingDetectBP(w: BleWriteResponse?, listener: IBPSettingDataListener, setting: BpSetting) {
        val r = linkedOrRefuse(w) ?: return
        val ok = setting.highPressure in 70..200 && setting.lowPressure in 40..130 && setting.highPressure > setting.lowPressure
        if (ok) r.bpCalibration = Triple(setting.isOpen, setting.highPressure, setting.lowPressure)
        later {
            listener.onDataChange(BpSettingData().apply {
                isOpen = r.bpCalibration.first; highPressure = r.bpCalibration.second; lowPressure = r.bpCalibration.third
                status = if (ok) EOprateStauts.OPRATE_SUCCESS else EOprateStauts.OPRATE_FAIL
            })
        }
    }

    fun setBloodGlucoseAdjustingData(value: Float, open: Boolean, w: BleWriteResponse?, listener: IBloodGlucoseChangeListener) {
        val r = linkedOrRefuse(w) ?: return later { listener.onBloodGlucoseAdjustingSettingFailed() }
        if (value !in 2f..30f) return later { listener.onBloodGlucoseAdjustingSettingFailed() }
        r.bgCalibration = Pair(open, value)
        later { listener.onBloodGlucoseAdjustingSettingSuccess(open, value) }
    }

    fun settingBloodComponentCalibration(w: BleWriteResponse?, open: Boolean, component: BloodComponent, listener: IBloodComponentOptListener) {
        val r = linkedOrRefuse(w) ?: return later { listener.onBloodCompositionSettingFailed() }
        if (component.uricAcid <= 0f) return later { listener.onBloodCompositionSettingFailed() }
        r.bloodComponentCalibration = Pair(open, component)
        later { listener.onBloodCompositionSettingSuccess(open, component) }
    }

    fun readMultipleCalibrationBGValue(w: BleWriteResponse?, listener: IBloodGlucoseChangeListener) {
        val r = linked("readMultipleCalibrationBGValue")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val (open, meals) = r.bgMultiCalibration
        later { listener.onBGMultipleAdjustingReadSuccess(open, meals[0], meals[1], meals[2]) }
    }

    fun settingMultipleCalibrationBGValue(open: Boolean, first: MealInfo, second: MealInfo, third: MealInfo, w: BleWriteResponse?, listener: IBloodGlucoseChangeListener) {
        val r = linked("settingMultipleCalibrationBGValue")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val meals = listOf(first, second, third)
        if (meals.any { it.bgBeforeMeal <= 0f || it.bgAfterMeal <= 0f }) return later { listener.onBGMultipleAdjustingSettingFailed() }
        r.bgMultiCalibration = Pair(open, meals.map { MealInfo(it.index, it.bgBeforeMeal, it.bgAfterMeal, it.beforeMealTime, it.afterMealTime).apply { isUnitMmolL = true } })
        later { listener.onBGMultipleAdjustingSettingSuccess() }
    }

    // ------------------------------------------------------------------ device actions

    fun startFindDeviceByPhone(w: BleWriteResponse?, listener: IFindDevicelistener) {
        linkedOrRefuse(w) ?: return
        later { listener.findingDevice() }
        main.postDelayed({ if (ring?.connected == true) listener.findedDevice() else listener.unFindDevice() }, 1500L)
    }

    fun settingFindPhoneListener(listener: IFindPhonelistener) { findPhoneListener = listener }

    /** The wearer asks the ring to ring the phone. */
    fun ringAsksForPhone() {
        if (ring?.connected == true) findPhoneListener?.findPhone()
    }

    fun startCamera(w: BleWriteResponse?, listener: ICameraDataListener) {
        linkedOrRefuse(w) ?: return later { listener.OnCameraDataChange(ECameraStatus.OPEN_FALI) }
        later { listener.OnCameraDataChange(ECameraStatus.OPEN_SUCCESS) }
        // The wearer taps the ring once to take a photo.
        main.postDelayed({ if (ring?.connected == true) listener.OnCameraDataChange(ECameraStatus.TAKEPHOTO_CAN) }, 1500L)
    }

    fun stopCamera(w: BleWriteResponse?, listener: ICameraDataListener) {
        linkedOrRefuse(w) ?: return later { listener.OnCameraDataChange(ECameraStatus.CLOSE_FAIL) }
        later { listener.OnCameraDataChange(ECameraStatus.CLOSE_SUCCESS) }
    }

    fun powerOffDevice(w: BleWriteResponse?, listener: IResponseListener) {
        val r = linkedOrRefuse(w) ?: return later { listener.response(-1) }
        later {
            listener.response(0)
            endSession()
            r.powerOff()
            client.setLink(null)
            notifyStatus(r.address, Constants.STATUS_DISCONNECTED)
        }
    }

    /** Factory reset: the ring forgets its settings and history. */
    fun clearDeviceData(w: BleWriteResponse?) {
        val r = linkedOrRefuse(w) ?: return
        r.resetSettings()
        r.sportHeads.clear()
        r.sportItems.clear()
    }

    /** Restart: the ring reboots, which drops the link. */
    fun resetDeviceData(w: BleWriteResponse?) {
        linkedOrRefuse(w) ?: return
        later { disconnectWatch(null) }
    }

    // ------------------------------------------------------------------ one-shot measurements

    fun startDetectHeart(w: BleWriteResponse?, listener: IHeartDataListener) {
        val r = linked("startDetectHeart")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val bpm = r.reading(72, 8)
        measure("heart", 5) { i ->
            listener.onDataChange(HeartData().apply {
                data = if (i < 5) 0 else bpm
                heartStatus = if (i < 5) EHeartStatus.STATE_HEART_DETECT else EHeartStatus.STATE_HEART_NORMAL
            })
        }
    }

    fun stopDetectHeart(w: BleWriteResponse?) { endSession("heart"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectSPO2H(w: BleWriteResponse?, listener: ISpo2hDataListener) {
        val r = linked("startDetectSPO2H")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val v = r.reading(97, 2)
        measure("spo2", 5) { i ->
            listener.onSpO2HADataChange(Spo2hData().apply {
                isChecking = i < 5; checkingProgress = progressOf(i, 5); value = if (i < 5) 0 else v
            })
        }
    }

    fun stopDetectSPO2H(w: BleWriteResponse?, listener: ISpo2hDataListener?) { endSession("spo2"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectHrv(w: BleWriteResponse?, listener: IHrvDetectListener) {
        val r = linked("startDetectHrv")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val v = r.reading(48, 10)
        measure("hrv", 5) { i -> listener.onHrvDetect(if (i < 5) 0 else v) }
    }

    fun stopDetectHrv(w: BleWriteResponse?, listener: IHrvDetectListener?) {
        val running = session?.kind == "hrv"
        endSession("hrv")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        if (running) later { listener?.onDetectStop() }
    }

    fun startDetectTempture(w: BleWriteResponse?, listener: ITemptureDetectDataListener) {
        val r = linked("startDetectTempture")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        // The temperature is invented: nextInt(8) gives 0 to 7 tenths, so every reading lies
        // between 36.2 and 36.9 °C.
        val t = 36.2f + r.random.nextInt(8) / 10f
        measure("temp", 5) { i -> listener.onDataChange(TemptureDetectData().apply { progress = progressOf(i, 5); tempture = if (i < 5) 0f else t }) }
    }

    fun stopDetectTempture(w: BleWriteResponse?, listener: ITemptureDetectDataListener?) { endSession("temp"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectBP(w: BleWriteResponse?, listener: IBPDetectDataListener, model: EBPDetectModel) {
        val r = linked("startDetectBP")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val (calOpen, calHigh, calLow) = r.bpCalibration
        val high = if (calOpen) calHigh + r.reading(0, 3) else r.reading(118, 6)
        val low = if (calOpen) calLow + r.reading(0, 2) else r.reading(77, 4)
        measure("bp", 5) { i ->
            listener.onDataChange(BpData().apply {
                progress = progressOf(i, 5); isHaveProgress = true; status = EBPDetectStatus.STATE_BP_NORMAL
                highPressure = if (i < 5) 0 else high; lowPressure = if (i < 5) 0 else low
            })
        }
    }

    fun stopDetectBP(w: BleWriteResponse?, model: EBPDetectModel?) { endSession("bp"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startBloodGlucoseDetect(w: BleWriteResponse?, listener: IBloodGlucoseChangeListener) {
        val r = linked("startBloodGlucoseDetect")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val (calOpen, calValue) = r.bgCalibration
        // The glucose value is invented. With calibration on, it is the stored value shifted by
        // −0.2 to +0.2; otherwise it lies between 5.2 and 6.1. The risk level is MIDDLE only above
        // 6.1.
        val v = if (calOpen) calValue + (r.random.nextInt(5) - 2) / 10f else 5.2f + r.random.nextInt(10) / 10f
        measure("bg", 5) { i ->
            listener.onBloodGlucoseDetect(progressOf(i, 5), if (i < 5) 0f else v, if (v > 6.1f) EBloodGlucoseRiskLevel.MIDDLE else EBloodGlucoseRiskLevel.LOW)
        }
    }

    fun stopBloodGlucoseDetect(w: BleWriteResponse?, listener: IBloodGlucoseChangeListener?) {
        val running = session?.kind == "bg"
        endSession("bg")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        if (running) later { listener?.onBloodGlucoseStopDetect() }
    }

    fun startDetectPressure(w: BleWriteResponse?, listener: IPressureDetectListener) {
        val r = linked("startDetectPressure")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val v = r.reading(38, 12)
        measure("stress", 5) { i -> if (i < 5) listener.onDetecting(progressOf(i, 5)) else listener.onDetectSuccess(v) }
    }

    fun stopDetectPressure(w: BleWriteResponse?) { endSession("stress"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectMet(w: BleWriteResponse?, listener: IMetDetectListener) {
        val r = linked("startDetectMet")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val v = 1.2f + r.random.nextInt(20) / 10f
        measure("met", 5) { i -> listener.onMetDetect(progressOf(i, 5), if (i < 5) 0f else v) }
    }

    fun stopDetectMet(w: BleWriteResponse?) { endSession("met"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectGsr(w: BleWriteResponse?, listener: IGsrDetectListener) {
        val r = linked("startDetectGsr")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val v = r.reading(45, 20)
        measure("gsr", 5) { i ->
            if (i < 5) listener.onGsrDetectProgress(progressOf(i, 5))
            else listener.onGsrDetectSuccess(GsrDetectResult().apply { snsActivation = v; progress = 100; depressionRisk = if (v > 60) EBloodGlucoseRiskLevel.MIDDLE else EBloodGlucoseRiskLevel.LOW })
        }
    }

    fun stopDetectGsr(w: BleWriteResponse?) { endSession("gsr"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectBodyComponent(w: BleWriteResponse?, listener: IBodyComponentDetectListener) {
        val r = linked("startDetectBodyComponent")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val p = r.person
        val h = (p?.height ?: 170) / 100f
        val kg = (p?.weight ?: 65).toFloat()
        val bmi = kg / (h * h)
        // Computed from the synced profile alone, not from any ring measurement. Without a profile
        // it uses 170 cm, 65 kg, age 35 and the non-women term. That gives a BMI of about 22.5 and
        // a fat rate of about 26.99 + 8.05 − 10.8 − 5.4 ≈ 18.8 %, kept within 5 to 50 %.
        val fat = (1.2f * bmi + 0.23f * (p?.age ?: 35) - 10.8f * (if (p?.geteSex() == ESex.WOMEN) 0 else 1) - 5.4f).coerceIn(5f, 50f)
        measure("body", 6) { i ->
            if (i < 6) listener.onDetecting(progressOf(i, 6), 0)
            else listener.onDetectSuccess(BodyComponent().apply {
                this.bmi = bmi; bodyFatRate = fat; fatRate = kg * fat / 100f; muscleMass = kg * (1 - fat / 100f) * 0.75f
                bodyWater = (1 - fat / 100f) * 73f; boneMass = kg * 0.045f; ffm = kg * (1 - fat / 100f); basalMetabolicRate = 370f + 21.6f * kg * (1 - fat / 100f)
            })
        }
    }

    fun stopDetectBodyComponent(w: BleWriteResponse?) { endSession("body"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectBloodComponent(w: BleWriteResponse?, personal: Boolean, listener: IBloodComponentDetectListener) {
        val r = linked("startDetectBloodComponent")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val (calOpen, cal) = r.bloodComponentCalibration
        val base = if (calOpen) cal else BloodComponent(330f, 4.6f, 1.3f, 1.4f, 2.7f)
        // Blood values are invented: the calibrated or default base, each value scaled by 0.97 to
        // 1.03 in steps of 0.01. The default uric acid of 330 therefore reads between 320.1 and
        // 339.9.
        fun jitter(v: Float) = v * (1f + (r.random.nextInt(7) - 3) / 100f)
        val result = BloodComponent(jitter(base.uricAcid), jitter(base.gettCHO()), jitter(base.gettAG()), jitter(base.gethDL()), jitter(base.getlDL()))
        measure("blood", 6) { i -> if (i < 6) listener.onDetecting(progressOf(i, 6), BloodComponent()) else listener.onDetectComplete(result) }
    }

    fun stopDetectBloodComponent(w: BleWriteResponse?) { endSession("blood"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectBreath(w: BleWriteResponse?, listener: IBreathDataListener) {
        val r = linked("startDetectBreath")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val v = r.reading(16, 3)
        measure("breath", 5) { i ->
            listener.onDataChange(BreathData().apply { deviceStateEnum = EDeviceStatus.FREE; progressValue = progressOf(i, 5); value = if (i < 5) 0 else v })
        }
    }

    fun stopDetectBreath(w: BleWriteResponse?, listener: IBreathDataListener?) { endSession("breath"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun startDetectFatigue(w: BleWriteResponse?, listener: IFatigueDataListener) {
        val r = linked("startDetectFatigue")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val v = r.reading(30, 15)
        measure("fatigue", 5) { i ->
            listener.onFatigueDataListener(FatigueData().apply {
                deviceState = if (i < 5) EDeviceStatus.FREE else EDeviceStatus.FINISH; progress = progressOf(i, 5); value = if (i < 5) 0 else v; fatigue = value
            })
        }
    }

    fun stopDetectFatigue(w: BleWriteResponse?, listener: IFatigueDataListener?) { endSession("fatigue"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    // ------------------------------------------------------------------ ECG, PTT, multi-lead

    private fun ecgWave(i: Int, n: Int, bpm: Int): IntArray = IntArray(n) { k ->
        // A heartbeat-shaped trace in microvolts at 250 Hz: a narrow R peak on a small baseline wave.
        val t = (i * n + k) / 250.0
        // A synthetic trace, not ring data. The R spike fills the first 4 % of each beat cycle and
        // peaks at 1100 at 2 %, riding on a 60-amplitude 0.3 Hz sine. At 60 bpm that is a 40 ms
        // spike each second, highest 20 ms in.
        val phase = (t * bpm / 60.0) % 1.0
        val r = if (phase < 0.04) 1100 * (1 - kotlin.math.abs(phase - 0.02) / 0.02) else 0.0
        (r + 60 * sin(2 * Math.PI * t * 0.3)).toInt()
    }

    fun startDetectECG(w: BleWriteResponse?, filter: Boolean, listener: IECGDetectListener) {
        val r = linked("startDetectECG")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val bpm = r.reading(70, 6)
        val hrv = r.reading(45, 8)
        val qt = r.reading(400, 15)
        val frames = 12
        val all = ArrayList<Int>()
        later { listener.onEcgDetectInfoChange(EcgDetectInfo().apply { frequency = 250; drawFrequency = 250 }) }
        // Twelve frames of 125 samples at 250 Hz carry 6 s of signal but arrive in 3.6 s, 300 ms
        // apart. The last frame also stores the result in r.ecgRecords, which readECGData returns
        // for the MANUALLY type.
        measure("ecg", frames) { i ->
            val wave = ecgWave(i, 125, bpm)
            all.addAll(wave.toList())
            listener.onEcgADCChange(wave, IntArray(wave.size) { 20 })
            listener.onEcgDetectStateChange(EcgDetectState().apply {
                ecgType = 7; hr1 = bpm; hr2 = bpm; this.hrv = hrv; qtc = qt; wear = 1; progress = progressOf(i, frames)
            })
            if (i == frames) {
                val now = System.currentTimeMillis() / 1000
                val result = EcgDetectResult().apply {
                    isSuccess = true; duration = 30; frequency = 250; drawfrequency = 250; aveHeart = bpm; aveHrv = hrv; aveQT = qt; aveResRate = 16
                    timeBean = TimeData(now); originSign = all.toIntArray(); filterSignals = all.toIntArray(); powers = IntArray(all.size) { 20 }
                    detectHeart = intArrayOf(bpm - 1, bpm, bpm + 1); detectHrv = intArrayOf(hrv); detectQT = intArrayOf(qt); diseaseResult = IntArray(0); leadSign = 1
                }
                r.ecgRecords += result
                listener.onEcgDetectResultChange(result)
            }
        }
    }

    fun stopDetectECG(w: BleWriteResponse?, filter: Boolean, listener: IECGDetectListener?) { endSession("ecg"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    fun readECGData(w: BleWriteResponse?, since: TimeData?, type: EEcgDataType, listener: IECGReadDataListener) {
        val r = linked("readECGData")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        // The ring stores the ECGs measured on request; it takes none by itself.
        val list = if (type == EEcgDataType.MANUALLY) r.ecgRecords.toMutableList() else mutableListOf()
        later {
            listener.readDataFinish(list)
            listener.readDiagnosisDataFinish(mutableListOf())
        }
    }

    fun settingPttModelListener(listener: IPttDetectListener) { pttModeListener = listener }

    fun startReadPttSignData(w: BleWriteResponse?, type: EAdcType, listener: IPttDetectListener) {
        val r = linked("startReadPttSignData")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val bpm = r.reading(72, 5)
        val hrv = r.reading(44, 6)
        later { (pttModeListener ?: listener).inPttModel() }
        measure("ptt", 10) { i ->
            listener.onEcgADCChange(ecgWave(i, 125, bpm), IntArray(125) { 20 })
            listener.onEcgDetectStateChange(EcgDetectState().apply { hr1 = bpm; this.hrv = hrv; progress = progressOf(i, 10); wear = 1 })
            if (i == 10) listener.onEcgDetectResultChange(EcgDetectResult().apply { isSuccess = true; aveHeart = bpm; aveHrv = hrv; duration = 30; timeBean = TimeData(System.currentTimeMillis() / 1000) })
        }
    }

    fun stopReadPttSignData(w: BleWriteResponse?, type: EAdcType, listener: IPttDetectListener) {
        endSession("ptt")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        later { (pttModeListener ?: listener).outPttModel() }
    }

    fun startMultiLeadDetectECG(w: BleWriteResponse?, filter: Boolean, listener: IECGMultiLeadDetectListener) {
        val r = ring
        if (r == null || !r.connected || !r.authenticated) {
            w?.onResponse(Constants.REQUEST_FAILED)
            later { listener.onEcgDetectFail() }
            return
        }
        w?.onResponse(Constants.REQUEST_SUCCESS)
        // The heart the electrodes pick up for 6 s: beat intervals around the wearer's rate, ±40 ms apart.
        val meanRr = 60_000 / r.reading(70, 6)
        // Beat intervals are invented around a mean of 60000 / rate, each drawn up to 40 ms either
        // side. If the rate comes out at 70, the mean is 857 ms and 6000 / 857 + 2 = 9 beats are
        // drawn. Those beats give at least 1838 samples, enough for the 1500 that the twelve
        // frames slice.
        val rr = generateSequence { meanRr - 40 + r.random.nextInt(81) }.take(6_000 / meanRr + 2).toList()
        val trace = heartTrace(rr, r.reading(400, 15))
        val leadII = ArrayList<Int>()
        later { listener.onEcgDetectPreInfoChange(EcgMultiLeadPreInfo().apply { frequency = 250; drawFrequency = 250 }) }
        measure("multiEcg", 12) { i ->
            val frame = trace.copyOfRange((i - 1) * 125, i * 125)
            for ((k, lead) in ELeadFlag.values().withIndex()) {
                // Every lead is the same trace scaled by (k + 2) / 3 for its index k, in integer
                // arithmetic: 1100 becomes 733 on the first lead, stays 1100 on the second and
                // becomes 1466 on the third. A ring's real leads would differ in shape, not only
                // in size.
                listener.onEcgADCChange(lead, frame.map { it * (k + 2) / 3 }.toIntArray(), 20, i)
            }
            leadII += frame.toList()
            // The ring measures what it has sent so far; every lead is on (a lead flag of 1 is a lead off).
            val (heart, qt, hrv) = ecgMeasures(leadII.toIntArray())
            listener.onEcgDetectStateChange(EcgMultiLeadDetectState(IntArray(6), progressOf(i, 12), heart, hrv, qt))
            if (i == 12) {
                // The capture is confirmed first, then the averages analysed from it follow.
                listener.onEcgDetectSuccess()
                listener.onDiseaseDiagnosisResults(EcgMultiLeadDetectResult().apply { avgHeart = heart; avgQT = qt; avgHRV = hrv })
            }
        }
    }

    /**
     * A 250 Hz trace in microvolts: one P-QRS-T beat per interval of [rrMs], its Q onset 160 ms into
     * the beat and its T wave ending [qtMs] after the Q onset.
     */
    private fun heartTrace(rrMs: List<Int>, qtMs: Int): IntArray {
        // The trace is built in 4 ms samples. With an 860 ms interval and a 400 ms QT, one beat
        // spans 215 samples: P at 15–34, Q at 40–44 (160 ms), R at 45–54, S at 55–59, zeros for
        // the ST segment, and T at 100–139, ending 400 ms after the Q onset.
        val out = IntArray(rrMs.sum() / 4)
        fun wave(from: Int, len: Int, amp: Int) {
            for (j in 0 until len) if (from + j in out.indices) out[from + j] = (amp * sin(Math.PI * (j + 0.5) / len)).toInt()
        }
        var start = 0
        for (rr in rrMs) {
            val q = start + 40
            wave(start + 15, 20, 120) // P
            wave(q, 5, -120) // Q
            wave(q + 5, 10, 1100) // R
            wave(q + 15, 5, -200) // S
            wave(q + qtMs / 4 - 40, 40, 280) // T
            start += rr / 4
        }
        return out
    }

    /**
     * Heart rate (bpm), mean QT (ms) and HRV (RMSSD of the R-R intervals, ms) measured on a 250 Hz
     * trace: R peaks above 600 µV, each Q onset where the dip before the R starts, each T end where
     * the T wave after the S falls back to the baseline. 0 where the trace holds too few beats.
     */
    private fun ecgMeasures(s: IntArray): Triple<Int, Int, Int> {
        val peaks = (1 until s.size - 1).filter { s[it] > 600 && s[it] >= s[it - 1] && s[it] > s[it + 1] }
        // From each peak the walk goes back over the R and the Q dip to the Q onset, and forward
        // over S, the zero ST run and the T wave to the T end. That span is 100 samples, or 400
        // ms, in the trace above. On frame 1 the first T end is not yet received, so QT reads 0,
        // and so does the rate until a second peak arrives.
        val qts = peaks.mapNotNull { p ->
            var q = p
            while (q > 0 && s[q - 1] > 0) q--
            while (q > 0 && s[q - 1] < 0) q--
            var t = p
            while (t < s.size && s[t] >= 0) t++ // R down to the S
            while (t < s.size && s[t] <= 0) t++ // S, then the ST segment
            while (t < s.size && s[t] > 0) t++ // the T wave
            if (q == 0 || t >= s.size) null else (t - q) * 4
        }
        val rr = peaks.zipWithNext { a, b -> (b - a) * 4 }
        val heart = if (rr.isEmpty()) 0 else Math.round(60_000.0 / rr.average()).toInt()
        val hrv = if (rr.size < 2) 0 else Math.round(Math.sqrt(rr.zipWithNext { a, b -> (b - a) * (b - a) }.average())).toInt()
        return Triple(heart, if (qts.isEmpty()) 0 else Math.round(qts.average()).toInt(), hrv)
    }

    fun stopMultiLeadDetectECG(w: BleWriteResponse?) { endSession("multiEcg"); w?.onResponse(Constants.REQUEST_SUCCESS) }

    // ------------------------------------------------------------------ mini check-up

    fun startMiniCheckup(w: BleWriteResponse?, listener: IMiniCheckupOptListener) {
        val r = linked("startMiniCheckup")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val detail = MiniCheckupDetailData().apply {
            // Every check-up value is invented in this stub. BMI is fixed at 22.4 whatever the
            // synced profile says, and only a photoelectric blood pressure is given, never an
            // air-pump one.
            heartRate = r.reading(72, 6); bloodOxygen = r.reading(97, 2); stress = r.reading(35, 10); fatigue = r.reading(30, 10)
            bloodGlucose = 5.3f + r.random.nextInt(8) / 10f; bodyTemperature = 36.4f + r.random.nextInt(5) / 10f; hrv = r.reading(46, 8)
            skinElectricity = MiniCheckupSkinElectricity().apply { sympatheticActivity = r.reading(45, 15) }
            bodyComponent = MiniCheckupBodyComponent().apply { bodyFatRate = 22f + r.random.nextInt(40) / 10f; bmi = 22.4f }
            bloodComponent = MiniCheckupBloodComponent().apply { uricAcid = 320f + r.random.nextInt(40); settCHO(4.5f); settAG(1.3f); sethDL(1.4f); setlDL(2.6f) }
            bpAirPump = null
            bpPhotoelectric = MiniCheckupBPPhotoelectric().apply { systolicBloodPressure = r.reading(118, 6); diastolicBloodPressure = r.reading(77, 4) }
        }
        measure("miniCheckup", 10) { i ->
            if (i < 10) listener.onMiniCheckupTestProgress(progressOf(i, 10)) else listener.onMiniCheckupDetailTestSuccess(detail)
        }
    }

    fun stopMiniCheckup(w: BleWriteResponse?, listener: IMiniCheckupOptListener) {
        val running = session?.kind == "miniCheckup"
        endSession("miniCheckup")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        if (running) later { listener.onMiniCheckupStopSuccess() }
    }

    // ------------------------------------------------------------------ history

    fun readSleepData(w: BleWriteResponse?, listener: ISleepDataListener, days: Int) {
        val r = linked("readSleepData")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val nights = r.sleepNights(days)
        later {
            nights.forEachIndexed { i, (day, data) ->
                listener.onSleepProgressDetail(day, i + 1)
                listener.onSleepDataChange(day, data)
                listener.onSleepProgress((i + 1f) / nights.size)
            }
            listener.onReadSleepComplete()
        }
    }

    fun readSportStep(w: BleWriteResponse?, listener: ISportDataListener) {
        val r = linkedOrRefuse(w) ?: return
        val steps = r.stepsToday()
        // In this stub, distance and energy are fixed multiples of the step count: 5000 steps give
        // dis 3.5 and kcal 200.
        later { listener.onSportDataChange(SportData().apply { step = steps; dis = steps * 0.00070; kcal = steps * 0.04 }) }
    }

    /** Per-minute and half-hour history of the last [days] days, up to now. */
    fun readOriginData(w: BleWriteResponse?, listener: IOriginProgressListener, days: Int) {
        val r = linked("readOriginData")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val d3 = listener as? IOriginData3Listener
        val now = System.currentTimeMillis() / 1000
        // History is generated here, not read from the ring. The random source is seeded by the
        // ring's address and the epoch day, so repeated reads on one day return the same values
        // for the same ring.
        val rnd = java.util.Random(r.address.hashCode().toLong() + now / 86400)
        // The history arrives after the quick answers (today's steps) that a caller asks for next.
        main.postDelayed({
            val n = days.coerceIn(1, 3)
            val allHrv = mutableListOf<HRVOriginData>()
            for (day in n - 1 downTo 0) {
                val midnight = Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, -day); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                }.timeInMillis / 1000
                val date = TimeData(midnight).dateForDb
                val five = mutableListOf<OriginData3>()
                val hrvList = mutableListOf<HRVOriginData>()
                val spo2List = mutableListOf<Spo2hOriginData>()
                var t = midnight
                // Five-minute slots run from midnight up to the last slot fully past. At 10:02,
                // today has 120 slots, from 00:00 to 09:55, and earlier days stop at their next
                // midnight.
                while (t + 300 <= now && t < midnight + 86400) {
                    val tm = TimeData(t)
                    val awake = tm.hour in 7..22
                    val steps = if (awake) rnd.nextInt(400) else 0
                    five += OriginData3().apply {
                        this.date = date; setmTime(tm)
                        ppgs = IntArray(5) { (if (awake) 74 else 58) + rnd.nextInt(8) }
                        oxygens = IntArray(5) { 95 + rnd.nextInt(4) }
                        resRates = IntArray(5) { 14 + rnd.nextInt(4) }
                        stepValue = steps; sportValue = steps * 3
                        highValue = 112 + rnd.nextInt(12); lowValue = 72 + rnd.nextInt(8)
                        temperature = 36.3 + rnd.nextInt(5) / 10.0; bloodGlucose = 5.0f + rnd.nextInt(10) / 10f
                    }
                    // t is in epoch seconds, so these hourly HRV and half-hourly SpO2 marks fall
                    // on whole UTC hours and half hours. In a zone offset by 5 h 45 min, for
                    // instance, they land at local :15 and :45.
                    if (t % 3600 == 0L) hrvList += HRVOriginData().apply { this.date = date; setmTime(tm); hrvValue = 40 + rnd.nextInt(20) }
                    if (t % 1800 == 0L) spo2List += Spo2hOriginData().apply { this.date = date; setmTime(tm); oxygenValue = 95 + rnd.nextInt(4); respirationRate = 14 + rnd.nextInt(4) }
                    t += 300
                }
                val half = OriginHalfHourData().apply {
                    // Six five-minute slots make a half hour, and the last chunk may be shorter:
                    // 120 slots give 20 half hours, while 122 give 21 with a two-slot tail.
                    halfHourRateDatas = five.chunked(6).map { c -> HalfHourRateData().apply { this.date = date; time = c.first().getmTime(); rateValue = c.flatMap { it.ppgs.toList() }.average().toInt() } }
                    halfHourSportDatas = five.chunked(6).map { c ->
                        val s = c.sumOf { it.stepValue }
                        HalfHourSportData().apply { this.date = date; time = c.first().getmTime(); stepValue = s; disValue = s * 0.0007; calValue = s * 0.04; sportValue = s * 3 }
                    }
                    halfHourBps = five.chunked(6).map { c -> HalfHourBpData().apply { this.date = date; time = c.first().getmTime(); highValue = c.first().highValue; lowValue = c.first().lowValue } }
                    allStep = five.sumOf { it.stepValue }
                }
                listener.onReadOriginProgressDetail(day, date, n, n - day)
                d3?.onOriginFiveMinuteListDataChange(five)
                d3?.onOriginHalfHourDataChange(half)
                allHrv += hrvList
                d3?.onOriginSpo2OriginListDataChange(spo2List)
                listener.onReadOriginProgress((n - day).toFloat() / n)
            }
            // The HRV samples of all days come in one list.
            d3?.onOriginHRVOriginListDataChange(allHrv)
            listener.onReadOriginComplete()
        }, 400L)
    }

    fun readSportModelOrigin(w: BleWriteResponse?, listener: ISportModelOriginListener) {
        val r = linked("readSportModelOrigin")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val heads = r.sportHeads.toList()
        later {
            heads.forEachIndexed { i, head ->
                listener.onReadOriginProgressDetail(i, head.date, heads.size, i + 1)
                listener.onHeadChangeListListener(head)
                listener.onItemChangeListListener(r.sportItems[head].orEmpty())
                listener.onReadOriginProgress((i + 1f) / heads.size)
            }
            listener.onReadOriginComplete()
        }
    }

    /** The device's manual-measurement records since [sinceEpochSecond], of the given types. */
    fun readDeviceManualData(w: BleWriteResponse?, sinceEpochSecond: Long, types: List<DeviceManualDataType>, options: List<Any>, listener: IDeviceManualDetectDataListener) {
        val r = linked("readDeviceManualData")
        w?.onResponse(Constants.REQUEST_SUCCESS)
        val now = System.currentTimeMillis() / 1000
        val records = mutableListOf<IDeviceManualData>()
        // The wearer measured on the ring itself twice a day: at 09:00 and 18:00.
        for (d in 0..6) {
            for (hour in intArrayOf(9, 18)) {
                val ts = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -d); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }.timeInMillis / 1000
                // Records are made up at 09:00 and 18:00 on each of the last seven days. They are
                // kept only when later than the given time and not in the future. Values come from
                // the timestamp's minute count, so the same record reads alike on every call.
                if (ts <= sinceEpochSecond || ts > now) continue
                val stamp = ts.toInt()
                if (DeviceManualDataType.HEART_RATE in types) records += object : IHeartRate {
                    override fun getTimeStamp() = stamp
                    override fun getHeartRateValue() = 66 + (stamp / 60) % 12
                }
                if (DeviceManualDataType.BLOOD_PRESSURE in types) records += object : IBloodPressure {
                    override fun getTimeStamp() = stamp
                    override fun getSbp() = 114 + (stamp / 60) % 9
                    override fun getDbp() = 74 + (stamp / 60) % 5
                }
                if (DeviceManualDataType.BLOOD_OXYGEN in types) records += object : IBloodOxygen {
                    override fun getTimeStamp() = stamp
                    override fun getValue() = 96 + (stamp / 60) % 3
                }
                if (DeviceManualDataType.STRESS in types) records += object : IStress {
                    override fun getTimeStamp() = stamp
                    override fun getStressData() = 25 + (stamp / 60) % 20
                    override fun getFatigueData() = 20 + (stamp / 60) % 25
                }
                if (DeviceManualDataType.HRV in types) records += object : IHRV {
                    override fun getTimeStamp() = stamp
                    override fun getHrv() = 38 + (stamp / 60) % 20
                }
            }
        }
        later { listener.onRangeResult(records) }
    }

    fun getHrvAnalysisReport(records: List<HRVOriginData>, listener: IHrvAnalysisReportListener) {
        val values = records.map { it.hrvValue }.filter { it > 0 }
        val avg = if (values.isEmpty()) 0 else values.average().toInt()
        val date = records.firstOrNull()?.date
        val stars = when { avg >= 55 -> 5; avg >= 45 -> 4; avg >= 35 -> 3; avg > 0 -> 2; else -> 0 }
        val reports = listOf(
            HrvAnalysisReport().apply { title = "心率变异性"; content = "平均 HRV ${avg} ms，共 ${values.size} 个样本"; starCount = stars },
            HrvAnalysisReport().apply { title = "自主神经平衡"; content = if (avg >= 45) "交感与副交感神经较平衡" else "交感神经偏活跃，注意休息"; starCount = (stars - 1).coerceAtLeast(0) },
        )
        // The analysis runs on the phone, so the report is ready at once.
        listener.onHrvAnalysisReport(date, reports)
    }

    // ------------------------------------------------------------------ AI dial

    /** A block of dial (UI) data for the ring's screen. */
    fun sendUiData(w: BleWriteResponse?, data: ByteArray) {
        val r = linkedOrRefuse(w) ?: return
        r.dialData.write(data, 0, data.size)
    }

    /** Tells the ring the AI preview is ready (or why not): its length and checksum. */
    fun sendAIDialGenerateResult(w: BleWriteResponse?, code: com.evmero.protocol.operate.AIFunctionOpt.AIAppErrorCode, length: Int, checksum: Int) {
        val r = linkedOrRefuse(w) ?: return
        r.dialData.reset()
        r.dialExpected = if (code == com.evmero.protocol.operate.AIFunctionOpt.AIAppErrorCode.SUCCESS) length else 0
    }

    fun sendPreviewLengthAck(w: BleWriteResponse?, code: com.evmero.protocol.operate.AIFunctionOpt.AIAppErrorCode) {
        // The code is ignored here and in sendPreviewReceiveResult: each only answers the write,
        // with success when a ring is linked.
        linkedOrRefuse(w)
    }

    fun sendPreviewReceiveResult(w: BleWriteResponse?, code: com.evmero.protocol.operate.AIFunctionOpt.AIAppErrorCode) {
        linkedOrRefuse(w)
    }

    // ------------------------------------------------------------------ workouts

    private var workout: Workout? = null
    private var lastWorkoutStopSec = 0L

    private class Workout(val type: ESportType?, val startSec: Long) {
        var seconds = 0
        var paused = false
        var steps = 0
    }

    fun setSportControlReportListener(listener: IDeviceSportReportListener) { sportReportListener = listener }

    fun startSportModel(w: BleWriteResponse?, listener: ISportModelStateListener) = startMultSportModel(w, listener, null)

    fun startMultSportModel(w: BleWriteResponse?, listener: ISportModelStateListener, type: ESportType?) {
        val r = linkedOrRefuse(w)
        if (r == null || workout != null) {
            later { listener.onSportModelStateChange(SportModelStateData().apply { oprateStauts = ECheckWear.OPEN_FAIL; sportModeType = type }) }
            return
        }
        // The ring keeps one clock: a workout starts after the last one stopped (a workout's seconds are the
        // looper's ticks, which a test's settling runs ahead of the wall clock), so no two share a start.
        val wk = Workout(type, maxOf(System.currentTimeMillis() / 1000, lastWorkoutStopSec + 1))
        workout = wk
        later { listener.onSportModelStateChange(SportModelStateData().apply { oprateStauts = ECheckWear.OPEN_SUCCESS; deviceStauts = 1; sportModeType = type }) }
        fun tick() {
            main.postDelayed({
                if (workout !== wk || ring?.connected != true) return@postDelayed
                // The workout is clocked by these ticks, not by the ring. A paused workout still
                // reports every second with time and steps unchanged. Running adds 1 s and 2 steps
                // per tick, so after 60 s the report shows distance 84, calories 4 and heart rate
                // 118.
                if (!wk.paused) { wk.seconds += 1; wk.steps += 2 }
                sportReportListener?.onSportControlDataChange(workoutInfo(wk, SportOpCode.REPORT))
                tick()
            }, 1000L)
        }
        tick()
    }

    private fun workoutInfo(wk: Workout, op: SportOpCode) = SportControlDataInfo().apply {
        sportDuration = wk.seconds; distance = (wk.steps * 0.7).toInt(); calories = wk.steps / 25; heartRate = 118 + (wk.seconds % 20)
        runState = if (wk.paused) RunState.PAUSED else if (op == SportOpCode.STOP) RunState.STOPPED else RunState.RUNNING
        opCode = op
    }

    fun setSportControlInfo(w: BleWriteResponse?, type: ESportControlType, sportType: ESportType?, listener: ISportControlOptListener) {
        val r = linkedOrRefuse(w)
        val wk = workout
        if (r == null || wk == null) {
            later { listener.onSportControlOptFail() }
            return
        }
        when (type) {
            ESportControlType.PAUSE -> wk.paused = true
            ESportControlType.RESUME -> wk.paused = false
            ESportControlType.STOP -> {
                workout = null
                lastWorkoutStopSec = wk.startSec + wk.seconds
                r.recordWorkout(wk.type?.value ?: 2, wk.startSec, wk.seconds, wk.steps, wk.steps * 0.0007, wk.steps / 25.0, 118)
            }
            else -> Unit
        }
        // The ring reports the metrics as they stand, then confirms the control.
        later {
            listener.onSportControlDataChange(workoutInfo(wk, SportOpCode.REPORT))
            listener.onSportControlOptSuccess()
        }
    }
}
