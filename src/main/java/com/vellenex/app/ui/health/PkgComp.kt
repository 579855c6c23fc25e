package com.vellenex.app.ui.health

/**
 * One component inside a service package. `skuIds` and `skuNames` list the
 * component's alternatives; `hdebDomain` and `wuMethod` are optional tags
 * carried with the component.
 */
internal data class PkgComp(
    val name: String,
    val required: Boolean,
    val refId: String?,
    val skuIds: List<String> = emptyList(),
    val skuNames: List<String> = emptyList(),
    val hdebDomain: String? = null,
    val wuMethod: String? = null,
)
