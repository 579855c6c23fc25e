/*
 * Immutable event record with a label, a description and a risk flag, compared by value.
 */
package com.vellenex.app.ui.journey

data class StageEvent(val label: String, val desc: String, val risk: Boolean)
