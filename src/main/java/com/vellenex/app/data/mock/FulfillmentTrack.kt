/*
 * Titled list of FulfillStep records, the same step type FulfillmentGroup carries.
 */
package com.vellenex.app.data.mock

data class FulfillmentTrack(
    val title: String,
    val steps: List<FulfillStep>,
)
