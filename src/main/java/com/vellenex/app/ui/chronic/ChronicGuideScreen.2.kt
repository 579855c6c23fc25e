package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.content.TheoryBookIndex

/**
 * There is no ColumnScope receiver, so these two Texts stack only when the caller places this
 * inside a Column.
 */
internal val bookCredits: @Composable () -> Unit = {
  Text(
      "澳门已出版 · 主编张明、李华 · ISBN 978-99996-965-0-0",
      color = FsTheme.colors.inkA(0.5f),
      style = FsTheme.type.captionXs,
  )
  Text(
      "本书内容主要用于学术讨论、专业教学与临床思路交流，不替代个体化诊疗意见。",
      modifier = Modifier.padding(top = 6.dp),
      color = FsTheme.colors.inkA(0.45f),
      style = FsTheme.type.captionXs,
  )
}

/**
 * Three levels of emphasis: a brand-coloured heading, body text at 0.65 alpha, then the index
 * summary at 0.5 with a wider 8dp gap.
 */
internal val prefaceSection: @Composable () -> Unit = {
    Text(
        text = "前言 · 全书路径",
        color = FsTheme.colors.brand,
        style = FsTheme.type.captionXs,
    )
    Text(
        text = "以神论三层回答「如何整体识人」；以四位一体回答「失衡发生于哪些可干预域」；以五法协同回答「如何配置跨域行动」；稳态重建为同一工程的结局环节，不是四套平行理论。",
        modifier = Modifier.padding(top = 6.dp),
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
    )
    Text(
        text = TheoryBookIndex.shangSummary,
        modifier = Modifier.padding(top = 8.dp),
        color = FsTheme.colors.inkA(0.5f),
        style = FsTheme.type.captionXs,
    )
}
