/*
 * Immutable record pairing a stage string with observe, understand and act strings.
 */
package com.vellenex.app.ui.journey

data class StageFramework(val stage: String, val observe: String, val understand: String, val act: String)
