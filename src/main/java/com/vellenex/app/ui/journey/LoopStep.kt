/*
 * Immutable record of a key, a description and a by string, compared by value.
 */
package com.vellenex.app.ui.journey

data class LoopStep(val key: String, val desc: String, val by: String)
