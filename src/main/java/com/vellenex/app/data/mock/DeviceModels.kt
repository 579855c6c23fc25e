/*
 * Holds a static catalog of wearable device models and answers capability lookups against it. Each
 * model is a DeviceModel literal that lists its per-metric MetricCapability entries, sampling
 * rule, OTA info, attached features and Chinese display text, while the research mask is built
 * through rdModel with placeholder fields. Only models placed in MODELS are reachable: modelById
 * searches that list, and capabilityOf, supportsMetric, metricsFor and realtimeMetricsFor all go
 * through modelById. A null or unlisted id therefore yields null, false or an empty list rather
 * than an error. The label maps and note strings are display data that no function here reads.
 */
package com.vellenex.app.data.mock

import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.data.model.DeviceKind
import com.vellenex.app.data.model.DeviceVendor

/**
 * Id carried by the RW-B2 bracelet literal; that literal is not in MODELS, so
 * modelById(BRACELET_MODEL_ID) returns null and each capability helper below treats this id as
 * having no metrics (supportsMetric gives false, metricsFor gives an empty list).
 */
const val BRACELET_MODEL_ID = "model-band-rwb2"

/**
 * Id carried by the legacy RW-B1 bracelet literal; like the RW-B2 id it is not matched by any
 * entry in MODELS, so every lookup with it resolves to null, false or an empty list.
 */
const val LEGACY_BRACELET_MODEL_ID = "model-band-rwb1"

/**
 * Id of the V80 ring, the one MODELS entry whose caps are written out in this file; for example
 * supportsMetric(RING_MODEL_ID, MetricKey.Ecg) finds the Ecg capability and returns true.
 */
const val RING_MODEL_ID = "model-ring-vps"

/**
 * Passed into rdModel for the mask, so this id resolves through modelById to the research
 * placeholder; ids are compared by plain string equality, so every model id must stay distinct or
 * find returns whichever model comes first in MODELS.
 */
const val MASK_MODEL_ID = "model-mask-rd"

/**
 * Display names keyed by vendor, one per DeviceVendor used in this file; reading a vendor that has
 * no entry gives null from the map, so callers need their own fallback if a vendor is added
 * without a label here.
 */
val VENDOR_LABEL: Map<DeviceVendor, String> = mapOf(
    DeviceVendor.Evmero to "Evmero（心电戒指）",
    DeviceVendor.RWFit to "RWFit（手链·已退出用户目录）",
    DeviceVendor.RnD to "研发规划",
)

/**
 * Display names keyed by device kind; Glasses has a label even though no model here uses that
 * kind, and a kind left out of the map reads as null.
 */
val KIND_LABEL: Map<DeviceKind, String> = mapOf(
    DeviceKind.Ring to "心电戒指",
    DeviceKind.Bracelet to "手链",
    DeviceKind.Mask to "脑电眼罩",
    DeviceKind.Glasses to "眼镜",
)

/**
 * Because this is const, the two literal halves are joined at compile time into one string; it
 * states the rule the catalog follows, that a capability exists only when a model lists it, and a
 * missing one stops just that metric and its dependent results.
 */
const val DEVICE_SCOPE_NOTE: String =
    "能力由设备型号 + 固件 + 软件版本决定；不因宣传图默认存在。" +
        "某项能力不可用时只停对应指标与依赖结果，不伪造测量记录。"

// ① 心电戒指 VPS
private val RING_V80 = DeviceModel(
    id = RING_MODEL_ID,
    vendor = DeviceVendor.Evmero,
    kind = DeviceKind.Ring,
    model = "V80",
    name = "心电戒指 V80",
    sdkVersion = "EvmeroBleSDK 2.61.0（vpbluetooth-1.20 + vpprotocol-2.3.87.15）",
    firmware = "1.4.2",
    status = DeviceStatus.OnSale,
    positionNote = "量产主终端：心电、PPG 原始数据与 HRV 深度分析入口。虚拟流程与建议须经批准规则与专业审核。",
    caps = listOf(
        MetricCapability(
            metric = MetricKey.Hr,
            name = "心率",
            derivedKind = DerivedKind.Measured,
            unit = "bpm",
            realtime = true,
            interval = SamplingInterval.ThirtySixty,
            availableHistory = "7 天",
            note = "设备端自动测量开关 + App 读历史（非秒级实时）",
        ),
        MetricCapability(
            metric = MetricKey.Spo2,
            name = "血氧",
            derivedKind = DerivedKind.Measured,
            unit = "%",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            note = "自动检测开关由设备端控制，最低值另计",
        ),
        MetricCapability(
            metric = MetricKey.Temp,
            name = "体温",
            derivedKind = DerivedKind.Measured,
            unit = "℃",
            realtime = true,
            interval = SamplingInterval.ThirtySixty,
            availableHistory = "7 天",
        ),
        MetricCapability(
            metric = MetricKey.Hrv,
            name = "HRV",
            derivedKind = DerivedKind.VendorDerived,
            unit = "ms",
            realtime = false,
            interval = SamplingInterval.Fixed60,
            availableHistory = "30 天",
            cLevel = true,
            note = "仅历史同步（HRVOriginData），戒指 SDK 无实时 HRV 通道；按设备推算",
        ),
        MetricCapability(
            metric = MetricKey.Bp,
            name = "血压",
            derivedKind = DerivedKind.VendorDerived,
            unit = "mmHg",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            calibrationRequired = true,
            cLevel = true,
            note = "PPG 趋势推算，不作诊断依据",
        ),
        MetricCapability(
            metric = MetricKey.Bg,
            name = "血糖",
            derivedKind = DerivedKind.VendorDerived,
            unit = "毫摩尔/升",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            calibrationRequired = true,
            cLevel = true,
            note = "无创估算；仅趋势参考，不用于确诊或逆转认定",
        ),
        MetricCapability(
            metric = MetricKey.Stress,
            name = "压力",
            derivedKind = DerivedKind.VendorDerived,
            unit = "指数",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            cLevel = true,
            note = "戒指 SDK startDetectPressure（按型号支持）",
        ),
        MetricCapability(
            metric = MetricKey.Fatigue,
            name = "疲劳度",
            derivedKind = DerivedKind.VendorDerived,
            unit = "指数",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            cLevel = true,
            note = "戒指 SDK startDetectFatigue，按设备推算",
        ),
        MetricCapability(
            metric = MetricKey.Breath,
            name = "呼吸率",
            derivedKind = DerivedKind.VendorDerived,
            unit = "次/分",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            cLevel = true,
            note = "戒指 SDK startDetectBreath（按型号支持）",
        ),
        MetricCapability(
            metric = MetricKey.Ecg,
            name = "心电图",
            derivedKind = DerivedKind.Measured,
            unit = "mV 波形",
            realtime = true,
            interval = null,
            availableHistory = "90 天",
            cLevel = true,
            note = "用户触发单次采集（多导联）；仅部分型号支持，不因宣传图默认存在",
        ),
        MetricCapability(
            metric = MetricKey.Sleep,
            name = "睡眠分期",
            derivedKind = DerivedKind.VendorDerived,
            unit = "分钟/分期",
            realtime = false,
            interval = null,
            availableHistory = "设备端 3–6 天 · 云端 30 天",
            note = "整夜佩戴算法推算，无实时分期；跨型号不可直接比较",
        ),
        MetricCapability(
            metric = MetricKey.Blood,
            name = "血液成分",
            derivedKind = DerivedKind.VendorDerived,
            unit = "μmol/L（尿酸）",
            realtime = true,
            interval = null,
            availableHistory = "30 天",
            calibrationRequired = true,
            cLevel = true,
            note = "戒指 SDK startDetectBloodComponent，主值=尿酸；支持校准；仅 v80 款支持，不用于确诊",
        ),
        MetricCapability(
            metric = MetricKey.Body,
            name = "身体成分",
            derivedKind = DerivedKind.VendorDerived,
            unit = "%（体脂率）",
            realtime = true,
            interval = null,
            availableHistory = "30 天",
            cLevel = true,
            note = "戒指 SDK startDetectBodyComponent，主值=体脂率；依赖 ECG 姿态仅手动测量；仅 v80 款支持",
        ),
        MetricCapability(
            metric = MetricKey.Gsr,
            name = "皮肤电活动",
            derivedKind = DerivedKind.VendorDerived,
            unit = "指数（1–99）",
            realtime = true,
            interval = null,
            availableHistory = "7 天",
            cLevel = true,
            note = "戒指 SDK startDetectGsr，主值=交感神经活跃度；不含皮肤电导 μS，仅 v80 款支持",
        ),
        MetricCapability(
            metric = MetricKey.Met,
            name = "梅脱",
            derivedKind = DerivedKind.VendorDerived,
            unit = "MET",
            realtime = true,
            interval = null,
            availableHistory = "7 天",
            cLevel = true,
            note = "戒指 SDK startDetectMet",
        ),
        MetricCapability(
            metric = MetricKey.Steps,
            name = "计步",
            derivedKind = DerivedKind.Measured,
            unit = "步",
            realtime = false,
            interval = null,
            availableHistory = "7 天",
            note = "戒指无独立计步开关，步数随 30 分钟历史汇总读取",
        ),
    ),
    rawSignals = listOf(
        "PPG 原始信号（按授权留存，用于特征窗口与方法追溯）",
    ),
    extras = listOf(
        "多运动类型记录",
        "GPS 运动轨迹",
    ),
    sampling = SamplingRule(
        intervalLabel = "心率 / 体温 30 或 60 分钟可选；血氧 / HRV / 压力 / 血糖 / 血压固定 60 分钟（仅可开关）；疲劳度 / 呼吸率随自动测量",
        windowLabel = "全天（固定 0:00–23:59）",
        storageLabel = "设备端多日存储 + 云端 30 天",
        sleepRealtime = false,
        sleepNote = "iOS 精准睡眠开关暂无效，实际由 PPG 自动检测开关控制（工程按型号确认）",
    ),
    ota = OtaInfo(
        supported = true,
        tech = "Nordic / 汇顶（Goodix）/ 杰理（JieLi）芯片方案，按厂商恢复策略执行",
        precheck = "升级前设备电量需 ≥30%；须注册厂商 DFU Service",
        note = "升级失败按厂商恢复策略回滚",
    ),
    attached = listOf(
        AttachedFeature("消息推送 / 来电提醒", true, "本期不做", "社交消息监听本期不接"),
        AttachedFeature("表盘（照片 / 自定义）", true, "本期不做", "JL_Watch 表盘能力已随 SDK 引入，未接线"),
        AttachedFeature("联系人", true, "本期不做"),
        AttachedFeature("闹钟", true, "本期不做"),
        AttachedFeature("久坐提醒", true, "本期不做"),
        AttachedFeature("查找设备", true, "样例"),
        AttachedFeature("拍照遥控", true, "样例"),
        AttachedFeature("关机 / 恢复出厂", true, "样例"),
        AttachedFeature("音乐控制", true, "本期不做"),
        AttachedFeature("健康灯 / 振动强度", true, "本期不做"),
    ),
    redlines = listOf(
        "不得宣传秒级实时监测",
        "ECG / 血糖不因宣传图默认存在，以设备实际支持为准",
        "推算项不用于确诊或逆转认定",
    ),
)

// ② 手链 RW-B2 · 基础感知入口
private val BRACELET_RWB2 = DeviceModel(
    id = BRACELET_MODEL_ID,
    vendor = DeviceVendor.RWFit,
    kind = DeviceKind.Bracelet,
    model = "RW-B2",
    name = "超级智能手链 RW-B2",
    sdkVersion = "RW-BLE SDK v2_261008（包名 com.example.blesdk）",
    firmware = "2.1.0",
    status = DeviceStatus.OnSale,
    positionNote = "基础感知入口：基础指标 + 睡眠基础监测（睡眠基础组合）。iOS 无 SDK，降级为服务器同步历史展示。",
    caps = listOf(
        MetricCapability(
            metric = MetricKey.Hr,
            name = "心率",
            derivedKind = DerivedKind.Measured,
            unit = "bpm",
            realtime = true,
            interval = SamplingInterval.ThirtySixty,
            availableHistory = "设备端 3–6 天 · 云端 30 天",
        ),
        MetricCapability(
            metric = MetricKey.Spo2,
            name = "血氧",
            derivedKind = DerivedKind.Measured,
            unit = "%",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "设备端 3–6 天 · 云端 30 天",
            cLevel = true,
            note = "推算属性按厂商字段确认",
        ),
        MetricCapability(
            metric = MetricKey.Temp,
            name = "体温",
            derivedKind = DerivedKind.Measured,
            unit = "℃",
            realtime = true,
            interval = SamplingInterval.ThirtySixty,
            availableHistory = "设备端 3–6 天",
        ),
        MetricCapability(
            metric = MetricKey.Hrv,
            name = "HRV",
            derivedKind = DerivedKind.VendorDerived,
            unit = "ms",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "30 天",
            cLevel = true,
        ),
        MetricCapability(
            metric = MetricKey.Bp,
            name = "血压",
            derivedKind = DerivedKind.VendorDerived,
            unit = "mmHg",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            calibrationRequired = true,
            cLevel = true,
            note = "sp/dp 双值，不可按单值处理",
        ),
        MetricCapability(
            metric = MetricKey.Bg,
            name = "血糖",
            derivedKind = DerivedKind.VendorDerived,
            unit = "毫摩尔/升",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            calibrationRequired = true,
            cLevel = true,
            note = "float 值，不可按整数处理；仅趋势参考",
        ),
        MetricCapability(
            metric = MetricKey.Stress,
            name = "压力",
            derivedKind = DerivedKind.VendorDerived,
            unit = "指数",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            cLevel = true,
        ),
        MetricCapability(
            metric = MetricKey.Sleep,
            name = "睡眠",
            derivedKind = DerivedKind.VendorDerived,
            unit = "分钟/分期",
            realtime = false,
            interval = null,
            availableHistory = "设备端 3–6 天 · 云端 30 天",
            note = "无实时分期检测，仅设备端多日存储 + 同步读取",
        ),
        MetricCapability(
            metric = MetricKey.Breath,
            name = "呼吸率",
            derivedKind = DerivedKind.VendorDerived,
            unit = "次/分",
            realtime = true,
            interval = SamplingInterval.Fixed60,
            availableHistory = "设备端 3–6 天",
            cLevel = true,
            note = "手链 SDK onSyncBreath；设备未单独声明该项，按回调存在性接入，待真机核对",
        ),
        MetricCapability(
            metric = MetricKey.Steps,
            name = "计步",
            derivedKind = DerivedKind.Measured,
            unit = "步",
            realtime = false,
            interval = null,
            availableHistory = "7 天",
            note = "计步明细间隔支持 10 / 60 分钟",
        ),
    ),
    rawSignals = listOf(
        "PPG / ACC / 红光 PPG / IR 传感器原始数据（仅历史获取，不支持实时推送；设备仅保留最近约 1 分钟 PPG，下一次采集可能覆盖未同步数据）",
    ),
    extras = listOf(
        "多运动 Workout",
        "录音（OPUS，顺序传输，暂不支持断点续传）",
    ),
    sampling = SamplingRule(
        intervalLabel = "心率 / 体温 30 或 60 分钟可设；血氧 / HRV / 压力 / 血糖 / 血压固定 60 分钟（仅可开关）",
        windowLabel = "全天（固定 0:00–23:59，不可修改）",
        storageLabel = "设备端可存 3–6 天，App 不同步时持续累积",
        sleepRealtime = false,
        sleepNote = "睡眠无实时检测；isSupportSensorRawSleep 为睡眠实时状态推送，非分期",
    ),
    ota = OtaInfo(
        supported = true,
        tech = "仅 nordic 变体支持 Nordic OTA（依赖 mcumgr-ble）；basic 变体不支持",
        precheck = "升级前必须校验 FirmVersionBean.deviceClazz 与固件适用型号完全一致，否则禁止升级",
        note = "nordic 变体传 ZIP 固件包无需解压；basic / nordic 二选一，不可同时引入",
    ),
    attached = listOf(
        AttachedFeature("消息推送 / 来电提醒", true, "本期不做"),
        AttachedFeature("音乐控制", true, "本期不做"),
        AttachedFeature("闹钟", true, "本期不做", "不支持单独修改，任一开关/删除需重下发全部闹钟"),
        AttachedFeature("久坐 / 喝水提醒", true, "本期不做"),
        AttachedFeature("查找设备", true, "样例"),
        AttachedFeature("拍照遥控", true, "样例"),
        AttachedFeature("关机 / 恢复出厂", true, "样例"),
        AttachedFeature("屏幕控制 / 抬腕亮屏", true, "本期不做"),
        AttachedFeature("跌落提醒", true, "本期不做"),
        AttachedFeature("设备密码 / 挑战应答（HMAC-SHA256）", true, "本期不做"),
    ),
    redlines = listOf(
        "iOS 无 SDK：不提供本地 BLE 能力，仅展示服务器同步历史数据",
        "SDK 不提供本地绑定 / 自动重连，需 App 自存 MAC 与能力表",
        "血压为 sp/dp 双值、血糖为 float，不可按单值 / 整数处理",
        "basic / nordic 变体二选一，仅 nordic 支持 Nordic OTA",
    ),
)

// ③ 手链 RW-B1（旧款）· 基础能力保留
private val BRACELET_RWB1 = DeviceModel(
    id = LEGACY_BRACELET_MODEL_ID,
    vendor = DeviceVendor.RWFit,
    kind = DeviceKind.Bracelet,
    model = "RW-B1",
    name = "超级智能手链 RW-B1（旧款）",
    sdkVersion = "RW-SDK 3.0.4",
    firmware = "1.8.0",
    status = DeviceStatus.Legacy,
    positionNote = "旧款设备，仅保留基础能力；换设备形成方法断点，不跨型号比较按设备推算值。",
    caps = listOf(
        MetricCapability(
            metric = MetricKey.Hr,
            name = "心率",
            derivedKind = DerivedKind.Measured,
            unit = "bpm",
            realtime = true,
            interval = SamplingInterval.ThirtySixty,
            availableHistory = "7 天",
        ),
        MetricCapability(
            metric = MetricKey.Spo2,
            name = "血氧",
            derivedKind = DerivedKind.Measured,
            unit = "%",
            realtime = false,
            interval = SamplingInterval.Fixed60,
            availableHistory = "7 天",
            cLevel = true,
        ),
        MetricCapability(
            metric = MetricKey.Sleep,
            name = "睡眠",
            derivedKind = DerivedKind.VendorDerived,
            unit = "分钟/分期",
            realtime = false,
            interval = null,
            availableHistory = "7 天",
        ),
        MetricCapability(
            metric = MetricKey.Steps,
            name = "计步",
            derivedKind = DerivedKind.Measured,
            unit = "步",
            realtime = false,
            interval = null,
            availableHistory = "7 天",
        ),
    ),
    sampling = SamplingRule(
        intervalLabel = "心率 30 / 60 分钟可设；血氧固定 60 分钟",
        windowLabel = "全天（固定 0:00–23:59，不可修改）",
        storageLabel = "设备端 3–6 天",
        sleepRealtime = false,
        sleepNote = "无实时分期",
    ),
    ota = OtaInfo(
        supported = true,
        tech = "basic 变体（不支持 Nordic OTA）",
        precheck = "型号一致校验",
        note = "旧款固件已停止迭代",
    ),
    attached = listOf(
        AttachedFeature("消息推送", true, "本期不做"),
        AttachedFeature("查找设备", true, "样例"),
    ),
    redlines = listOf(
        "换设备形成方法断点，不跨型号比较按设备推算值",
    ),
)

// ④ 脑电眼罩 RD·研发规划
private val MASK_RD: DeviceModel =
    rdModel(MASK_MODEL_ID, DeviceKind.Mask, "脑电眼罩")

/**
 * Top-level vals are initialized in file order, so this list must stay below RING_V80 and MASK_RD
 * or it would capture them before they are built; it is the only set of models that modelById and
 * every helper built on it can return, and list order decides which model wins if two ever shared
 * an id.
 */
val MODELS: List<DeviceModel> = listOf(RING_V80, MASK_RD)

/**
 * Product-wide rules kept as display text, separate from each model's own redlines; no code here
 * checks them against MODELS or the caps lists, so keeping the catalog consistent with these lines
 * is up to whoever edits the models.
 */
val DEVICE_REDLINES: List<String> = listOf(
    "ECG / 血糖 仅在设备支持时出现，不因宣传图默认存在；心电戒指 V80 具备血液成分 / 身体成分 / 皮肤电 / 梅脱",
    "按设备推算项明确标注，不用于确诊或逆转认定",
    "用户端量产设备仅开放心电戒指 V80；手链 / 眼镜不进入可绑定目录",
    // 脑电眼罩：research-only，生产环境不展示任何可用采集能力（含 EEG）
    "脑电眼罩为研发预留，生产不展示任何可用采集能力（含 EEG）",
    // 断点：换设备 / 换算法版本形成方法断点，不跨型号比较按设备推算值
    "换设备 / 换算法版本形成方法断点，不跨型号比较按设备推算值",
    // 无设备不阻断非依赖服务；不伪造测量记录
    "无设备不阻断非依赖服务；不伪造测量记录填补空缺",
)

/**
 * Builds a research placeholder: vendor RnD, status Rd, "—" for model, SDK, firmware and every
 * sampling label, OTA marked unsupported, and a fixed pair of redlines. It passes no caps,
 * rawSignals, extras, attached or OTA note, so those take whatever defaults DeviceModel declares.
 * Being a function, it can be called from MASK_RD above even though it is declared later in the
 * file. To add another research device, call it with a new unique id, kind and display name, then
 * add the result to MODELS.
 */
private fun rdModel(id: String, kind: DeviceKind, name: String): DeviceModel = DeviceModel(
    id = id,
    vendor = DeviceVendor.RnD,
    kind = kind,
    model = "—",
    name = name,
    sdkVersion = "—",
    firmware = "—",
    status = DeviceStatus.Rd,
    positionNote = "研发规划中，能力待验证；生产环境不得展示任何可用采集能力（含 EEG）。",
    sampling = SamplingRule(
        intervalLabel = "—",
        windowLabel = "—",
        storageLabel = "—",
        sleepRealtime = false,
        sleepNote = "—",
    ),
    ota = OtaInfo(
        supported = false,
        tech = "—",
        precheck = "—",
    ),
    redlines = listOf("研发规划，生产不展示采集能力", "研发内容不得进入对外促销素材"),
)

/**
 * A null id returns null at once without searching; otherwise find walks MODELS in order and
 * returns the first model with an equal id, or null. For example RING_MODEL_ID gives the V80
 * entry, while BRACELET_MODEL_ID gives null because no MODELS entry carries it. capabilityOf then
 * searches that model's caps the same way, first match by metric, and supportsMetric is just a
 * null check on that result.
 */
fun modelById(id: String?): DeviceModel? = if (id == null) null else MODELS.find { it.id == id }

/** 某设备型号对某指标的能力（无则 null - 不测量不造数）。 */
fun capabilityOf(modelId: String?, metric: MetricKey): MetricCapability? =
    modelById(modelId)?.caps?.find { it.metric == metric }

/** 某设备型号是否支持某指标。 */
fun supportsMetric(modelId: String?, metric: MetricKey): Boolean =
    capabilityOf(modelId, metric) != null

/** 有实时通道的指标。 */
fun realtimeMetricsFor(modelId: String?): List<MetricCapability> = metricsFor(modelId).filter { it.realtime }

/**
 * Returns the model's caps list as declared, in declaration order, or an empty list when modelById
 * finds nothing, so callers can iterate without null checks. realtimeMetricsFor filters this list
 * and keeps that order; for the ring, 16 capabilities are listed and only Hrv, Sleep and Steps
 * have realtime = false, so realtimeMetricsFor(RING_MODEL_ID) returns the other 13.
 */
fun metricsFor(modelId: String?): List<MetricCapability> = modelById(modelId)?.caps ?: emptyList()
