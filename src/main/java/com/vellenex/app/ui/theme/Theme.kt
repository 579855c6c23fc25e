/*
 * Decides whether the app renders dark or light, publishes the matching FsPalette through
 * LocalFsPalette, and builds a Material 3 color scheme from that same palette so custom and
 * Material components share colors. LocalThemeOverride lets a subtree force a mode, and content
 * must sit inside VellenexTheme to read either the palette or the Material values.
 */
package com.vellenex.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.vellenex.app.core.design.FsPalette
import com.vellenex.app.core.design.FsThemeController
import com.vellenex.app.core.design.FsDarkPalette
import com.vellenex.app.core.design.FsLightPalette
import com.vellenex.app.core.design.LocalFsPalette

// null follows the system dark-mode setting.
val LocalThemeOverride = staticCompositionLocalOf<Boolean?> { null }

/**
 * An explicit darkTheme argument wins; by default it reads LocalThemeOverride, and null there
 * falls back to the user's choice in FsThemeController, then to the system setting.
 */
@Composable
fun VellenexTheme(darkTheme: Boolean? = LocalThemeOverride.current, content: @Composable () -> Unit) {
    // The chain reads left to right: with no override and FsThemeController.isDark false, the
    // result is light even when the system is dark, and the system setting decides only when both
    // earlier values are null.
    val isDark = darkTheme ?: FsThemeController.isDark ?: isSystemInDarkTheme()
    val palette = if (isDark) FsDarkPalette else FsLightPalette

    CompositionLocalProvider(LocalFsPalette provides palette) {
        MaterialTheme(
            colorScheme = materialScheme(palette, isDark),
            content = content
        )
    }
}

/**
 * Both branches map the same palette fields; only onPrimary differs, fixed per mode rather than
 * taken from the palette.
 */
private fun materialScheme(p: FsPalette, dark: Boolean): ColorScheme = if (dark) {
    darkColorScheme(
        primary = p.brand,
        onPrimary = Color(0xFF0B2A23),
        secondary = p.gold,
        background = p.paper,
        onBackground = p.ink,
        surface = p.card,
        onSurface = p.ink,
        outline = p.hairline
    )
} else {
    lightColorScheme(
        primary = p.brand,
        onPrimary = Color.White,
        secondary = p.gold,
        background = p.paper,
        onBackground = p.ink,
        surface = p.card,
        onSurface = p.ink,
        outline = p.hairline
    )
}
