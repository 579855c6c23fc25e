/*
 * Holds one composable lambda: a captionXs note, drawn with inkA(0.45f), saying limits follow the
 * plan parsing.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

@JvmField
internal val mergeBurdenNote: @Composable () -> Unit = {
  Text(text = "上限以方案解析为准", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
}
