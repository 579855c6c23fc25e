package com.vellenex.app.ui.health

/**
 * OSAHS 页的说明页签：About 讲什么是 OSAHS，Advice 为科普与建议。
 */
internal enum class OsasTab(val key: String, val label: String) {
    About("about", "什么是 OSAHS"),
    Advice("advice", "科普与建议"),
}
