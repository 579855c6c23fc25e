/*
 * Stores one ColumnScope composable lambda: a caption suggesting fewer filters or six-step triage,
 * and stating that search results are not a diagnosis.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

@JvmField
internal val conditionsCatalogNote: @Composable ColumnScope.() -> Unit = {
  Text(text = "可减少筛选条件或使用「不确定看哪个」六步分诊；搜索结果不等于诊断。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
}
