/*
 * Goal choice data: a key with display label and description.
 */
package com.vellenex.app.ui

internal data class GoalOption(val key: String, val label: String, val desc: String)
