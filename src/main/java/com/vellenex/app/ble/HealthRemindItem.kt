package com.vellenex.app.ble

/**
 * One health reminder (健康提醒).
 * [typeCode] selects the function; the rest are used per type.
 */
data class HealthRemindItem(
    val typeCode: Int,
    val typeName: String,
    val open: Boolean,
    val start: String,
    val end: String,
    val interval: Int
)
