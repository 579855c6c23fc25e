package com.vellenex.app.ui.health

import kotlin.Pair

/** One component-to-supplement profile. */
internal data class ProfileLite(
    val id: String,
    val legalClass: String,
    val fit: String,
    val layer: String?,
    val domain: String,
    val gap: String,
    val methods: List<String>,
    val evidenceRefs: List<String>,
    val rule: String,
    val pathwayRefs: List<String>,
    // Per-condition fit as (condition name, fit) pairs.
    val condFits: List<Pair<String, String>>,
)
