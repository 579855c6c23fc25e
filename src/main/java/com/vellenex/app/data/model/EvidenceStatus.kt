package com.vellenex.app.data.model

enum class EvidenceStatus {
    /**
     * Default status of an EvidenceItem constructed without one.
     */
    Unknown,
    Available,
    /** The consumer declined to share this. */
    Declined,
    Unavailable,
}
