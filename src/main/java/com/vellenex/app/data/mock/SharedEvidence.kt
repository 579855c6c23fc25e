/*
 * Holds one evidence item, with its label, detail and a referencedBy list that may be empty.
 */
package com.vellenex.app.data.mock

data class SharedEvidence(
    val id: String,
    val label: String,
    val detail: String,
    val referencedBy: List<String>,
)
