/*
 * Lists the trend tabs, each with a key and a display label.
 */
package com.vellenex.app.ui

/**
 * Entry order is declaration order, which fixes ordinal and the order of entries.
 */
enum class TrendTab(val key: String, val label: String) {
  Sleep("sleep", "睡眠"),
  Hrv("hrv", "心率·HRV"),
  Spo2("spo2", "血氧"),
  Temp("temp", "体温"),
  Bp("bp", "血压"),
  Bg("bg", "血糖"),
  Stress("stress", "压力")
}
