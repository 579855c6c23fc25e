package com.vellenex.app.ui.health

// 手机 APP 运动：选择运动类型按钮用（MET 用于卡路里估算）。
data class PhoneWorkoutType(val key: String, val label: String, val hint: String, val met: Double)
