// Stand-in for the Evmero V80 ring itself (the device), written from what the app's EvmeroAdapter
// calls and expects; no vendor protocol is recalled here. The VPOperateManager stand-in talks to it.
package com.evmero.ring

import com.evmero.protocol.model.datas.BloodComponent
import com.evmero.protocol.model.datas.EcgDetectResult
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.datas.FunctionSocailMsgData
import com.evmero.protocol.model.datas.HealthRemind
import com.evmero.protocol.model.datas.MealInfo
import com.evmero.protocol.model.datas.PersonInfoData
import com.evmero.protocol.model.datas.PwdData
import com.evmero.protocol.model.datas.SleepData
import com.evmero.protocol.model.datas.SportModelOriginHeadData
import com.evmero.protocol.model.datas.SportModelOriginItemData
import com.evmero.protocol.model.datas.TimeData
import com.evmero.protocol.model.datas.AutoMeasureData
import com.evmero.protocol.model.datas.Contact
import com.evmero.protocol.model.enums.EAutoMeasureType
import com.evmero.protocol.model.enums.EFunctionStatus
import com.evmero.protocol.model.enums.EOprateStauts
import com.evmero.protocol.model.enums.EWomenStatus
import com.evmero.protocol.model.enums.HealthRemindType
import com.evmero.protocol.model.settings.Alarm2Setting
import com.evmero.protocol.model.settings.BreathBreakRemindSetting
import com.evmero.protocol.model.settings.CustomSettingData
import com.evmero.protocol.model.settings.DeviceTimeSetting
import com.evmero.protocol.model.settings.WomenSetting
import java.util.Calendar
import java.util.Random

/**
 * One ring lying near the phone. It advertises under [name]/[address], accepts a connection,
 * then answers the password check with [password]; while connected it keeps its settings (alarms,
 * contacts, reminders, auto-measure, women's cycle, calibrations, clock, person info) so that what
 * is written reads back, measures on request, and keeps sleep, step, sport and ECG history.
 * It is worn and charged; readings come from [random], seeded per ring so runs repeat.
 */
class VirtualRing(
    val address: String = "D4:8A:C1:20:80:01",
    val name: String = "V80",
    val rssi: Int = -52,
    val password: String = "0000",
    val firmwareVersion: String = "V80_01.07.00",
    val deviceNumber: String = "8001",
) {
    /** Whether a phone holds the link. */
    @Volatile var connected = false
        private set
    /** Whether the password check passed on the current link. */
    @Volatile var authenticated = false
        private set
    var batteryPercent = 86
    /** Off after a power-off command until the wearer presses the ring's button. */
    @Volatile var poweredOn = true
        private set
    val random = Random(address.hashCode().toLong())

    // ---- settings (what is written is read back) ----
    val alarms = mutableListOf<Alarm2Setting>()
    val contacts = mutableListOf<Contact>()
    val healthReminds = linkedMapOf<Int, HealthRemind>()
    val autoMeasure = mutableListOf<AutoMeasureData>()
    var women = WomenSetting().apply {
        womenStatus = EWomenStatus.NONE; menseLength = 5; menesInterval = 28; menesLasterday = TimeData(System.currentTimeMillis() / 1000 - 10 * 86400L)
    }
    var apnea = BreathBreakRemindSetting().apply {
        startHour = 22; startMinute = 0; endHour = 8; endMinute = 0; minOxygen = 90; duringTime = 10; remindTime = 5; oprateSetting = 1; openStatus = 0
    }
    var sosCallTimes = 3
    var bpCalibration: Triple<Boolean, Int, Int> = Triple(false, 120, 80)
    var bgCalibration: Pair<Boolean, Float> = Pair(false, 5.6f)
    var bgMultiCalibration: Pair<Boolean, List<MealInfo>> = Pair(false, listOf(MealInfo(1, 5.0f, 7.0f, 420, 540), MealInfo(2, 5.2f, 7.4f, 720, 840), MealInfo(3, 5.1f, 7.2f, 1080, 1200)))
    var bloodComponentCalibration: Pair<Boolean, BloodComponent> = Pair(false, BloodComponent(320f, 4.5f, 1.2f, 1.3f, 2.6f))
    var clock: DeviceTimeSetting? = null
    var person: PersonInfoData? = null
    val custom = CustomSettingData().apply { findPhoneUi = EFunctionStatus.SUPPORT_OPEN }
    val social = FunctionSocailMsgData().apply {
        phone = EFunctionStatus.SUPPORT_OPEN; msg = EFunctionStatus.SUPPORT_OPEN; wechat = EFunctionStatus.SUPPORT_OPEN; qq = EFunctionStatus.SUPPORT_CLOSE
        dingding = EFunctionStatus.SUPPORT_CLOSE; wxWork = EFunctionStatus.SUPPORT_CLOSE; gmail = EFunctionStatus.UNSUPPORT; other = EFunctionStatus.SUPPORT_CLOSE
    }
    /** Dial image data received for the screen, and the length the app announced for it. */
    val dialData = java.io.ByteArrayOutputStream()
    var dialExpected = 0
    /** Notifications and calls pushed to the ring's screen, newest last. */
    val shownMessages = mutableListOf<String>()

    // ---- history ----
    val ecgRecords = mutableListOf<EcgDetectResult>()
    val sportHeads = mutableListOf<SportModelOriginHeadData>()
    val sportItems = mutableMapOf<SportModelOriginHeadData, List<SportModelOriginItemData>>()

    init {
        resetSettings()
        seedSportHistory()
    }

    /** What the ring says it can do (the V80: every job the app offers). */
    fun functionSupport(): FunctionDeviceSupportData = FunctionDeviceSupportData().apply {
        val s = EFunctionStatus.SUPPORT
        heartDetect = s; rateTag = 7; bp = s; bpTag = 3; spo2H = s; spo2hType = 9; spo2HBreathBreak = s; spo2hShow = s
        fatigue = s; fatigueTag = 1; hrvFunction = s; hrvAppDetectFunction = s; hrvType = 8; allDayHrvFunc = s
        temperatureFunction = s; temptureType = 1; bloodGlucose = s; bloodGlucoseTag = 8; bloodGlucoseAdjusting = s
        bloodGlucoseMultipleAdjusting = s; bloodGlucoseRiskAssessment = s; beathFunction = s; ecg = s; ecgType = 7
        stress = s; stressType = 3; met = s; metType = 3; bodyComponent = s; bloodComponent = s; bloodComponentTag = 3
        bloodComponentSingleCalibration = s; gsr = s; miniCheckup = s; miniCheckupTag = 1; precisionSleep = s
        alarm2 = s; alarmTag = 1; healthRemind = s; camera = s; women = s; womenTag = 1; sportModel = s; multSportModel = s
        sportModelType = 1; sportmodelday = 3; findDeviceByPhone = s; contactFunction = s; contactType = 2; autoMeasure = s
        angioAdjuster = s; pttControl = s; pttControlTag = 1; originProtcolVersion = 3; wathcDay = 3; cpuType = 0; allMsgLength = 120
        deviceFunctionPackage1.apply { heartRateDetect = s; spo2H = s; bloodPressure = s; fatigue = s; alarm = s; camera = s; women = s; healthRemind = s; spo2hType = 9 }
        deviceFunctionPackage2.apply { hrvFunction = s; breathFunction = s; ecgFunction = s; hrvAppDetectFunction = s; sportModelFunction = s; multSportMode = s; ecgType = 7; hrvType = 8 }
        deviceFunctionPackage3.apply { temperatureFunction = s; bloodGlucose = s; stressFunction = s; findDeviceByPhoneFunction = s; contactFunction = s; contactType = 2 }
        deviceFunctionPackage4.apply { bodyComponent = s; bloodComponent = s; miniCheckup = s; autoMeasure = s }
        deviceFunctionPackage5.apply { gsr = s; pttControl = s }
    }

    fun pwdData(): PwdData = PwdData().apply {
        deviceNumber = this@VirtualRing.deviceNumber; deviceVersion = firmwareVersion; deviceTestVersion = "00"; setmStatus(EOprateStauts.OPRATE_SUCCESS)
    }

    /** A phone takes the link (it must still pass the password check). */
    fun acceptConnection(): Boolean {
        if (!poweredOn || batteryPercent <= 0) return false
        connected = true
        authenticated = false
        return true
    }

    fun checkPassword(pwd: String?): Boolean {
        authenticated = connected && pwd == password
        return authenticated
    }

    fun dropConnection() {
        connected = false
        authenticated = false
    }

    /** Powers the ring off: the link drops and it stops advertising. */
    fun powerOff() {
        dropConnection()
        poweredOn = false
    }

    /** The wearer presses the button: the ring powers on and advertises again. */
    fun pressButton() {
        poweredOn = true
    }

    /** Factory reset: settings back to defaults, history cleared. */
    fun resetSettings() {
        alarms.clear(); contacts.clear(); ecgRecords.clear()
        healthReminds.clear()
        for (t in HealthRemindType.values()) {
            if (t == HealthRemindType.ALL) continue
            healthReminds[t.flag] = HealthRemind(t, TimeData(0, 0, 0, 9, 0, 0, 0), TimeData(0, 0, 0, 18, 0, 0, 0), 60, false)
        }
        autoMeasure.clear()
        for (t in EAutoMeasureType.values()) {
            autoMeasure += AutoMeasureData().apply {
                funType = t; protocolType = 1; isSwitchOpen = t == EAutoMeasureType.PULSE_RATE; currentStartMinute = 0; currentEndMinute = 1439
                measureInterval = 30; isIntervalModify = true; isSlotModify = true; stepUnit = 5; supportStartMinute = 0; supportEndMinute = 1439
            }
        }
        sosCallTimes = 3
    }

    /** Sleep history: one night per day for the last [days] days, newest first. */
    fun sleepNights(days: Int): List<Pair<String, SleepData>> {
        val out = mutableListOf<Pair<String, SleepData>>()
        val today = Calendar.getInstance()
        for (i in 0 until days.coerceAtLeast(1)) {
            val wake = (today.clone() as Calendar).apply {
                add(Calendar.DAY_OF_YEAR, -i); set(Calendar.HOUR_OF_DAY, 7); set(Calendar.MINUTE, 5 + (i * 7) % 30); set(Calendar.SECOND, 0)
            }
            if (wake.timeInMillis > System.currentTimeMillis()) continue
            val nightRandom = Random(address.hashCode() * 31L + wake.get(Calendar.DAY_OF_YEAR))
            val total = 390 + nightRandom.nextInt(90)
            val down = (wake.clone() as Calendar).apply { add(Calendar.MINUTE, -total) }
            // Five-minute stages: 0 light, 1 awake, 2 deep.
            val line = StringBuilder()
            for (k in 0 until total / 5) {
                val r = nightRandom.nextInt(100)
                line.append(if (k < 3 || r < 6) '1' else if (r < 35) '2' else '0')
            }
            val deep = line.count { it == '2' } * 5
            val light = line.count { it == '0' } * 5
            val date = "%04d-%02d-%02d".format(wake.get(Calendar.YEAR), wake.get(Calendar.MONTH) + 1, wake.get(Calendar.DAY_OF_MONTH))
            out += date to SleepData().apply {
                this.date = date
                sleepDown = TimeData(down.timeInMillis / 1000); sleepUp = TimeData(wake.timeInMillis / 1000)
                allSleepTime = total; deepSleepTime = deep; lowSleepTime = light; sleepQulity = 3 + nightRandom.nextInt(3)
                wakeCount = line.count { it == '1' }; sleepLine = line.toString()
            }
        }
        return out
    }

    /** Steps walked today so far: a steady day's walking up to now. */
    fun stepsToday(): Int {
        val c = Calendar.getInstance()
        val minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
        return if (minutes < 420) 0 else (minutes - 420) * 9
    }

    private fun seedSportHistory() {
        val now = System.currentTimeMillis() / 1000
        for (d in 1..2) {
            val start = TimeData(now - d * 86400L - 3600)
            val head = SportModelOriginHeadData().apply {
                date = start.dateForDb; startTime = start; stopTime = TimeData(now - d * 86400L - 3600 + 1800)
                sportTime = 1800; sportDuration = 1800; sportType = if (d == 1) 1 else 2; stepCount = 3600 + d * 150
                distance = 3.1 + d * 0.2; kcals = 210.0 + d * 12; averRate = 124 + d; oxsporttimes = 300
            }
            sportHeads += head
            sportItems[head] = (0 until 30).map { m ->
                SportModelOriginItemData().apply { date = head.date; startTime = start; minute = m; rate = 110 + (m * 7 + d) % 30; step = 120 }
            }
        }
    }

    /** A workout the ring recorded (from the app's start/stop). */
    fun recordWorkout(sportType: Int, startSec: Long, durationSec: Int, steps: Int, distanceKm: Double, kcal: Double, avgRate: Int) {
        val start = TimeData(startSec)
        val head = SportModelOriginHeadData().apply {
            date = start.dateForDb; startTime = start; stopTime = TimeData(startSec + durationSec); sportTime = durationSec; sportDuration = durationSec
            this.sportType = sportType; stepCount = steps; distance = distanceKm; kcals = kcal; averRate = avgRate
        }
        sportHeads += head
        sportItems[head] = (0 until (durationSec / 60).coerceAtLeast(1)).map { m ->
            SportModelOriginItemData().apply { date = head.date; startTime = start; minute = m; rate = avgRate; step = steps / ((durationSec / 60).coerceAtLeast(1)) }
        }
    }

    /** The next reading of a measurement, around [base] within ±[spread]. */
    fun reading(base: Int, spread: Int): Int = base - spread + random.nextInt(spread * 2 + 1)

    companion object {
        /** The rings within reach of the phone. */
        @JvmStatic val nearby: MutableList<VirtualRing> = mutableListOf(VirtualRing())

        @JvmStatic fun find(mac: String?): VirtualRing? = nearby.firstOrNull { it.address.equals(mac, ignoreCase = true) }
    }
}
