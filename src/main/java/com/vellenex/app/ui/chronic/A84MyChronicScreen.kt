/*
 * Holds four composable lambdas, each rendering one captionXs Text with FsTheme colors. viewLabel
 * and buyLabel use the brand color at medium weight, while chronicTagline and matchNote take a
 * ColumnScope receiver, so they can only be invoked inside a column scope.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme

internal val viewLabel: @Composable () -> Unit = {
  Text(
        "查看",
        color = FsTheme.colors.brand,
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
    )
}

internal val chronicTagline: @Composable ColumnScope.() -> Unit = {
  Text(
        "神论三层 · 四位一体 · 五法协同 · 澳门已出版理论书",
        color = FsTheme.colors.inkA(0.55f),
        style = FsTheme.type.captionXs,
    )
}

internal val buyLabel: @Composable () -> Unit = {
  Text(
      "去选购",
      color = FsTheme.colors.brand,
      style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
  )
}

internal val matchNote: @Composable ColumnScope.() -> Unit = {
  Text(
      "按稳态与关注病种匹配路径与组合，对比后再下单；购药/问诊走「去医药」。",
      color = FsTheme.colors.inkA(0.6f),
      style = FsTheme.type.captionXs,
  )
}
