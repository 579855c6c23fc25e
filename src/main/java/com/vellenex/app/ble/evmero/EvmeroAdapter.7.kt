package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.AlarmItem
import com.vellenex.app.ble.ContactItem
import com.vellenex.app.ble.HealthRemindItem
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.EcgReading
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IAlarm2DataListListener
import com.evmero.protocol.listener.data.IContactOptListener
import com.evmero.protocol.model.datas.AlarmData2
import com.evmero.protocol.model.datas.Contact
import com.evmero.protocol.model.datas.EcgDiagnosis
import com.evmero.protocol.model.datas.HealthRemind
import com.evmero.protocol.model.enums.EContactOpt
import com.evmero.protocol.model.enums.EMultiAlarmOprate
import com.evmero.protocol.model.settings.Alarm2Setting
import java.time.LocalDateTime
import java.time.ZoneId

class EvmeroAdapter : VendorAdapter {
    companion object

    private var currentMac: String? = null

    /**
     * The write code is ignored. Results reach callers only through the alarm and contact
     * listeners.
     */
    private val writeResponse =
        object : IBleWriteResponse {
            override fun onResponse(code: Int) {
            }
        }

    /**
     * LinkedHashMap keeps first-insertion order, so the reminder list is emitted in the order
     * types were first cached. Re-putting a key keeps its place.
     */
    private val healthRemindCache = LinkedHashMap<Int, HealthRemind>()

    private fun toEcgReading(ecg: EcgDiagnosis): EcgReading? {
        // If vpSp() throws, the ECG type falls back to 0, and that value is used for every mV
        // conversion below.
        val ecgType = runCatching { vpSp().getECGType() }.getOrDefault(0)
        val samples = mutableListOf<Int>()
        val signalsMv = mutableListOf<Float>()
        // Int.MAX_VALUE entries are skipped, so samples and signalsMv stay the same length. A
        // missing power at the original index converts with 0.
        ecg.filterSignals?.forEachIndexed { index, value ->
            if (value != Int.MAX_VALUE) {
                samples.add(value)
                val power = ecg.powers?.getOrNull(index) ?: 0
                signalsMv.add(ecgRawToMv(value, ecgType, power))
            }
        }

        val timeBean = ecg.timeBean
        // If the timestamp fields cannot form a LocalDateTime (for example, month 0),
        // LocalDateTime.of throws and the whole reading is dropped. Valid fields are read in the
        // phone's default zone.
        val measuredAt =
            runCatching {
                LocalDateTime.of(timeBean.year, timeBean.month, timeBean.day, timeBean.hour, timeBean.minute, timeBean.second)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
            }.getOrNull() ?: return null

        // Zero or negative device values become null. sampleRateHz prefers drawfrequency and falls
        // back to frequency. hrvMs keeps only 1..254. qrsAmp and stMeanAmp are divided by 100, so
        // 125 becomes 1.25. A converted diagnosis is always reported with progress 100 and
        // complete.
        return EcgReading(
            samples = samples,
            signalsMv = signalsMv,
            sampleRateHz = ecg.drawfrequency.takeIf { it > 0 } ?: ecg.frequency.takeIf { it > 0 },
            ecgType = ecgType,
            diseaseResult = ecg.diseaseResult?.toList() ?: emptyList(),
            diseaseRisk = ecg.diseaseRisk.takeIf { it > 0 },
            heartRate = ecg.heartRate.takeIf { it > 0 },
            hrvMs = ecg.hrv.takeIf { it in 1..254 },
            respRate = ecg.respRate.takeIf { it > 0 },
            qtMs = ecg.qtTime.takeIf { it > 0 },
            durationSec = ecg.duration.takeIf { it > 0 },
            drawFrequencyHz = ecg.frequency.takeIf { it > 0 },
            leadOffType = ecg.leadOffType,
            detectHeartRate = ecg.detectHeart?.toList() ?: emptyList(),
            detectHrvMs = ecg.detectHrv?.toList() ?: emptyList(),
            detectQtMs = ecg.detectQT?.toList() ?: emptyList(),
            diseaseSdnn = ecg.diseaseSdnn.takeIf { it > 0 },
            diseaseRmssd = ecg.diseaseRmssd.takeIf { it > 0 },
            qrsAmp = ecg.qrsAmp.takeIf { it != 0 }?.let { it / 100f },
            qrsTimeMs = ecg.qrsTime.takeIf { it > 0 },
            stMeanAmp = ecg.stMeanAmp.takeIf { it != 0 }?.let { it / 100f },
            qrsDirection = qrsDirection(signalsMv),
            myocarditisRisk = ecg.myocarditisRisk.takeIf { it > 0 },
            chdRisk = ecg.chdRisk.takeIf { it > 0 },
            angioscleroticRisk = ecg.angioscleroticRisk.takeIf { it > 0 },
            pressureIndex = ecg.pressureIndex.takeIf { it > 0 },
            fatigueIndex = ecg.fatigueIndex.takeIf { it > 0 },
            isSuccess = ecg.isSuccess,
            progress = 100,
            isComplete = true,
            measuredAt = measuredAt,
        )
    }

    /**
     * Any exception from vpSp() counts as unsupported.
     */
    override val supportsAlarm: Boolean
        get() = kotlin.runCatching { vpSp().isSupportMultiAlarm() }.getOrDefault(false)

    private fun alarmListener(): IAlarm2DataListListener =
        object : IAlarm2DataListListener {
            override fun onAlarmDataChangeListListener(data: AlarmData2) {
                val items = (data.alarm2SettingList ?: listOf()).map {
                    AlarmItem(
                        alarmId = it.alarmId,
                        hour = it.alarmHour,
                        minute = it.alarmMinute,
                        repeatMask = it.repeatStatus.orEmpty(),
                        enabled = it.isOpen,
                        scene = it.scene,
                    )
                }
                // With no currentMac, the callback's results are dropped. Otherwise the alarm list
                // is emitted even after a failed operation, as an empty list when the device sent
                // none.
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
                                // Only these four failures carry a message. Successes and any
                                // other result carry null.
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
        // A fresh listener is created per call, so each call's results come back through its own
        // instance.
        VPOperateManager.getInstance().addAlarm2(writeResponse, alarmListener(), setting)
    }

    /**
     * Unlike read and add, an unsupported device returns here without emitting an Error.
     */
    override fun deleteAlarm(alarmId: Int) {
        if (!supportsAlarm) {
            return
        }
        log("删除闹钟 id=$alarmId")
        // Only alarmId is set. The other fields keep their default values.
        val setting = Alarm2Setting()
        setting.alarmId = alarmId
        VPOperateManager.getInstance().deleteAlarm2(writeResponse, alarmListener(), setting)
    }

    override val supportsContacts: Boolean
        get() = kotlin.runCatching { vpSp().isSupportContactFunction() }.getOrDefault(false)

    private fun contactListener(): IContactOptListener =
        object : IContactOptListener {
            override fun onContactOptSuccess(
                opt: EContactOpt,
                id: Int,
            ) {
                currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "contact", true, "联系人操作成功")) }
                // After any successful change, the list is re-read so observers get the device's
                // current contacts. Read callbacks never call readContacts, so this does not loop.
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
                        contactId = it.contactID,
                        name = it.name,
                        phone = it.phoneNumber,
                        isSos = it.isSettingSOS,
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
        // The last Contact argument is true only when getContactType() returns 2. A throwing
        // vpSp() yields false.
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
        // Returns silently when unsupported, with no Error event.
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
     * Missing start or end times format as "00:00", and hour 7 minute 5 gives "07:05". When des is
     * null, typeName falls back to the enum constant name.
     */
    private fun emitHealthReminds() {
        currentMac?.let { mac ->
            emit(
                VendorEvent.HealthRemindsReceived(
                    mac,
                    healthRemindCache.values.map { hr ->
                        HealthRemindItem(
                            type = hr.remindType.flag,
                            typeName = hr.remindType.des ?: hr.remindType.name,
                            enabled = hr.status,
                            startTime = "%02d:%02d".format(hr.startTime?.hour ?: 0, hr.startTime?.minute ?: 0),
                            endTime = "%02d:%02d".format(hr.endTime?.hour ?: 0, hr.endTime?.minute ?: 0),
                            intervalMinutes = hr.interval,
                        )
                    },
                ),
            )
        }
    }

}
