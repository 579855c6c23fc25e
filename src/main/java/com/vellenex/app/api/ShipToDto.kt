/*
 * Holds one shipping destination: receiver, phone, region and detail address, plus a proxy's name,
 * phone and relation; each field keeps an empty-string default when its key is absent.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class ShipToDto(
    @SerializedName("addressId") val addressId: String = "",
    val label: String = "",
    val receiver: String = "",
    val phone: String = "",
    val region: String = "",
    val detail: String = "",
    @SerializedName("proxyName") val proxyName: String = "",
    @SerializedName("proxyPhone") val proxyPhone: String = "",
    @SerializedName("proxyRelation") val proxyRelation: String = "",
)
