package com.vellenex.app.ui.health

/** Filter by data provenance — measured by the device vs algorithmically derived by it. */
enum class SourceFilter(val key: String, val label: String, val vendorDerived: Boolean?) {
    /**
     * All carries null because it restricts neither measured nor derived data.
     */
    All("all", "全部来源", null),
    Measured("measured", "设备实测", false),
    Derived("derived", "按设备推算", true)
}
