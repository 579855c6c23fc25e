/*
 * Holds a package name and a fen total, mapped by Gson from camelCase JSON keys.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AcceptanceSnapshotDto(
    @SerializedName("packageName") val packageName: String = "",
    @SerializedName("totalFen") val totalFen: Int = 0,
)
