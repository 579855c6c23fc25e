/*
 * Two card bodies for the OSAHS page. Each is a Column spaced by the theme's extra-small gap that
 * stacks label and description rows through StageRow and ends with a one-line notice. The first
 * explains the condition and closes on HealthWarnLine. The second lists everyday adjustments and
 * closes on HealthInfoLine.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/** OSAHS 页「什么是 OSAHS」卡片正文：病名、表现与确诊方式。 */
@Composable
internal fun ParagraphCardContent() {
    Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
        Text(
            "阻塞性睡眠呼吸暂停低通气综合征（OSAHS）是睡眠中上气道反复塌陷、气流减少或中断，导致夜间血氧反复下降与睡眠片段化。",
            style = FsTheme.type.bodySm,
            color = FsTheme.colors.inkA(0.8f),
        )
        StageRow(name = "常见表现", desc = "打鼾且鼾声不规律、夜间憋醒、晨起口干头痛、白天嗜睡")
        StageRow(name = "严重度", desc = "按每小时呼吸暂停与低通气次数（AHI）分级，需医院睡眠监测")
        // This card ends on the warning-style line, while the advice card below ends its
        // disclaimer with the info-style line.
        HealthWarnLine("戒指血氧只能提示夜间低氧趋势，不能诊断 OSAHS；确诊请做多导睡眠监测（PSG）。")
    }
}

/** OSAHS 页「科普与建议」卡片正文：日常可做的调整与何时就医。 */
@Composable
internal fun PreventionCardContent() {
    Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
        StageRow(name = "体重", desc = "超重者减重可减轻上气道塌陷")
        StageRow(name = "睡姿", desc = "侧卧睡可减少仰卧时舌根后坠")
        StageRow(name = "睡前", desc = "睡前避免饮酒与镇静类药物，规律作息")
        StageRow(name = "就医", desc = "夜间血氧反复偏低或白天明显嗜睡时，到睡眠门诊评估")
        HealthInfoLine("以上为一般科普，不替代医生诊疗。")
    }
}
