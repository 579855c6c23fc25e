package com.vellenex.app.ui.me

/**
 * Value holder; data class equality compares title, sub and route together.
 */
internal data class MoreItem(val title: String, val sub: String, val route: String)
