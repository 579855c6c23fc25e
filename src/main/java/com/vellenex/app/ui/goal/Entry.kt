/*
 * Immutable value holding one card's key, vector icon, texts, tag and a nullable to.
 */
package com.vellenex.app.ui.goal

import androidx.compose.ui.graphics.vector.ImageVector

data class Entry(
    val key: String,
    val icon: ImageVector,
    val title: String,
    val desc: String,
    val to: String?,
    val tag: String,
)
