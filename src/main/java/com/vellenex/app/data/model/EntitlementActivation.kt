package com.vellenex.app.data.model

/** Activation state of an [Entitlement]. */
enum class EntitlementActivation {
    /**
     * Default activation of an Entitlement constructed without one.
     */
    Claimed,
    PendingInfo,
    PendingReview,
    PendingDevice,
    PendingSchedule,
    Active,
    Paused,
    /** A source activation value that is not recognized. */
    Unknown,
}
