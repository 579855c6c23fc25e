package com.vellenex.app.ui.health

/**
 * Each entry of MappedPackage.components: required flag, model points and skuNames.
 */
data class MappedPkgComp(
    val name: String,
    val required: Boolean,
    val points: List<ModelPoint>,
    val skuNames: List<String>,
)
