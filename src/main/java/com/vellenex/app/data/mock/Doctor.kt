/*
 * Immutable doctor record holding profile text, string lists for scope and schedule, and an
 * integer feeFen.
 */
package com.vellenex.app.data.mock

data class Doctor(
    val id: String,
    val name: String,
    val org: String,
    val dept: String,
    val title: String,
    val scope: List<String>,
    val schedule: List<String>,
    val feeFen: Int,
    val rating: Double,
    val avatarHue: Int,
    val online: Boolean,
)
