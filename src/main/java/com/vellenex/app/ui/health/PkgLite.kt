package com.vellenex.app.ui.health

/** One service package with its components. */
internal data class PkgLite(
    val id: String,
    val name: String,
    val pathwayId: String,
    val tierLabel: String,
    val components: List<PkgComp>,
)
