package com.vellenex.app.data.theory

/** One stage of the launch shape. */
data class TheoryStage(
    val stage: String,
    val timing: String,
    val entry: String,
    val output: String,
    val gate: String,
)
