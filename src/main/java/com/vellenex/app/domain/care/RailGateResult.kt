/*
 * Pairs a gate decision with its user-facing text, empty when allowed.
 */
package com.vellenex.app.domain.care

data class RailGateResult(
    val allowed: Boolean,
    val userMessage: String,
)
