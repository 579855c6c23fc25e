package com.vellenex.app.ui.me

/** 登录设备行：设备名、城市、最近登录时间、是否当前设备。 */
data class LoginSession(val name: String, val city: String, val lastAt: String, val current: Boolean)
