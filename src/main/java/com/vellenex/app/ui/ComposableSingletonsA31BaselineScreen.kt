/*
 * Provides a 16 dp, brand-tinted list icon as a reusable composable slot. Its null content
 * description marks it as decorative, so accessibility services skip it and the surrounding text
 * must carry the meaning.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

internal val baselineScreenListIconLambda: @Composable () -> Unit = {
    Icon(
      modifier = Modifier.size(size = 16.dp),
      imageVector = Icons.Default.List,
      contentDescription = null,
      tint = FsTheme.colors.brand,
    )
  }
