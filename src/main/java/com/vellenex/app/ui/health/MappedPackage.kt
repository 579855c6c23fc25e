/*
 * Pairs one package with its pathway, tier label, model points and MappedPkgComp components.
 */
package com.vellenex.app.ui.health

data class MappedPackage(
    val id: String,
    val name: String,
    val pathwayId: String,
    val pathwayName: String,
    val tierLabel: String,
    val points: List<ModelPoint>,
    val components: List<MappedPkgComp>,
)
