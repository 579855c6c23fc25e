package com.vellenex.app.ble

/** 用户信息。 */
data class UserProfile(val sex: Int = 1, val heightCm: Int = 175, val weightKg: Int = 70, val age: Int = 35)
