/*
 * Immutable value holder for one entity's disclosure: identity fields plus nested lists of
 * capabilities, complaint channels, content reviews and prices.
 */
package com.vellenex.app.data.mock

data class DisclosureData(
    val entityName: String,
    val creditCode: String,
    val address: String,
    val contact: String,
    val capabilities: List<DisclosureCapability>,
    val partners: List<String>,
    val partnerNote: String,
    val medicalStaff: DisclosureMedicalStaff,
    val complaintChannels: List<DisclosureComplaintChannel>,
    val contentReviews: List<DisclosureContentReview>,
    val prices: List<DisclosurePrice>,
    val priceNote: String,
)
