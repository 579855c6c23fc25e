/*
 * Groups device capabilities into three kinds, each with a display label.
 */
package com.vellenex.app.domain

enum class CapabilityCategory(val label: String) {
  DATA("数据采集"),
  FEATURE("设备功能"),
  INFO("设备信息"),
}
