/*
 * Holds the transparency page body as one lambda value, not a function, so every caller gets the
 * same instance for a ColumnScope content slot. The body takes no parameters and reads no state.
 * All text is fixed in the code, and only theme colours, spacing and type come from FsTheme. Each
 * card and legend is a separate call, placed in the order written.
 */
package com.vellenex.app.ui.transparency

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme

/**
 * Body of the transparency screen's scaffold: intro line, four discipline cards and the legends.
 */
object TransparencyScreenSingletons {
    /**
     * The inner Column sets its own full size, paper background, page padding and lg gaps. The
     * page spacing therefore comes from here, not from the caller's column.
     */
    val screenContent: @Composable ColumnScope.() -> Unit = {
        Column(
            Modifier
                .fillMaxSize()
                .background(FsTheme.colors.paper)
                .padding(FsTheme.space.pageH),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.lg),
            horizontalAlignment = Alignment.Start,
        ) {
            // The intro copies the bodySm style with the faint ink colour, so it reads lighter
            // than the cards below it.
            Text(
                "信任不是说「我们能做什么」，而是敢说「我们不做什么」。",
                style = FsTheme.type.bodySm.copy(color = FsTheme.colors.inkFaint),
            )

            // Each card number is a literal string, so screen order follows call order, not the
            // number. Moving a card means editing its number by hand. Each card gets a short line,
            // a long line and a cross text that compares the app with competitors.
            DisciplineCard(
                num = "01",
                title = "不编造",
                shortDesc = "缺数据一律显示「数据不足」，不补 0、不用人群均值代填。",
                longDesc = "每一条数据都会标注来源（实测 / 按设备推算 / 平台推算）、证据级（A / B / C / D）、质量码（OK / LOW_COVERAGE / INSUFFICIENT …）。",
                cross = "竞品通常把黑箱推算值与实测值混写进同一个健康分，用户无法分辨可信度。",
            )
            DisciplineCard(
                num = "02",
                title = "不确诊",
                shortDesc = "戒指测的是趋势，不是诊断。AI 不生成医疗处方。",
                longDesc = "SpO₂ 负荷 ≥ 5% → 风险提示 + 建议睡眠专科进一步检查。针灸/药物条目只能来自医生签署的模板。",
                cross = "所有竞品都有不同程度的过度承诺，没有一家正面说「我只测趋势，不能确诊」。",
            )
            DisciplineCard(
                num = "03",
                title = "不合成总分",
                shortDesc = "多病时只显示最差路径 + 共享驱动 + 冲突检查，不合成跨病总分。",
                longDesc = "睡眠好转、血压恶化 → 总神层只输出最差路径血压，不合成虚假的「整体改善」分数。",
                cross = "Oura 的 readiness、Galaxy Ring 的健康评分，都是总分。没有一家会说「你睡眠好了但血压还差」。",
            )
            DisciplineCard(
                num = "04",
                title = "不把相关当因果",
                shortDesc = "睡眠差和血糖高可能相关，但必须同时保存反证和混杂因素。",
                longDesc = "轴神层假设状态机：proposed → reviewed → rejected / stale。没有充分证据的假设永远保持 proposed，不得升级为结论。",
                cross = "所有竞品都在暗示因果——「睡好就能降糖」——但没有一家会同时告诉你「这只是相关，还有这些反证」。",
            )

            // Both legends take no arguments and sit after the four cards, so they close the page.
            EvidenceLegend()
            QualityLegend()
        }
    }
}
