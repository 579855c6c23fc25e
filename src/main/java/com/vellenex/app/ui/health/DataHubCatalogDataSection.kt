package com.vellenex.app.ui.health

import com.vellenex.app.core.nav.R

// 数据明细目录：明细型数据项点击进入趋势/记录页。

val DATA_GROUPS: List<DataGroup> = listOf(
  DataGroup(
    "睡眠", "汇总 · 分期 · 档案",
    listOf(
      DataEntry("睡眠详情", "昨晚汇总、分期与方法断点", "app/sleep-detail", "分钟",
        listOf("sleep_summary"), listOf("sleep_summary")),
    ),
  ),
  DataGroup(
    "心血管", "心率 · 血压 · HRV · ECG",
    listOf(
      DataEntry("心率", "设备自动测量 + 历史同步", R.metricRoute("hr"), "次/分",
        listOf("hr"), listOf("hr")),
      DataEntry("HRV", "夜间 PPG 推算 · 趋势参考", R.metricRoute("hrv"), "毫秒",
        listOf("hrv"), listOf("hrv")),
      DataEntry("血压", "PPG 趋势推算 · 需校准", R.metricRoute("bp"), "mmHg",
        listOf("bp_sys", "bp_dia"), listOf("bp_sys", "bp_dia")),
      DataEntry("压力", "心率变分推算 · 仅趋势参考", R.metricRoute("stress"), "指数",
        listOf("stress"), listOf("stress")),
      DataEntry("心电图", "用户触发采集 · 无批准规则不判定", "app/ecg", "bpm",
        listOf("ecg"), listOf("ecg")),
      DataEntry(
        "ECG 档案", "报告 · 分析 · 统计 · PTT · 多导联", "app/ecg/archive", null,
        listOf("ecg"), listOf("ecg"),
      ),
    ),
  ),
  DataGroup(
    "呼吸", "血氧 · 呼吸率 · OSAHS",
    listOf(
      DataEntry("血氧", "设备自动测量 + 历史同步", R.metricRoute("spo2"), "%",
        listOf("spo2"), listOf("spo2")),
      DataEntry("呼吸率", "设备端推算 · 仅趋势参考", R.metricRoute("breath"), "次/分",
        listOf("breath"), listOf("breath")),
      DataEntry(
        "OSAHS 呼吸暂停", "设备筛查配置与风险提示 · 非诊断", "app/osas", null,
        null, null, listOf("spo2HBreathBreak"),
      ),
    ),
  ),
  DataGroup(
    "代谢与活动强度", "体温 · 血糖 · 成分 · 梅脱",
    listOf(
      DataEntry("体温", "接触式传感器间歇采样", R.metricRoute("temp"), "℃",
        listOf("temp"), listOf("temp")),
      DataEntry("血糖", "无创估算 · 需校准 · 仅趋势参考", R.metricRoute("bg"), "mmol/L",
        listOf("bg"), listOf("bg")),
      DataEntry(
        "身体成分", "生物阻抗推算 · 主值 BMI（无 BMI 时体脂率）", "app/composition", null,
        listOf("body_component"), listOf("body_component"),
      ),
      DataEntry(
        "血液成分", "无创估算 · 尿酸 + 血脂四项 · 需校准", "app/composition", null,
        listOf("blood_component"), listOf("blood_component"),
      ),
      DataEntry(
        "梅脱", "活动强度推算 · 1 MET ≈ 静息耗氧", R.metricRoute("met"), "MET",
        listOf("met"), listOf("met"),
      ),
      DataEntry(
        "皮肤电活动", "交感神经活跃度指数（1–99）· 设备不支持皮肤电导（μS）测量 · 无临床阈值", R.metricRoute("gsr"), "指数",
        listOf("gsr"), listOf("gsr"),
      ),
      DataEntry(
        "疲劳度", "设备端自动记录 · 非 App 实时触发 · 仅趋势参考", R.metricRoute("fatigue"), "指数",
        listOf("fatigue"), listOf("fatigue"),
      ),
    ),
  ),
  DataGroup(
    "活动", "计步 · 运动记录",
    listOf(
      DataEntry("计步", "30 分钟运动汇总 · 当日累计", R.metricRoute("steps"), "步",
        listOf("steps"), listOf("steps")),
    ),
  ),
)

// 档案/专项入口
val DATA_TOOLS: List<DataEntry> = listOf(
  DataEntry(
    "睡眠档案", "近 7 晚统计 · 状态说明 · 关于", R.metricRoute("sleep", "archive"), null,
    null, listOf("sleep_summary"), active = true,
  ),
  DataEntry(
    "运动与活动", "运动记录 · 活动统计 · 设备能力说明", R.sportRoute(), null,
    null, null, listOf("sportModel", "multSportModel", "isNewSport", "sportStatus", "daSport"),
  ),
  DataEntry(
    "女性周期", "周期档案 · 预测说明 · 隐私", "app/women", null,
    null, null, listOf("women", "isWomenHealth"),
  ),
)
