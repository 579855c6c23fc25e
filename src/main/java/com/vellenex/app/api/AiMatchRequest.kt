/*
 * Request with a required subject_id, serialized under that key, and nullable optional scene,
 * limit and channel.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AiMatchRequest(
    @SerializedName("subject_id") val subjectId: String,
    val scene: String? = null,
    val limit: Int? = null,
    val channel: String? = null,
)
