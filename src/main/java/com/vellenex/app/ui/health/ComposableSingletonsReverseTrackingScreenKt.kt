/*
 * Holds one reusable composable, run inside a ColumnScope, that stacks two RtToneNotice
 * disclaimers in a fixed order.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsTone

object `ComposableSingletons$ReverseTrackingScreenKt` {
  /**
   * The Jade notice with a check icon gives the reversal criteria: a target window set by the
   * approved path, an unchanged method, and listed confounders. The Gold notice with an info icon
   * warns that meeting targets is no promise of effect.
   */
  internal val `lambda$651933236`: @Composable ColumnScope.() -> Unit = {
    RtToneNotice(
      text = "逆转认定标准来自批准路径，非通用医学结论；需满足：①目标指标连续达标 ≥ 批准路径规定的窗口（如 90 天）；②方法版本一致（设备/算法/用药未变更，变更即方法断点）；③无混杂因素（药物调整、季节、工时变化需列出）。平台不宣称「治愈」或「逆转确诊」；达标仅表示相应观察指标进入目标区间，最终由专业主体判断。",
      tone = FsTone.Jade,
      icon = Icons.Default.CheckCircle,
    )
    RtToneNotice(
      text = "说明：指标达标不等于「疗效承诺」，平台不宣称「治愈或确诊」；自然波动、季节、药物、工时或方法改变均需列出，不能把观察改善全部原因于某商品；任务完成与商品送达不等于改善。",
      tone = FsTone.Gold,
      icon = Icons.Default.Info,
    )
  }
}
