/*
 * Holds one stored composable lambda: a muted captionXs note saying one record is referenced by
 * several plans.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

@JvmField
internal val evidenceMergeNote: @Composable () -> Unit = {
  Text(text = "一次记录 · 多方案引用", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
}
