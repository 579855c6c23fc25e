/*
 * Pairs a label and value with an FsTone and a hint string.
 */
package com.vellenex.app.ui.demo

import com.vellenex.app.core.ui.FsTone

data class ReadyItem(val label: String, val value: String, val tone: FsTone, val hint: String)
