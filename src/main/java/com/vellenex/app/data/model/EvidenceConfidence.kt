package com.vellenex.app.data.model

/** How trustworthy the datum is. */
enum class EvidenceConfidence {
    Measured,
    /** Vendor-calculated or derived from device data. */
    VendorDerived,
    /**
     * Default confidence of an EvidenceItem constructed without one.
     */
    SelfReported,
    Confirmed,
}
