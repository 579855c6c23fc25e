package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.Metric
import com.evmero.protocol.model.datas.DeviceFunctionPackage1
import com.evmero.protocol.model.datas.DeviceFunctionPackage2
import com.evmero.protocol.model.datas.DeviceFunctionPackage3
import com.evmero.protocol.model.datas.DeviceFunctionPackage4
import com.evmero.protocol.model.datas.DeviceFunctionPackage5
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.enums.DeviceManualDataType
import com.evmero.protocol.model.enums.EFunctionStatus
import com.evmero.protocol.model.settings.CustomSettingData

// Members used here but declared elsewhere in the class:
//   private fun vpSp(): VpSpGetUtil
//   private fun chooseInt(legacy: Int, pkg: Int?): Int
//   statusOf, isOn, sdkSupports, manualSupports, v80Declared, fatigueSupported, log
internal class EvmeroAdapter : VendorAdapter {

    companion object {
        /** 计步能力的编码。 */
        private const val CODE_STEPS = "steps"
    }

    /** 最近一次收到的 SDK 自定义设置。 */
    private var lastCustomSetting: CustomSettingData? = null

    /** 当前设备名，用于诊断日志。 */
    private var currentDeviceName: String? = null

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
        // Entries are appended in call order: the data layer first, then features, then info
        // items. Callers see that order. The 128 capacity only presizes the list and does not cap
        // it.
        val s = ArrayList<CapabilitySpec>(128)
        // Every data entry is always added, whatever its status. The return value only reports
        // whether that status counts as on.
        fun dataCap(code: String, metric: Metric, label: String, onDevice: Boolean, note: String, status: EFunctionStatus): Boolean {
            s += CapabilitySpec(code, metric, CapLayer.DATA, status, method = label, onDevice = onDevice, note = note)
            return isOn(status)
        }
        fun featureCap(code: String, label: String, status: EFunctionStatus?): Boolean {
            // When the status is null, no entry is added at all. A feature that neither source
            // reports is therefore absent from the list, not listed as unsupported.
            val st = status ?: return false
            s += CapabilitySpec(code, Metric.NONE, CapLayer.FEATURE, st, method = label, onDevice = false, note = "")
            return isOn(st)
        }
        fun infoCap(code: String, label: String, value: Int): Boolean {
            // The status is derived from the number. The return treats 0 and negative values as
            // "off", so a value of 3 returns true and 0 returns false.
            s += CapabilitySpec(code, Metric.NONE, CapLayer.INFO, statusFromNum(value), method = label)
            return value > 0
        }

        // ---- 数据层 ----
        // 设备支持手动读取的数据类型，读取失败时为空表
        val mtypes = runCatching { vpSp().supportReadDeviceManual }.getOrNull().orEmpty()
        // Heart rate and SpO2 merge the legacy bit with package 1. The other data items merge with
        // whichever package their call below names.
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
        // Support from any single source wins. Otherwise the merged status is kept as is, which
        // may be UNSUPPORT or another non-on value.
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
        // Met does not consult any function package. It is forced to SUPPORT when the bit, either
        // SDK query, the manual-read list or the declaration says so, and otherwise keeps the raw
        // bit. Because `||` short-circuits, the later SDK queries run only while the earlier
        // checks are off.
        dataCap(
            "met", Metric.MET, "梅脱", false,
            "厂商推算 · 单次测量 / 设备端记录",
            metV,
        )
        // 身体成分：任一来源表明支持即视为支持
        val bodySt = statusOf(f.bodyComponent, op4?.bodyComponent)
        // The package-merged status is kept unless the SDK query or the declaration reports
        // support. In that case it is overridden to SUPPORT.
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
        // Support from the manual-read list also counts here. If reading that list failed it is
        // empty, so this check contributes nothing.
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
        // Steps and sleep are added as SUPPORT for every device, without checking any bit.
        dataCap(
            CODE_STEPS, Metric.STEPS, "计步", true,
            "30 分钟运动汇总 / 当日累计",
            EFunctionStatus.SUPPORT,
        )
        // This runs after all the overrides, so it logs the final met/body/blood/gsr/fatigue
        // values rather than the raw bits.
        log(
            "能力证据：device=" + currentDeviceName + " met=" + isOn(metV) + " body=" + isOn(bodyV) + " blood=" + isOn(
                bloodV,
            ) + " gsr=" + isOn(gsrV) + " fatigue=" + fatigueSt + " 睡眠=基础能力 计步=基础能力",
        )
        // Each SDK getter is wrapped separately. One that throws logs "null" instead of aborting
        // capability mapping, and the SDK is queried again here purely for the log.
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
        // This is read only from the last stored custom setting. Before any custom setting has
        // arrived, this entry is missing from the list.
        featureCap("findPhoneByDevice", "设备查找手机", lastCustomSetting?.findPhoneUi)
        featureCap("agps", "AGPS 定位", statusOf(f.agps, op3?.agpsFunction))
        featureCap("bloodGlucoseAdjusting", "血糖校准", statusOf(f.bloodGlucoseAdjusting, op3?.bloodGlucoseAdjusting))
        featureCap("bloodGlucoseMultipleAdjusting", "血糖多次校准", statusOf(f.bloodGlucoseMultipleAdjusting, op3?.bloodGlucoseMultipleAdjusting))
        featureCap("bloodGlucoseRiskAssessment", "血糖风险评估", statusOf(f.bloodGlucoseRiskAssessment, op3?.bloodGlucoseRiskAssessment))
        featureCap("bloodComponentSingleCalibration", "血液成分单点校准", statusOf(f.bloodComponentSingleCalibration, op4?.bloodComponentSingleCalibration))
        featureCap("hrvAppDetectFunction", "App 端 HRV 检测", statusOf(f.hrvAppDetectFunction, op2?.hrvAppDetectFunction))
        // This takes only the support-data field, with no package fallback. The same applies to
        // resetData, server4g and the four health-assessment items below.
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
        // Mini checkup is upgraded to SUPPORT when the SDK query reports it. Otherwise the merged
        // status is used unchanged.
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
        // This rests only on the SDK query. A thrown exception counts as false, so the entry is
        // always added, as SUPPORT or UNSUPPORT, and never omitted.
        featureCap(
            "ecgMultiLead", "多导联心电",
            if (ecgProperty) EFunctionStatus.SUPPORT else EFunctionStatus.UNSUPPORT,
        )
        val pttFunction = runCatching { vpSp().isSupportPttControl() }.getOrDefault(false)
        // This uses the same SDK query fallback as multi-lead ECG. It is separate from the
        // pttControl entry above, which comes from the function bits.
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
        infoCap("originProtcolVersion", "原始协议版本", chooseInt(f.originProtcolVersion, op2?.originProtocolVersion))
        infoCap("bigDataTranType", "大块传输类型", chooseInt(f.bigDataTranType, op3?.bigDataTranType))
        infoCap("wathcDay", "设备存储数据天数", chooseInt(f.wathcDay, op2?.watchDataDayNumber))
        infoCap("sportmodelday", "运动模式保存天数", chooseInt(f.sportmodelday, op2?.sportModelDay))
        infoCap("watchUiServerCount", "表盘市场个数", chooseInt(f.watchUiServerCount, op3?.watchUiServerCount))
        infoCap("watchUiCoustomCount", "自定义表盘个数", chooseInt(f.watchUiCoustomCount, op3?.watchUiCustomCount))
        infoCap("temptureType", "体温方案类型", chooseInt(f.temptureType, op3?.temperatureType))
        infoCap("ecgType", "心电方案类型", chooseInt(f.ecgType, op2?.ecgType))
        infoCap("stressType", "压力方案类型", chooseInt(f.stressType, op3?.stressType))
        // The met type comes from the support data alone. No package value is merged in.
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

        // The returned list always contains every data and info entry. Only feature entries can be
        // missing, when their status is null.
        return s
    }

}
