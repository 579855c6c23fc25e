package com.vellenex.app.data.theory

/** One step of the pipeline. */
data class TheoryStep(
    val step: String,
    val name: String,
    val output: String,
    val gate: String,
)
