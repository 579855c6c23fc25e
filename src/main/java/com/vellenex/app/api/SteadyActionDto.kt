/*
 * Gson-mapped plan action whose snake_case JSON keys map to camelCase fields through
 * SerializedName.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SteadyActionDto(
    @SerializedName("action_id")
    val actionId: String = "",
    val kind: String = "",
    val title: String = "",
    val detail: String = "",
    val why: String = "",
    val cadence: String = "",
    @SerializedName("commerce_hint")
    val commerceHint: String = "none",
    @SerializedName("requires_professional")
    val requiresProfessional: Boolean = false,
    val status: String = "pending",
    @SerializedName("skip_reason")
    val skipReason: String? = null,
)
