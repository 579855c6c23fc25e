package com.vellenex.app.data.support

/** 按设备归组的消息摘要：标题、正文、条数与最新时间。 */
internal data class DeviceGroup(val title: String, val body: String, val count: Int, val latestMillis: Long)
