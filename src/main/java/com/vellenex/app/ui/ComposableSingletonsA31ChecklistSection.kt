/*
 * Stores a top-level composable lambda that draws a 16 dp filled lock icon tinted with
 * FsTheme.colors.inkA(0.45f).
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * A null contentDescription leaves the icon unlabelled, so accessibility services skip it and any
 * meaning must come from nearby content.
 */
internal val checklistSectionLockIcon: @Composable () -> Unit = { -> val icon = Icons.Filled.Lock
        val tint = FsTheme.colors.inkA(0.45f)
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(size = 16.dp), tint = tint) }
