/*
 * Stores one ColumnScope composable lambda for the triage entry: a bold question, a caption
 * listing the six triage steps and the 1–3 candidate output, then a brand-coloured "start triage"
 * label.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme

@JvmField
internal val conditionsTriageEntry: @Composable ColumnScope.() -> Unit = {
  Text(text = "不确定看哪个慢病？", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight(600)), color = FsTheme.colors.ink)
  Text(text = "六步分诊：主要困扰 → 持续时间 → 伴随症状 → 已有检查 → 是否确诊 → 就医风险筛查。输出 1–3 个候选慢病与「需要专业评估」提示，不输出诊断。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f))
  Text(text = "开始分诊 ›", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
}
