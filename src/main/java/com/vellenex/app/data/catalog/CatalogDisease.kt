package com.vellenex.app.data.catalog

/** A disease entry in the catalog, with the metrics it tracks. */
data class CatalogDisease(
    val id: String = "",
    val name: String = "",
    val code: String = "",
    val planVersion: String = "",
    val status: String = "",
    val tier: String = "",
    val category: String = "",
    val metricRefs: List<CatalogMetricRef> = emptyList()
)
