package com.vellenex.app.ui

/** Steps of the donate flow. */
enum class DonateStep {
    /**
     * Declaration order sets ordinal and compareTo, so reordering steps changes both.
     */
    Choose,
    Confirm,
    Done,
}
