package com.vellenex.app.data.journey

/**
 * A package instance: one package taken for a subject within an order.
 */
data class PackageInstance(
    val id: String = "",
    val orderId: String = "",
    val subjectId: String = "",
    val packageId: String = "",
    val packageName: String = "",
    val pathwayId: String = "",
    val pathwayName: String = "",
    val tierName: String = "",
    val status: String = "proposed",
    val supportLevel: String = "",
    val reviewCadence: String = "",
    val acceptanceId: String = "",
    val instanceVersion: String = "v1",
    val acceptedAtMillis: Long = 0,
    /** Coverage window of the package. */
    val startsAtMillis: Long = 0,
    val endsAtMillis: Long = 0,
    /** Where the plan came from; "Purchased" unless given otherwise. */
    val planSource: String = "Purchased",
)
