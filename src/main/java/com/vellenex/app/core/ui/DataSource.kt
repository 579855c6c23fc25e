package com.vellenex.app.core.ui

/** 数据来源标签：实测 / 推算 / 自报 / 机构 */
enum class DataSource(val label: String) { MEASURED("实测"), VENDOR("按设备推算"), PLATFORM("平台推算"), USER_REPORTED("用户自报"), CLINIC("机构确认"), UNKNOWN("未知") }
