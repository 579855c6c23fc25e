/*
 * Immutable reference that holds an episode's id, label, stage and owner as strings.
 */
package com.vellenex.app.data.mock

data class EpisodeRef(val id: String, val label: String, val stage: String, val owner: String)
