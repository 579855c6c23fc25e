package com.vellenex.app.data.mock

/** One label–value line of an evaluation dimension card. */
data class EvalRow(
    val label: String,
    val value: String,
)
