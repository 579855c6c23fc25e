package com.vellenex.app.core.design

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The user's explicit dark-mode choice. [isDark] null follows the system setting; VellenexTheme
 * reads it, so a change recomposes the themed tree. [onToggle] flips the choice.
 */
object FsThemeController {
    var isDark: Boolean? by mutableStateOf(null)

    var onToggle: (() -> Unit)? = { isDark = !(isDark ?: false) }
}
