package com.vellenex.app.data.catalog

/** A metric a disease tracks. */
data class CatalogMetricRef(
    val key: String = "",
    val label: String = "",
    val unit: String = "",
    val direction: String = "observe",
    val targetSource: String = "",
    val targetBand: String? = null,
    val sampling: String? = null
)
