/*
 * Request body for an advice call; Gson writes subjectId under the JSON key subject_id.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AiAdviceRequest(
    @SerializedName("subject_id") val subjectId: String,
    val query: String = "",
    val scene: String? = null,
    val limit: Int? = null,
    val channel: String? = null,
)
