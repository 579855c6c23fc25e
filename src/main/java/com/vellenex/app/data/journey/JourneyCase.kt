/*
 * Holds one journey case as a read-only value record; every property has a default, so it can be
 * built with no arguments.
 */
package com.vellenex.app.data.journey

/**
 * As a data class, its equality, hashCode and copy use all ten properties.
 */
data class JourneyCase(
    val id: String = "",
    val subjectId: String = "",
    val subjectName: String = "",
    val goal: String = "",
    val pathwayId: String = "",
    val stage: String = "",
    val status: String = "",
    val waiting: String = "",
    val nextAction: String = "",
    val updatedAtMillis: Long = 0L,
)
