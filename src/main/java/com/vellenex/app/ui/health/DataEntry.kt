package com.vellenex.app.ui.health

/**
 * 一条选择数据项。
 */
data class DataEntry(
    val label: String,
    val desc: String,
    val route: String,
    val unit: String = "",
    val sampleCodes: List<String> = emptyList(),
    val metricCaps: List<String> = emptyList(),
    val featureCaps: List<String> = emptyList(),
    val alwaysAvailable: Boolean = false,
) {
    companion object {
        // The catalog writes null for "none" and active for an entry that is always available.
        operator fun invoke(
            label: String, desc: String, route: String, unit: String?, sampleCodes: List<String>?,
            metricCaps: List<String>?, featureCaps: List<String> = emptyList(), active: Boolean = false,
        ) = DataEntry(label, desc, route, unit ?: "", sampleCodes ?: emptyList(), metricCaps ?: emptyList(), featureCaps, active)
    }
}
