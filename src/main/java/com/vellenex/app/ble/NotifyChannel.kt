package com.vellenex.app.ble

/**
 * One notification channel (消息通知渠道) and whether it is switched on.
 */
data class NotifyChannel(
    val code: String,
    val label: String,
    val open: Boolean,
    /** Whether the device supports this channel. */
    val supported: Boolean
)
