/*
 * Page-state markers that DemoState.flags fills one field at a time. The all-default instance is
 * the one returned for Ok.
 */
package com.vellenex.app.core.demo

data class ScaffoldFlags(
    val loading: Boolean = false,
    val error: String? = null,
    val emptyTitle: String? = null,
    val emptyHint: String? = null,
    val stale: String? = null,
    val partial: String? = null,
    val permissionDenied: String? = null,
)
