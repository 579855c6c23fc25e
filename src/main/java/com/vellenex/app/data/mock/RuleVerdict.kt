/*
 * Pairs a text label with a VerdictTone to form one rule's verdict.
 */
package com.vellenex.app.data.mock

data class RuleVerdict(val label: String, val tone: VerdictTone)
