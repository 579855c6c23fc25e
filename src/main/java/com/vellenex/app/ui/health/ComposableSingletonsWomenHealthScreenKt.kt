package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsReferenceLine

/** Singletons of [WomenHealthScreenKt] */
object `ComposableSingletons$WomenHealthScreenKt` {
  /** Cycle section content of [WomenHealthScreen] */
  internal var `lambda$2126922163`: @Composable ColumnScope.() -> Unit = {
    StageRow(name = "经期预测", desc = "基于历史周期长度估算下次经期，误差随周期不规律增大")
    StageRow(name = "排卵窗口", desc = "按周期长度估算，不用于避孕或备孕诊断")
    StageRow(name = "受孕/目标", desc = "建档目标仅用于内容推荐，不构成医学建议")
    FsReferenceLine(range = "成人月经周期常见 21–35 天，经期 2–7 天", basis =
        "妇科常见临床说明（ACOG）", modifier = Modifier.padding(top = FsTheme.space.xs))
    HealthWarnLine(text = "周期预测不用于避孕；异常出血/剧痛请就诊妇科。")
  }

  /** Privacy section content of [WomenHealthScreen] */
  internal var `lambda$1673746899`: @Composable ColumnScope.() -> Unit = {
    HealthInfoRow(label = "数据敏感级", value = "高（健康敏感信息）")
    HealthInfoRow(label = "可见范围", value = "仅本人；家属需单独授权")
    HealthInfoRow(label = "用途", value = "周期记录与提醒，不做广告定向")
    HealthWarnLine(text = "本模块不提供诊断；涉及妇科问题请走专业流程。")
  }
}
