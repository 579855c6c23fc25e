/*
 * Stores a top-level composable lambda that draws a 16 dp filled refresh icon tinted with the
 * theme's brand colour.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * The tint is read each time the lambda runs, not once when the property is initialised, so it
 * follows whatever FsTheme.colors returns then.
 */
internal val contextSectionRefreshIcon: @Composable () -> Unit = { -> val icon = Icons.Filled.Refresh
        val tint = FsTheme.colors.brand
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = tint) }
