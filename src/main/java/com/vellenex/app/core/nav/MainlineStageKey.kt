/*
 * Lists the six mainline stage identifiers, each carrying a lowercase string key.
 */
package com.vellenex.app.core.nav

enum class MainlineStageKey(val key: String) {
    Identify("identify"),
    Collect("collect"),
    Understand("understand"),
    Intervene("intervene"),
    Fulfill("fulfill"),
    Review("review");

    companion object {
        /**
         * Matches exactly and case-sensitively; null or unknown strings return null, so "Review"
         * fails while "review" succeeds.
         */
        fun fromKey(key: String?): MainlineStageKey? =
            entries.firstOrNull { it.key == key }
    }
}
