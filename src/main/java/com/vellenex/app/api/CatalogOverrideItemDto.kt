/*
 * One catalog override entry; id defaults to empty, and every other field stays null unless set.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class CatalogOverrideItemDto(
    val id: String = "",
    val status: String? = null,
    val channel: String? = null,
    @SerializedName("license_status") val licenseStatus: String? = null,
    val bookable: Boolean? = null,
    val note: String? = null
)
