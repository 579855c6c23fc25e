/*
 * Holds fixed notes for the herb tab sections as reusable composable blocks, each one Text in
 * extra-small caption style at 65% ink opacity.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * Each value is built once with the object and shared by every caller.
 */
internal object ComposableSingletonsA70HerbTabSections {
    /**
     * Shown when the current filters match no herbs; it also says this page issues no
     * prescriptions.
     */
    internal val emptyFilterNote: @Composable ColumnScope.() -> Unit = {
        Text(text = "当前筛选下没有饮片。档案页不生成处方；如要用药请先去复诊开方。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
    internal val daodiNote: @Composable ColumnScope.() -> Unit = {
        Text(text = "道地是产区、品种、采收/加工、批次检测与供应主体五项证据，不是疗效形容词。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
    internal val homologyNote: @Composable ColumnScope.() -> Unit = {
        Text(text = "仅目录内药食同源品种；按普通食品管理，不宣称治疗、降糖等功效。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
    /**
     * Warns that three kinds of data source are not interchangeable.
     */
    internal val dataSourcesNote: @Composable ColumnScope.() -> Unit = {
        Text(text = "批次检测、人体检测、补充剂三类数据来源与用途不同，不能互相替代，也不得凭单次结果直接导购。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
    internal val labTestNote: @Composable ColumnScope.() -> Unit = {
        Text(text = "采样方式、项目、出报告时间、价格与合作机构以医疗机构公示为准；报告进入观察 > 数据时标注来源与质量。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
}
