/*
 * Holds the fields shown for one trace entry, with each related item pairing a label with a click
 * action.
 */
package com.vellenex.app.core.ui

/**
 * Only title is required; every other field defaults to null or an empty list.
 */
data class FsTheoryTraceData(
    val title: String,
    val layer: String? = null,
    val domain: String? = null,
    val methods: List<String> = emptyList(),
    val stage: String? = null,
    val basis: String? = null,
    val evidence: List<String> = emptyList(),
    val evidenceLevel: String? = null,
    val reviewer: String? = null,
    val reviewedAt: String? = null,
    val redlines: List<String> = emptyList(),
    val related: List<Pair<String, () -> Unit>> = emptyList(),
)
