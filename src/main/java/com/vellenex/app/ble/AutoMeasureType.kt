/*
 * Lists the measurement kinds that automatic measurement can be configured for.
 */
package com.vellenex.app.ble

/**
 * Each constant pairs a short code string with a display label in Chinese.
 */
enum class AutoMeasureType(val code: String, val label: String) {
    HEART_RATE("hr", "心率"),
    BLOOD_PRESSURE("bp", "血压"),
    BLOOD_GLUCOSE("bg", "血糖"),
    STRESS("stress", "压力"),
    BLOOD_OXYGEN("spo2", "血氧"),
    BODY_TEMPERATURE("temp", "体温"),
    LORENZ("lorenz", "洛伦兹散点图"),
    HRV("hrv", "HRV"),
    BLOOD_COMPOSITION("blood", "血液成分"),
}
