/*
 * Declares the fixed measurement data: a metric catalog, a quick-check list, monitor settings and
 * a shared calibration note. Each list is built once from literals. MockMeasureKit exposes the
 * monitor settings, and metricByKey reads the catalog. The three lists repeat labels, units and
 * sample values as separate literals, so a change to one list does not update the others.
 */
package com.vellenex.app.data.mock

import com.vellenex.app.data.model.DerivedKind

/** MeasureKit 的 mock 数据，不接真实接口。 */
object MockMeasureKit {
    /**
     * The name is fully qualified. A bare monitorSettings inside the object would resolve to this
     * property itself instead of the top-level list below.
     */
    val monitorSettings: List<MonitorSetting> = com.vellenex.app.data.mock.monitorSettings
}

/**
 * A plain text note for display. No code shown here reads it to change any values.
 */
const val CALIBRATION_NOTE = "校准值仅用于修正厂商推算项的偏置，不覆盖原始测量值；未校准前相关指标仅作趋势参考，不作诊断依据。"

/**
 * The catalog holds 16 entries, one for each MetricKey used, and each key appears only once, so
 * metricByKey's first match is the only match. Only the Bp, Bg, Blood and Body entries pass a
 * Calibration. The other entries name their trailing arguments, so every parameter they skip takes
 * its default. The Ecg and Temp entries pass null in both the eighth and ninth slots.
 */
val metricCatalog: List<MetricSpec> = listOf(
    MetricSpec(MetricKey.Sleep, "睡眠", "分钟/分期", DerivedKind.VendorDerived, "整夜佩戴，起床后在 App 同步查看；设备端保留最近 3–6 天", false, "设备端 3–6 天 · 云端 30 天", "6 时 48 分", "00:18 - 07:06", null, feedsModel = true, capabilitySource = "戒指、手链均支持"),
    MetricSpec(MetricKey.Hr, "心率", "次/分", DerivedKind.Measured, "可在 App 手动测量，也会在后台按间隔自动记录", true, "7 天", "89", "09:30", null, feedsModel = true, capabilitySource = "戒指、手链均支持"),
    MetricSpec(MetricKey.Bp, "血压", "mmHg", DerivedKind.VendorDerived, "由光学信号推算", true, "7 天", "117/84", "09:30", null, Calibration(true, false, "首次使用需用上臂式血压计校准；未校准前仅作趋势参考"), true, "戒指、手链均支持（推算项）", true),
    MetricSpec(MetricKey.Spo2, "血氧", "%", DerivedKind.Measured, "可在 App 手动测量，也会在后台自动记录", true, "7 天", "97", "09:00", null, feedsModel = true, capabilitySource = "戒指、手链均支持"),
    MetricSpec(MetricKey.Bg, "血糖", "毫摩尔/升", DerivedKind.VendorDerived, "无创估算，仅供趋势参考，不用于确诊", true, "7 天", "5.73", "09:30", null, Calibration(true, false, "需用指尖血血糖仪定期校准；仅趋势参考，不作诊断依据"), true, "戒指支持（推算项，需实测校准）", true),
    MetricSpec(MetricKey.Hrv, "HRV", "毫秒", DerivedKind.VendorDerived, "夜间连续采集推算，也可在 App 手动测量", true, "30 天", "67", "09:30", null, feedsModel = true, capabilitySource = "戒指、手链均支持", cLevel = true),
    MetricSpec(MetricKey.Ecg, "心电图", "bpm", DerivedKind.Measured, "由你在 App 手动发起单次采集，约 30 秒；报告含心率与波形", true, "90 天", null, null, null, feedsModel = true, capabilitySource = "仅部分戒指型号支持", cLevel = true),
    MetricSpec(MetricKey.Stress, "压力", "指数", DerivedKind.VendorDerived, "由心率变化推算", true, "7 天", "33", "09:30", null, feedsModel = true, capabilitySource = "戒指、手链均支持", cLevel = true),
    MetricSpec(MetricKey.Fatigue, "疲劳度", "指数", DerivedKind.VendorDerived, "由设备按心率等信号推算", true, "7 天", "42", "09:30", null, feedsModel = true, capabilitySource = "戒指支持", cLevel = true),
    MetricSpec(MetricKey.Breath, "呼吸率", "次/分", DerivedKind.VendorDerived, "戒指可手动测量，手链在后台自动记录", true, "7 天", "16", "09:30", null, feedsModel = true, capabilitySource = "戒指、手链均支持", cLevel = true),
    MetricSpec(MetricKey.Blood, "血液成分", "μmol/L（尿酸）", DerivedKind.VendorDerived, "在 App 手动测量，结果可在历史中查看", true, "30 天", "368", "09:30", null, Calibration(true, false, "需用实测血液指标标定校准；主值=尿酸，仅趋势参考，不用于确诊"), true, "仅部分戒指型号支持", true),
    MetricSpec(MetricKey.Body, "身体成分", "%（体脂率）", DerivedKind.VendorDerived, "在 App 手动测量（需保持佩戴贴合），结果可在历史中查看", true, "30 天", "22.4", "09:30", null, Calibration(true, false, "需用体重秤等实测标定校准；主值=体脂率，仅趋势参考"), true, "仅部分戒指型号支持", true),
    MetricSpec(MetricKey.Gsr, "皮肤电活动", "指数（1–99）", DerivedKind.VendorDerived, "在 App 手动测量，结果可在历史中查看", true, "7 天", "62", "09:30", null, feedsModel = true, capabilitySource = "仅部分戒指型号支持", cLevel = true),
    MetricSpec(MetricKey.Met, "梅脱", "MET", DerivedKind.VendorDerived, "由设备按运动与心率推算，后台记录", true, "7 天", "6.2", "09:30", null, feedsModel = true, capabilitySource = "戒指支持", cLevel = true),
    MetricSpec(MetricKey.Temp, "体温", "℃", DerivedKind.Measured, "接触式传感器间歇采样", true, "7 天", null, null, null, feedsModel = true, capabilitySource = "戒指、手链均支持"),
    MetricSpec(MetricKey.Steps, "计步", "步", DerivedKind.Measured, "加速度计全时累计", false, "7 天", "4820", "今天", null, feedsModel = false, capabilitySource = "戒指、手链均支持"),
)

/**
 * Its 13 items leave out Sleep, Ecg and Steps. The sample values are separate literals: Hr is 86
 * here and 89 in the catalog. Only the Bp and Bg items add a fifth text argument.
 */
val microCheckItems: List<MicroCheckItem> = listOf(
    MicroCheckItem(MetricKey.Hr, "心率", "次/分", DerivedKind.Measured, "86"),
    MicroCheckItem(MetricKey.Spo2, "血氧", "%", DerivedKind.Measured, "98"),
    MicroCheckItem(MetricKey.Hrv, "HRV", "毫秒", DerivedKind.VendorDerived, "64"),
    MicroCheckItem(MetricKey.Bp, "血压", "mmHg", DerivedKind.VendorDerived, "119/79", "趋势推算"),
    MicroCheckItem(MetricKey.Temp, "体温", "℃", DerivedKind.Measured, "36.5"),
    MicroCheckItem(MetricKey.Stress, "压力", "指数", DerivedKind.VendorDerived, "31"),
    MicroCheckItem(MetricKey.Bg, "血糖", "毫摩尔/升", DerivedKind.VendorDerived, "5.68", "需校准 · 趋势参考"),
    MicroCheckItem(MetricKey.Fatigue, "疲劳度", "指数", DerivedKind.VendorDerived, "42"),
    MicroCheckItem(MetricKey.Breath, "呼吸率", "次/分", DerivedKind.VendorDerived, "16"),
    MicroCheckItem(MetricKey.Met, "梅脱", "MET", DerivedKind.VendorDerived, "6.2"),
    MicroCheckItem(MetricKey.Gsr, "皮肤电活动", "指数（1–99）", DerivedKind.VendorDerived, "62"),
    MicroCheckItem(MetricKey.Body, "身体成分", "%（体脂率）", DerivedKind.VendorDerived, "22.4"),
    MicroCheckItem(MetricKey.Blood, "血液成分", "μmol/L（尿酸）", DerivedKind.VendorDerived, "368"),
)

/**
 * There are eight settings. Only Bp, Bg and Blood carry a Calibration, and these Calibration
 * objects are separate instances from those in the catalog. Both lists build them from their own
 * literals.
 */
val monitorSettings: List<MonitorSetting> = listOf(
    MonitorSetting(MetricKey.Hr, "心率自动监测", true, "全天", 30, false),
    MonitorSetting(MetricKey.Bp, "血压自动监测", true, "全天", 60, true, Calibration(false, false, "血压校准：首测用上臂式血压计输入，未校准前仅趋势参考")),
    MonitorSetting(MetricKey.Hrv, "HRV 自动监测", true, "全天", 60, true),
    MonitorSetting(MetricKey.Bg, "血糖自动监测", true, "全天", 60, true, Calibration(false, false, "血糖校准：用指尖血血糖仪输入，仅趋势参考")),
    MonitorSetting(MetricKey.Blood, "血液成分监测", true, "全天", 60, true, Calibration(false, false, "血液成分校准：用实测血液指标输入，仅趋势参考，不用于确诊")),
    MonitorSetting(MetricKey.Stress, "压力自动监测", true, "全天", 60, true),
    MonitorSetting(MetricKey.Spo2, "血氧自动监测", true, "全天", 60, true),
    MonitorSetting(MetricKey.Temp, "体温自动监测", true, "全天", 30, false),
)

/** 按指标键查找目录项，找不到时返回 null。 */
fun metricByKey(key: MetricKey): MetricSpec? = metricCatalog.firstOrNull { it.key == key }
