/*
 * Three device actions, each pairing a title with confirmation text in desc. Declaration order
 * fixes their ordinals.
 */
package com.vellenex.app.ui.health

internal enum class OtherAction(val title: String, val desc: String) {
  Restart(title = "复位", desc = "确认复位设备？设备将重启，已保存数据保留。"),
  PowerOff(title = "关机", desc = "确认关闭设备？关机后需手动开机才能重新连接。"),
  FactoryReset(title = "恢复出厂", desc = "确认恢复出厂？设备数据将被清除并恢复默认设置。"),
}
