/*
 * Pairs a triage question with its list of answer options.
 */
package com.vellenex.app.ui.health

internal data class TriageStep(val question: String, val options: List<String>)
