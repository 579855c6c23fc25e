/*
 * Scenario record of link, target and fallback strings; ok is recomputed on each read as login,
 * subjectOk and authOk together.
 */
package com.vellenex.app.ui

internal data class DeepScenario(
    val key: String, val label: String, val href: String, val target: String,
    val login: Boolean, val subjectOk: Boolean, val authOk: Boolean,
    val fallback: String, val fallbackReason: String
) {
    val ok: Boolean get() = login && subjectOk && authOk
}
