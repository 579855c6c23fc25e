/*
 * Describes one triggered safety rule, read from the rule_id, message and action keys.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AiCommerceSafetyFlagDto(
    @SerializedName("rule_id") val ruleId: String = "",
    val message: String = "",
    val action: String = ""
)
