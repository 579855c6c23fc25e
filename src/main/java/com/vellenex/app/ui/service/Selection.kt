package com.vellenex.app.ui.service

/** 当前选择 —— 类目 + 日期 + 星期 + 时段。 */
data class Selection(val catId: String, val date: String, val weekday: String, val time: String)
