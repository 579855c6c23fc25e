/*
 * Defines reusable composable slots for the rows of a settings group: leading 16 dp icons tinted
 * with the theme's brand colour, two settings glyphs in a dimmer ink, and a trailing switch tied
 * to the global theme controller. Each one is a top-level @Composable () -> Unit value that is
 * created once and reads FsTheme only when it is composed, so a row can take it directly as a slot
 * argument.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.FsThemeController

/**
 * With contentDescription set to null, accessibility services treat the icon as decorative, so the
 * row's own text must carry the meaning; the same holds for every icon slot in this file.
 */
private val personIconFirst: @Composable () -> Unit = {
    Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
}

private val phoneIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Phone, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
}

private val lockIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
}

private val checkCircleIcon: @Composable () -> Unit = {
    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
}

/**
 * A null isDark is shown as the off (light) position, and when no onToggle handler is registered a
 * tap does nothing and the theme stays as it is.
 */
private val themeSwitch: @Composable () -> Unit = {
    val isDark = FsThemeController.isDark ?: false
    MeSwitch(checked = isDark, onToggle = { FsThemeController.onToggle?.invoke() })
}

private val personIconSecond: @Composable () -> Unit = {
    Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
}

private val descriptionIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Description, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
}

/**
 * This uses inkA(0.45f) rather than the brand colour, so the glyph reads as secondary next to the
 * brand-tinted icons.
 */
private val settingsIconFirst: @Composable () -> Unit = {
    Icon(Icons.Default.Settings, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.inkA(0.45f))
}

private val infoIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
}

private val settingsIconSecond: @Composable () -> Unit = {
    Icon(Icons.Default.Settings, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.inkA(0.45f))
}
