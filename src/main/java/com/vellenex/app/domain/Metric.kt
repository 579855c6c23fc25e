/*
 * Ties each metric code to its unit code and display name; the codes are the same ones
 * LiveMetricStore.METRICS loads. of() finds the enum entry for a stored code.
 */
package com.vellenex.app.domain

/**
 * 各指标的编码、单位码与展示名。
 */
enum class Metric(val code: String, val unitCode: String, val display: String) {
  HEART_RATE("hr", "bpm", "心率"),
  SPO2("spo2", "percent", "血氧"),
  HRV("hrv", "ms", "HRV"),
  TEMPERATURE("temp", "celsius", "体温"),
  BLOOD_PRESSURE_SYS("bp_sys", "mmhg", "血压（收缩）"),
  BLOOD_PRESSURE_DIA("bp_dia", "mmhg", "血压（舒张）"),
  BLOOD_SUGAR("bg", "mmol_l", "血糖趋势"),
  PRESSURE("stress", "score", "压力"),
  FATIGUE("fatigue", "score", "疲劳度"),
  BREATH_RATE("breath", "rpm", "呼吸率"),
  BODY_COMPOSITION("body_component", "percent", "身体成分"),
  BLOOD_COMPONENT("blood_component", "umol_l", "血液成分"),
  GSR("gsr", "score", "皮肤电活动"),
  MET("met", "met", "梅脱"),
  ECG("ecg", "bpm", "心电"),
  SLEEP_SUMMARY("sleep_summary", "minutes", "睡眠摘要"),
  STEPS("steps", "step", "步数");

  companion object {
    /**
     * Needs an exact, case-sensitive match on code, checking entries in declaration order; an
     * unknown code gives null.
     */
    fun of(code: String): Metric? = entries.firstOrNull { it.code == code }
  }
}
