/*
 * Immutable stage record with a name, a plain string, and separate done and current flags.
 */
package com.vellenex.app.ui.journey

data class Stage(val name: String, val plain: String, val done: Boolean, val current: Boolean)
