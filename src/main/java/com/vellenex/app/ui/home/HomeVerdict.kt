/*
 * Groups verdict texts, a confidence label and a display tone into one immutable value.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.core.ui.FsTone

data class HomeVerdict(
    val verdict: String,
    val headline: String,
    val sentence: String,
    val confidence: String,
    val tone: FsTone
)
