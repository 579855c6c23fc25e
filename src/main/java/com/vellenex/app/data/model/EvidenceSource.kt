package com.vellenex.app.data.model

/** Where an evidence summary came from. */
enum class EvidenceSource {
    /**
     * Default source of an EvidenceItem constructed without one.
     */
    SelfReported,
    Device,
    /** Taken from a report. */
    Report,
    /** Recorded by a professional. */
    Professional,
}
