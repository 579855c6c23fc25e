/*
 * Renders the model-map rules section body inside a column: an explanatory paragraph and a
 * data-source note, both as Chinese captions.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme

/**
 * The paragraph uses captionXs with 20.sp line height at 0.8 ink alpha, while the note keeps plain
 * captionXs at a fainter 0.65.
 */
internal val ModelMapRulesBody: @Composable
    ColumnScope.() -> Unit = {
    val style = FsTheme
        .type.captionXs.copy(
            lineHeight = 20.sp
        )
    Text(
        "不生硬分类：慢病 / 单品·服务·商品 / 套餐的属性与功能点，对应到模型细节的一个点或多个点（三层 × 四类资料 × 五法 × 还缺什么 × 证据点 × 对应规则）。点选模型点（可多选）做交叉查看；命中的对象展示其全部模型点，而非被归入单一类目。",
        style = style,
        color = FsTheme.colors.inkA(0.8f)
    )
    val captionXs = FsTheme
        .type.captionXs
    Text(
        "数据派生自 TheoryRegistry / chronicPackages / fixtures，单一模型源。",
        style = captionXs,
        color = FsTheme.colors.inkA(0.65f)
    )
}
