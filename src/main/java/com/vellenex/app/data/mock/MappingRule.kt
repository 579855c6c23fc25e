/*
 * Plain string record of one versioned rule mapping input evidence to a target layer and domain.
 */
package com.vellenex.app.data.mock

data class MappingRule(
    val id: String,
    val ruleVersion: String,
    val inputEvidence: String,
    val targetLayer: String,
    val targetDomain: String,
    val outputType: String,
    val supporting: String,
    val limitation: String,
    val statusLabel: String,
)
