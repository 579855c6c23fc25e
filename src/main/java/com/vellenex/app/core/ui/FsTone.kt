package com.vellenex.app.core.ui

/**
 * Universal tone taxonomy: [Success]=positive, [Warn]=tension — objective
 * meanings, not validity judgements.
 */
enum class FsTone {
    /**
     * Reordering constants changes their ordinals and their order in entries.
     */
    Neutral,
    Jade,
    Gold,
    Success,
    Warn,
    Risk,
    Info,
}
