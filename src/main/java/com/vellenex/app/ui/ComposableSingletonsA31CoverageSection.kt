/*
 * Stores a top-level composable lambda that draws a 16 dp filled heart (Favorite) icon tinted with
 * FsTheme.colors.inkA(0.45f).
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * With contentDescription null, accessibility services skip this icon, so any meaning it carries
 * has to come from surrounding content.
 */
internal val coverageSectionFavoriteIcon: @Composable () -> Unit = { -> val icon = Icons.Filled.Favorite
        val tint = FsTheme.colors.inkA(0.45f)
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = tint) }
