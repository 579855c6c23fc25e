/*
 * Lists the WomenTab tabs, each with a key and a display label.
 */
package com.vellenex.app.ui.health

internal enum class WomenTab(val key: String, val label: String) {
    Profile("profile", "周期档案"),
    Predict("predict", "预测说明"),
    About("about", "关于")
}
