/*
 * Immutable value of kind, id and label strings, with equality and hashing over all three.
 */
package com.vellenex.app.ui.health

data class ModelPoint(val kind: String, val id: String, val label: String)
