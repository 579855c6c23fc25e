/*
 * Four manage tabs, each pairing a lowercase key with a label.
 */
package com.vellenex.app.ui.health

internal enum class ManageTab(
    val key: String,
    val label: String,
) {
    Alarm("alarm", "闹钟"),
    Contact("contact", "联系人"),
    Remind("remind", "健康提醒"),
    More("more", "更多"),
}
