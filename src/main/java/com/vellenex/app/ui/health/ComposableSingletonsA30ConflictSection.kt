/*
 * Holds one stored composable lambda: a muted captionXs note stating that medical decisions are
 * not merged automatically.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

@JvmField
internal val conflictSectionNote: @Composable () -> Unit = {
  Text(text = "不自动合并医疗决定", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
}
