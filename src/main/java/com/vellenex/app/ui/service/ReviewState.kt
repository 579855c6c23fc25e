/*
 * Immutable label and description pair, equal when both strings match.
 */
package com.vellenex.app.ui.service

data class ReviewState(val label: String, val desc: String)
