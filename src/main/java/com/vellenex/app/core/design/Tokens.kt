/*
 * Defines the light and dark palettes as FsPalette instances built from positional color
 * arguments, plus the composition local that carries one of them. FsTheme.colors, fsPageBackground
 * and fsChartColor all read the palette through LocalFsPalette, so whichever palette is provided
 * sets colors for everything below it. Because the arguments are positional, their order must
 * match FsPalette's constructor parameters.
 */
package com.vellenex.app.core.design

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** Light palette — the default. */
internal val FsLightPalette = FsPalette(
    Color(0xFF123A31),
    Color(0xFF0B2A23),
    Color(0xFF07201A),
    Color(0x14123A31),
    Color(0xFF7D8A72),
    Color(0xFFF8F3E9),
    Color(0xFFA87830),
    Color(0xFF8A6127),
    Color(0xFFF1E7D3),
    Color(0xFFF3EEE4),
    Color(0xFFFFFCF6),
    Color(0xFFFAF6ED),
    Color(0xFF191B17),
    Color(0xFF5E6259),
    Color(0x0E191B17),
    Color(0x19191B17),
    Color(0xFFEAE2D3),
    Color(0x1AFFFFFF),
    Color(0x26FFFFFF),
    Color(0xFF2F6B52),
    Color(0xFFA87830),
    Color(0xFFB2674B),
    Color(0xFF526A74),
    Color(0xFFE7EFE9),
    Color(0xFFF4EBDA),
    Color(0xFFF7E8E1),
    Color(0xFFE9EEF0),
    Color(0xFFF8F2E7),
    Color(0x52000000),
    Color(0xFF1F4D3A),
    Color(0xFF2F6B52),
    Color(0xFFF8F3E9),
    Color(0xFFE9E1D2),
    Color(0xFF2C7A72),
)

/** Dark palette. */
internal val FsDarkPalette = FsPalette(
    Color(0xFF6F9A88),
    Color(0xFF2D6A4F),
    Color(0xFF0B2A23),
    Color(0x29123A31),
    Color(0xFF9AA694),
    Color(0x1A123A31),
    Color(0xFFD8B26A),
    Color(0xFFD8B26A),
    Color(0x33A87830),
    Color(0xFF16130F),
    Color(0xFF1E1A15),
    Color(0x14FFFCF6),
    Color(0xFFF2ECE1),
    Color(0xFFB7AFA2),
    Color(0x14FFFCF6),
    Color(0x1FFFFCF6),
    Color(0x14FFFCF6),
    Color(0x1AFFFFFF),
    Color(0x26FFFFFF),
    Color(0xFF5FBF92),
    Color(0xFFD9A345),
    Color(0xFFDE7A63),
    Color(0xFF8AB0E3),
    Color(0x332E7D5B),
    Color(0x33B7791F),
    Color(0x33B3402A),
    Color(0x333F6FB5),
    Color(0xFFF8F2E7),
    Color(0x8A000000),
    Color(0xFF7FAF92),
    Color(0xFF5FBF92),
    Color(0xFFF2ECE1),
    Color(0xFF100E0B),
    Color(0xFF6FB8AE),
)

/**
 * Composables with no provider above them read the light palette. Being static, replacing the
 * provided palette recomposes the whole provided subtree rather than only its readers.
 */
internal val LocalFsPalette = staticCompositionLocalOf<FsPalette> { FsLightPalette }
