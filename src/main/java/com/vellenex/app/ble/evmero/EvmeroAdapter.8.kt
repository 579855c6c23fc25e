package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.IHealthRemindListener
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IAutoMeasureSettingDataListener
import com.evmero.protocol.listener.data.IBatteryDataListener
import com.evmero.protocol.listener.data.IFindDevicelistener
import com.evmero.protocol.listener.data.IFindPhonelistener
import com.evmero.protocol.listener.oad.OnGetOadVersionListener
import com.evmero.protocol.model.OadFileBean
import com.evmero.protocol.model.datas.AutoMeasureData
import com.evmero.protocol.model.datas.BatteryData
import com.evmero.protocol.model.datas.Contact
import com.evmero.protocol.model.datas.HealthRemind
import com.evmero.protocol.model.datas.PwdData
import com.evmero.protocol.model.enums.EAutoMeasureType
import com.evmero.protocol.model.enums.HealthRemindType
import com.evmero.protocol.model.settings.CustomSettingData
import com.evmero.protocol.model.settings.OadSetting
import java.util.concurrent.atomic.AtomicBoolean

class EvmeroAdapter : VendorAdapter {
    /** 当前已连上设备的 MAC；未连接时为 null。 */
    internal var currentMac: String? = null

    /** 最近一次收到的个性化设置回执。 */
    internal var lastCustomSetting: CustomSettingData? = null

    /** 配对时拿到的密码/版本信息。 */
    private var lastPwdData: PwdData? = null

    /** 按统一类型缓存的自动测量设置（读回或下发成功后更新）。 */
    internal val autoMeasureCache: MutableMap<AutoMeasureType, AutoMeasureData> = mutableMapOf()

    /** 把长任务串行排队执行。 */
    private val serialQueue = SerialBleQueue()

    /** 所有下发命令共用的写回执。 */
    private val writeResponse = object : IBleWriteResponse {
        // The write result code is discarded; outcomes are reported only through each operation's
        // listener.
        override fun onResponse(code: Int) = Unit
    }

    /**
     * 健康提醒缓存——按提醒类型 flag 存。
     * [IHealthRemindListener.onHealthRemindReadingComplete] 时把整段汇总 emit。
     */
    private val healthRemindCache = LinkedHashMap<Int, HealthRemind>()

    companion object

    // ---------------------------------------------------------------------------------------
    // 设备健康提醒
    // ---------------------------------------------------------------------------------------

    private fun healthRemindListener(): IHealthRemindListener = object : IHealthRemindListener {
        override fun onHealthRemindRead(healthRemind: HealthRemind) {
            // Keyed by the type flag, so a later read, report or setting echo for the same type
            // replaces the earlier entry.
            healthRemindCache[healthRemind.remindType.flag.toInt()] = healthRemind
        }

        override fun onHealthRemindReadingComplete() {
            emitHealthReminds()
        }

        override fun onHealthRemindReadFailed() {
            emit(VendorEvent.Error(op = "healthRemind", message = "读取健康提醒失败"))
        }

        override fun onHealthRemindReport(healthRemind: HealthRemind) {
            healthRemindCache[healthRemind.remindType.flag.toInt()] = healthRemind
            emitHealthReminds()
        }

        // The device's echoed reminder is stored, then the full list is emitted before the save
        // result, so listeners see the new state first.
        override fun onHealthRemindSettingSuccess(healthRemind: HealthRemind) {
            healthRemindCache[healthRemind.remindType.flag.toInt()] = healthRemind
            emitHealthReminds()
            // The save result is only emitted while a MAC is set; the cache update above happens
            // regardless.
            currentMac?.let { mac ->
                emit(
                    VendorEvent.DeviceOpResult(
                        mac = mac,
                        op = "healthRemind",
                        success = true,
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
                        success = false,
                        message = "设置失败：${healthRemindType.des}",
                    ),
                )
            }
        }

        // A failed report is ignored and the cache is left unchanged.
        override fun onHealthRemindReportFailed() {
        }

        override fun functionNotSupport() {
            emit(VendorEvent.Error(op = "healthRemind", message = "设备不支持健康提醒"))
        }
    }

    /** 读取全部健康提醒。 */
    override fun readHealthReminds() {
        // Reading reports an error when unsupported, while setting returns silently.
        if (!supportsHealthRemind) {
            emit(VendorEvent.Error(op = "healthRemind", message = "当前设备不支持健康提醒功能"))
            return
        }
        log("读取健康提醒（readHealthRemind）")
        // Cleared before reading ALL so types from an earlier read or device do not leak into the
        // summary emitted on completion.
        healthRemindCache.clear()
        VPOperateManager.getInstance().readHealthRemind(HealthRemindType.ALL, healthRemindListener(), writeResponse)
    }

    /** 单开某一类提醒。入参 [typeCode] 为提醒类型 flag；只切 open，不改其它字段。 */
    override fun setHealthRemind(typeCode: Int, open: Boolean) {
        if (!supportsHealthRemind) return
        // Only open is changed via copy, so every other field must come from a stored read;
        // without one, nothing is sent.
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
        // An exception while checking support counts as unsupported.
        val support = runCatching { vpSp().isSupportFindDeviceByPhone() }.getOrDefault(false)
        if (!support) {
            // With no MAC set, the unsupported result is not reported at all.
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
        val status = lastCustomSetting?.findPhoneUi
        // Nothing is registered until a custom setting receipt is stored; calling again after that
        // registers the listener.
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
        serialQueue.enqueue("readAutoMeasureSettings") { done ->
            VPOperateManager.getInstance().readAutoMeasureSettingData(
                writeResponse,
                object : IAutoMeasureSettingDataListener {
                    override fun onSettingDataChange(list: List<AutoMeasureData>?) {
                        // With no connected MAC the whole list is dropped, including the cache
                        // update.
                        val mac = currentMac ?: return
                        // Device types with no unified mapping are skipped and not cached; an
                        // empty or null list still emits an event with no configs.
                        val configs = list.orEmpty().mapNotNull { data ->
                            val type = data.toUiType() ?: return@mapNotNull null
                            autoMeasureCache[type] = data
                            data.toAutoMeasureConfig()
                        }
                        emit(VendorEvent.AutoMeasureSettingsReceived(mac, configs))
                    }

                    override fun onSettingDataChangeFail() {
                        emit(VendorEvent.Error(op = "autoMeasure", message = "读取自动测量设置失败"))
                    }

                    override fun onSettingDataChangeSuccess() = Unit
                },
            )
            // Released right after the read is sent; the listener below may still fire after later
            // queued tasks begin.
            done(true)
        }
    }

    override fun setAutoMeasureSetting(setting: AutoMeasureConfig) {
        val vpType = setting.type.toVpType()
        // The type mapping is checked before device capability, so that error takes precedence.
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
                // The protocolType read back from the device is reused so the write matches it;
                // with no cached read it falls back to 0.
                protocolType = cached?.protocolType ?: 0
                isSwitchOpen = setting.open
                currentStartMinute = setting.startMinuteOfDay
                currentEndMinute = setting.endMinuteOfDay
                measureInterval = setting.intervalMinutes
            }
            // 只处理第一次成功回执
            val applySuccess = AtomicBoolean(false)
            fun emitApplied() {
                if (applySuccess.compareAndSet(false, true)) {
                    autoMeasureCache[setting.type] = data
                    currentMac?.let {
                        emit(VendorEvent.AutoMeasureSettingApplied(it, setting))
                    }
                }
            }
            VPOperateManager.getInstance().setAutoMeasureSettingData(
                writeResponse,
                data,
                object : IAutoMeasureSettingDataListener {
                    override fun onSettingDataChange(list: List<AutoMeasureData>?) {
                        emitApplied()
                    }

                    override fun onSettingDataChangeSuccess() {
                        emitApplied()
                    }

                    override fun onSettingDataChangeFail() {
                        emit(
                            VendorEvent.Error(
                                op = "autoMeasure",
                                message = "自动测量设置失败：${setting.type.label}",
                            ),
                        )
                    }
                },
            )
            // The queue slot is released as soon as the write is issued, not when the device
            // answers, so replies can arrive after the next queued task has started.
            done(true)
        }
    }

    /**
     * This when has no else branch, so adding an AutoMeasureType will not compile until it is
     * mapped here; keep it the inverse of toUiType.
     */
    private fun AutoMeasureType.toVpType(): EAutoMeasureType? = when (this) {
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
     * The else branch maps any device type without a unified counterpart to null, so callers drop
     * it.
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
        val mac = currentMac ?: return
        // Firmware version is emitted only when handshake data exists; battery is read
        // independently and arrives as a separate event.
        lastPwdData?.let { pwd ->
            pwd.deviceVersion?.let { version ->
                emit(VendorEvent.DeviceInfoReceived(mac = mac, firmwareVersion = version))
            }
        }
        VPOperateManager.getInstance().readBattery(writeResponse, object : IBatteryDataListener {
            override fun onDataChange(data: BatteryData?) {
                // A null result is ignored, and percentages outside 0..100 are not emitted.
                val pct = data?.batteryPercent ?: return
                if (pct in 0..100) {
                    emit(VendorEvent.DeviceInfoReceived(mac = mac, batteryPct = pct))
                }
            }
        })
    }

    /** 检查设备固件更新（[VPOperateManager.getOadVersion] + [OnGetOadVersionListener]）。 */
    override fun checkFirmwareUpdate() {
        val mac = currentMac ?: return
        // OadSetting needs the handshake data, so the check fails early without it.
        val pwd = lastPwdData ?: run {
            emit(
                VendorEvent.DeviceOpResult(
                    mac = mac,
                    op = "firmwareCheck",
                    success = false,
                    message = "尚未完成设备握手，请先重新连接",
                ),
            )
            return
        }
        // Null version fields are sent as empty strings.
        val setting = OadSetting(
            mac,
            pwd.deviceVersion.orEmpty(),
            pwd.deviceTestVersion.orEmpty(),
            pwd.deviceNumber,
            false,
            false,
        )
        VPOperateManager.getInstance().getOadVersion(setting, object : OnGetOadVersionListener {
            // Reported as success even when no update exists; for example version "1.2" with des
            // "x" gives "发现新版本 1.2：x", and a blank des adds no colon.
            override fun onNetOadInfo(code: Int, version: String?, des: String?, isNew: Boolean) {
                emit(
                    VendorEvent.DeviceOpResult(
                        mac = mac,
                        op = "firmwareCheck",
                        success = true,
                        message = if (isNew) {
                            "发现新版本 ${version.orEmpty()}${if (!des.isNullOrBlank()) "：$des" else ""}"
                        } else {
                            "当前已是最新版本"
                        },
                    ),
                )
            }

            // Detail info is not forwarded.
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
}
