/*
 * Immutable data-class value with equality by content, holding a metric's name, unit, measured
 * flag and sampling string.
 */
package com.vellenex.app.ui

data class MetricSpec(val name: String, val unit: String, val measured: Boolean, val sampling: String)
