package com.vellenex.app.ui.health

/** Basis behind a recommendation: a reference id and its text. */
internal data class RecBasis(
    val ref: String,
    val text: String,
)
