package com.vellenex.app.ui

/**
 * Immutable key, label and desc strings compared by value.
 */
internal data class DeepCheck(val key: String, val label: String, val desc: String)
