package com.vellenex.app.ui.health

/**
 * Timeline item with a title and detail, timed by atMillis in milliseconds.
 */
private data class DataTimelineRecord(val title: String, val detail: String, val atMillis: Long)
