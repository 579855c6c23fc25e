package com.vellenex.app.ui.service

import com.vellenex.app.data.mock.BookingCategory

/** 候补目标：号源类别、日期、星期、时段与候补位置 */
data class WaitlistTarget(
    val cat: BookingCategory,
    val date: String,
    val weekday: String,
    val time: String,
    val position: Int,
)
