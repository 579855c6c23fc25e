/*
 * Carries five boolean compliance flags, mapped by Gson from snake_case JSON keys.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Every flag defaults to true, so an omitted constructor argument counts as enabled.
 */
data class ComplianceDto(
    @SerializedName("internet_hospital") val internetHospital: Boolean = true,
    @SerializedName("online_prescription") val onlinePrescription: Boolean = true,
    @SerializedName("third_party_drug_platform") val thirdPartyDrugPlatform: Boolean = true,
    @SerializedName("cross_border_platform") val crossBorderPlatform: Boolean = true,
    @SerializedName("privacy_computing") val privacyComputing: Boolean = true
)
