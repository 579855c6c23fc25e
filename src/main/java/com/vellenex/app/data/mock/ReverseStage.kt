/*
 * Holds one stage as a key, a name, a ReverseStageStatus and a free-text note.
 */
package com.vellenex.app.data.mock

data class ReverseStage(
    val key: String,
    val name: String,
    val status: ReverseStageStatus,
    val note: String,
)
