/*
 * Holds sampling settings as three labels, a realtime sleep flag and a sleep note.
 */
package com.vellenex.app.data.mock

data class SamplingRule(
    val intervalLabel: String,
    val windowLabel: String,
    val storageLabel: String,
    val sleepRealtime: Boolean,
    val sleepNote: String,
)
