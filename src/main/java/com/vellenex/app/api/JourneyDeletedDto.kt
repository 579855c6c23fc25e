/*
 * Groups identifier lists by record kind, each defaulting to an empty list; only sub_orders needs
 * an explicit JSON key.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class JourneyDeletedDto(
    val orders: List<String> = emptyList(),
    @SerializedName("sub_orders") val subOrders: List<String> = emptyList(),
    val entitlements: List<String> = emptyList(),
    val instances: List<String> = emptyList(),
    val acceptances: List<String> = emptyList(),
    val tasks: List<String> = emptyList(),
    val executions: List<String> = emptyList(),
)
