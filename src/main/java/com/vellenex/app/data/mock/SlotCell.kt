package com.vellenex.app.data.mock

/** 排期单元格：时段及是否已预约 */
data class SlotCell(val time: String, val booked: Boolean)
