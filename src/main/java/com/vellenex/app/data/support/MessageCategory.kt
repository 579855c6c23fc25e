package com.vellenex.app.data.support

/**
 * 消息分类：为消息中心提供可过滤的维度。
 */
enum class MessageCategory(val label: String) {
    Action("需处理"),

    Progress("进展"),

    Health("健康提醒"),

    Trade("交易"),

    Device("设备"),
}
