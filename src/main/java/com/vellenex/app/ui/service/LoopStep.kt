/*
 * Immutable key and description pair, equal when both strings match.
 */
package com.vellenex.app.ui.service

data class LoopStep(val key: String, val desc: String)
