package com.vellenex.app.core.ui

import androidx.compose.runtime.Composable

/** Description of an empty state. */
data class FsEmpty(
    /** Headline. */
    val title: String,
    /** Optional helpful hint. */
    val hint: String? = null,
    /** Optional composable rendering the call to action. */
    val action: (@Composable () -> Unit)? = null,
)
