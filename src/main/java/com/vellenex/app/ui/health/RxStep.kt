/*
 * Holds one step's label, its StepState and an optional note.
 */
package com.vellenex.app.ui.health

data class RxStep(val label: String, val state: StepState, val note: String?)
