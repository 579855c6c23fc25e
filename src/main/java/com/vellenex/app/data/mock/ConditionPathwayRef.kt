package com.vellenex.app.data.mock

/** A managed condition pathway as the intel views list it: id, display name and plan version. */
data class ConditionPathwayRef(
    val id: String,
    val name: String,
    val version: String,
)
