/*
 * Lets callers drive a wearable through one contract whatever vendor SDK sits behind it, with
 * VendorRegistry choosing the implementation by lowercased vendor key. Core connection,
 * measurement, history, OTA and lifecycle members have no body and must be implemented. The rest
 * default to no-ops, null, empty collections or false. Every command returns Unit, so the only
 * outbound channel the interface itself declares is the listener passed to setEventListener.
 * Capability flags and supported-option sets let callers check before invoking an optional command
 * whose default silently does nothing.
 */
package com.vellenex.app.ble

import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SamplingProfile
import java.time.Instant
import java.time.LocalDate

/**
 * 厂商适配器。每个厂商 SDK 实现一份；经 [VendorRegistry] 按厂商标识分发。
 */
interface VendorAdapter {
    /** 厂商标识，用于注册表分发（不区分大小写）。 */
    val vendor: String

    /** 厂商 SDK 版本。 */
    val sdkVersion: String

    /** 是否支持某一次性测量项。 */
    fun supportsOneShot(metric: Metric): Boolean

    /** 开始扫描。 */
    fun startScan()

    /**
     * Counterpart to startScan; it has no default, so every adapter must supply it.
     */
    fun stopScan()

    /** 连接选中设备。 */
    fun connect(device: ScannedDevice)

    /** 重连已保存的绑定。 */
    fun reconnect(saved: SavedBond)

    /**
     * Abstract like connect and reconnect; once the link ends, connectedMac is expected to return
     * null by its contract.
     */
    fun disconnect()

    /** 触发一次性实时测量。 */
    fun startOneShotMeasurement(metric: Metric)

    /**
     * Takes the Metric so the stop targets the same measurement kind that was passed to
     * startOneShotMeasurement.
     */
    fun stopOneShotMeasurement(metric: Metric)

    /** 读指定日期区间的睡眠历史。 */
    fun readSleepHistory(from: LocalDate, to: LocalDate)

    /** 读指定指标在时间区间内的趋势/历史。 */
    fun readTrend(metric: Metric, from: Instant, to: Instant)

    /** 应用采样档位。 */
    fun applySamplingProfile(profile: SamplingProfile)

    /** 订阅厂商事件。 */
    fun setEventListener(listener: (VendorEvent) -> Unit)

    /** 释放厂商会话句柄。 */
    fun release()

    /** 已连设备 mac（未连接为 null）。默认 null，厂商按能力 override。 */
    fun connectedMac(): String? = null

    // 以下均带默认实现（空操作 / 空值），厂商按能力 override。

    /** 读设备能力。 */
    fun readCapabilities()

    /** 设目标步数。 */
    fun setStepGoal(goal: Int) {}

    /** 当前目标步数；未知时为 null。 */
    fun stepGoal(): Int? = null

    /** 设单位制。 */
    fun setUnitFormat(metric: Boolean) {}

    /** 设用户信息。 */
    fun setUserProfile(profile: UserProfile) {}

    /** 读设备信息。 */
    fun readDeviceInfo() {}

    /** 读设备端手动测量记录。 */
    fun readDeviceManualRecords() {}

    /** OTA 升级。 */
    fun ota(firmwarePath: String, targetVersion: String)

    /** 检查固件更新。 */
    fun checkFirmwareUpdate() {}

    /** 读活动数据。 */
    fun readActivity() {}

    /** 读运动记录。 */
    fun readSportRecords() {}

    /** 读心电历史。 */
    fun readEcgHistory() {}

    /** 读 HRV 分析。 */
    fun readHrvAnalysis() {}

    /** 开始多导联心电。 */
    fun startMultiLeadEcg() {}
    /** 结束多导联心电。 */
    fun stopMultiLeadEcg() {}
    /** 设备端支持的可设选项。 */
    val supportedDeviceOptions: Set<String> get() = emptySet()
    /** 设设备选项。 */
    fun setDeviceOption(key: String, value: String = "") {}

    // 通知
    fun readNotifySettings() {}
    /**
     * Toggles one notification channel by its string code; the default ignores the call.
     */
    fun setNotifyChannel(code: String, open: Boolean) {}
    /** 推送消息通知到设备。 */
    fun pushNotification(packageName: String, channel: String, title: String, content: String) {}

    // PTT / 来电
    fun startPttDetect() {}
    /**
     * Ends PTT detection begun by startPttDetect; no-op unless overridden.
     */
    fun stopPttDetect() {}
    /** 推送来电到设备。 */
    fun pushCall(name: String?, number: String?) {}

    // SOS / 自动测量 / 女性
    fun readSosCallTimes() {}
    /**
     * Writes the count that readSosCallTimes reads back; the default drops the value without
     * error.
     */
    fun setSosCallTimes(times: Int) {}
    fun readAutoMeasureSettings() {}
    /**
     * Takes one AutoMeasureConfig per call; an adapter that does not override it accepts and
     * discards the setting.
     */
    fun setAutoMeasureSetting(setting: AutoMeasureConfig) {}
    fun readWomenConfig() {}
    /** 写女性功能开关。 */
    fun setWomenEnabled(enabled: Boolean) {}

    // 健康提醒
    /** 读健康提醒。 */
    fun readHealthReminds() {}
    /** 设单个类型健康提醒的开关。 */
    fun setHealthRemind(typeCode: Int, open: Boolean) {}
    /** 读闹钟。 */
    fun readAlarms() {}
    /** 设备支持的提醒种类。 */
    val supportedReminders: List<String> get() = emptyList()
    /** 设提醒开关。 */
    fun setReminderOpen(kind: String, open: Boolean) {}
    /** 读提醒。 */
    fun readReminders() {}
    /** 删闹钟。 */
    fun deleteAlarm(alarmId: Int) {}
    /** 设闹钟。 */
    fun addAlarm(hour: Int, minute: Int, repeatMask: String, open: Boolean = true) {}
    /** 读紧急联系人。 */
    fun readContacts() {}
    /** 设紧急联系人。 */
    fun addContact(name: String, phone: String) {}
    /** 删紧急联系人。 */
    fun deleteContact(contactId: Int, name: String, phone: String, sos: Boolean = false) {}
    /** 写紧急联系人 SOS 标。 */
    fun setContactSos(contactId: Int, name: String, phone: String, sos: Boolean) {}

    // 呼吸暂停
    fun readApneaConfig() {}
    /**
     * Enables or disables apnea monitoring; silently ignored unless overridden.
     */
    fun setApneaOpen(open: Boolean) {}

    // 血压/血糖/血脂/多点血糖 标定
    fun setBloodPressureCalibration(enabled: Boolean, high: Int, low: Int) {}
    /**
     * All five component values travel in one call, so a caller must supply each of them even when
     * changing only one.
     */
    fun setBloodComponentCalibration(enabled: Boolean, uricAcid: Float, tcho: Float, tag: Float, hdl: Float, ldl: Float) {}
    fun setBloodGlucoseCalibration(enabled: Boolean, value: Float) {}
    /**
     * Reads the multi-point glucose calibration that setMultiBgCalibration writes back as a single
     * BgMultiCalibration.
     */
    fun readMultiBgCalibration() {}
    fun setMultiBgCalibration(config: BgMultiCalibration) {}
    /** 开始微体检。 */
    fun startMiniCheckup() {}
    /**
     * Ends the checkup started by startMiniCheckup; no-op by default.
     */
    fun stopMiniCheckup() {}

    // 动作原语（无参）
    /** 开相机遥控模式。 */
    fun startCameraMode() {}
    /** 关相机遥控模式。 */
    fun stopCameraMode() {}
    /** 查找设备。 */
    fun findDevice() {}
    /** 恢复运动。 */
    fun resumeWorkout() {}
    /** 结束运动。 */
    fun stopWorkout() {}
    /** 暂停运动。 */
    fun pauseWorkout() {}
    /** 开始运动。 */
    fun startWorkout(type: String) {}

    // 系统设置

    fun factoryReset() {}
    /**
     * Like factoryReset, this defaults to a no-op, so calling it on an adapter without the feature
     * leaves the device unchanged.
     */
    fun restartDevice() {}
    fun powerOff() {}

    // 厂商能力声明。默认 false，厂商 override。
    val supportsNotifySettings: Boolean get() = false
    /**
     * These false defaults match the no-op defaults of the related commands, so an adapter that
     * overrides neither advertises nothing it cannot do.
     */
    val supportsSosCallTimes: Boolean get() = false
    val supportsAutoMeasure: Boolean get() = false
    val supportsWomenConfig: Boolean get() = false
    val supportsContacts: Boolean get() = false
    val supportsAlarm: Boolean get() = false
    val supportsCameraRemote: Boolean get() = false
    val supportsPtt: Boolean get() = false
    val supportsApneaConfig: Boolean get() = false
    val supportsWorkout: Boolean get() = false
    val supportsCalibration: Boolean get() = false
    val supportsMultiLeadEcg: Boolean get() = false
    val supportsMiniCheckup: Boolean get() = false
    /** 健康提醒。默认 false。 */
    val supportsHealthRemind: Boolean get() = false

}
