/*
 * Pairs a statement and boundary text with an ordered list of TrioPath values.
 */
package com.vellenex.app.data.mock

data class TrioSpec(val statement: String, val boundary: String, val paths: List<TrioPath>)
