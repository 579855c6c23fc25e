/*
 * Stores three composable lambdas of fixed explanatory text for the live plan section, all styled
 * from FsTheme. The priority label is drawn in goldDeep. The layer-order block and the base note
 * use ink tones with reduced inkA values.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

@JvmField
internal val livePlanPriorityLabel: @Composable () -> Unit = {
  Text(text = "基础优先", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
}

/**
 * Needs a ColumnScope receiver, such as a Column's content block. Its caption sits 4dp below the
 * bold heading, which lists the layers in the order base, disease, shared prescription, conflict
 * check.
 */
@JvmField
internal val livePlanLayerOrder: @Composable ColumnScope.() -> Unit = {
  Text(text = "基础层 → 疾病层 → 共享处方 → 冲突检查", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight(600)), color = FsTheme.colors.ink)
  Text(text = "基础未达启动条件时，疾病处方只保留监测与低剂量、不加量；共享处方去重后一次执行只计一次；医疗用药冲突由医师、药师判断。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))
}

@JvmField
internal val livePlanBaseNote: @Composable () -> Unit = {
  Text(text = "基础健康未稳定先稳基础：睡眠基础未达启动条件时，疾病处方的启动与加量顺序后移，医疗决定仍由医师判断。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
}
