/*
 * Immutable record pairing a headline, claim and contrast with evidence strings and a target plus
 * its label.
 */
package com.vellenex.app.data.mock

data class FsPositioning(
    val key: String,
    val headline: String,
    val claim: String,
    val contrast: String,
    val evidence: List<String>,
    val to: String,
    val toLabel: String,
)
