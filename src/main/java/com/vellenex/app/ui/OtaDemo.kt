/*
 * Immutable data-class value grouping three strings, current, latest and notes, compared by
 * content.
 */
package com.vellenex.app.ui

data class OtaDemo(val current: String, val latest: String, val notes: String)
