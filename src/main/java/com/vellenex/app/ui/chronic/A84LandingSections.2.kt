package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * Lambda with a ColumnScope receiver, so it can only be invoked inside a Column. The caveat text
 * sits 6dp below the summary at lower alpha (0.4 vs 0.65).
 */
internal val sleepSummarySection: @Composable ColumnScope.() -> Unit = {
  Text(
      text = SleepFoundationRegistry.summary,
      color = FsTheme.colors.inkA(0.65f),
      style = FsTheme.type.captionXs,
  )
  Text(
      text = "基础达标只表示可以讨论疾病处方加量，不等于疾病好转 · 查看复盘",
      modifier = Modifier.padding(top = 6.dp),
      color = FsTheme.colors.inkA(0.4f),
      style = FsTheme.type.captionXs,
  )
}
