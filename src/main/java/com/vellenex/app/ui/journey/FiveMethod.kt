/*
 * Immutable value tying a method name and task to a gap name and tone.
 */
package com.vellenex.app.ui.journey

import com.vellenex.app.core.ui.FsTone

data class FiveMethod(val name: String, val task: String, val gapName: String, val tone: FsTone)
