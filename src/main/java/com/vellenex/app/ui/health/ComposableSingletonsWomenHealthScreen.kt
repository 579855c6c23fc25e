/*
 * Supplies two fixed column bodies for the women's health screen: cycle stage notes with a
 * typical-range reference, and a privacy summary; each ends with a warning line.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsReferenceLine

/**
 * As a ColumnScope lambda it runs only as column content; the reference line's extra-small top
 * padding sets it apart from the stage rows.
 */
internal val `womenHealthStagesLambda`: @Composable() (ColumnScope.() -> Unit) = {
    StageRow("经期预测", "基于历史周期长度估算下次经期，误差随周期不规律增大")
    StageRow("排卵窗口", "按周期长度估算，不用于避孕或备孕诊断")
    StageRow("受孕/目标", "建档目标仅用于内容推荐，不构成医学建议")
    FsReferenceLine(
        range = "成人月经周期常见 21–35 天，经期 2–7 天",
        basis = "妇科常见临床说明（ACOG）",
        modifier = Modifier.padding(top = FsTheme.space.xs),
    )
    HealthWarnLine("周期预测不用于避孕；异常出血/剧痛请就诊妇科。")
}

internal val `womenHealthInfoLambda`: @Composable() (ColumnScope.() -> Unit) = {
    HealthInfoRow("数据敏感级", "高（健康敏感信息）")
    HealthInfoRow("可见范围", "仅本人；家属需单独授权")
    HealthInfoRow("用途", "周期记录与提醒，不做广告定向")
    HealthWarnLine("本模块不提供诊断；涉及妇科问题请走专业流程。")
}
