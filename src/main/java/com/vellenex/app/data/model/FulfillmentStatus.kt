package com.vellenex.app.data.model

/** Fulfillment state. */
enum class FulfillmentStatus {
    Pending,
    Shipped,
    Delivered,
    Activated,
    /** A source status that is not recognized. */
    Unknown,
}
