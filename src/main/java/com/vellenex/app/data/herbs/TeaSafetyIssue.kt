package com.vellenex.app.data.herbs

/** One finding of HerbalTeaEngine.evaluateSafety: level "block" (not to be chosen) or "warn", and its message. */
data class TeaSafetyIssue(
    val level: String,
    val message: String,
)
