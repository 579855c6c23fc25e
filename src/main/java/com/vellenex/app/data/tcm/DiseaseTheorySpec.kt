/*
 * Holds two strings plus a string-keyed map of method actions.
 */
package com.vellenex.app.data.tcm

data class DiseaseTheorySpec(
    val h: String,
    val e: String,
    val methodActions: Map<String, String>,
)
