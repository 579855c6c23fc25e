/*
 * Provides one leading-icon slot for the More screen: a 16 dp info glyph tinted with the brand
 * colour. Its null content description marks it as decorative, so the row's text has to describe
 * the entry.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

private val moreInfoIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
}
