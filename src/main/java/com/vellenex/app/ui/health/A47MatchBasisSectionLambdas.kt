/*
 * Lists the match-basis exclusion rules as bullet captions inside a column.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * Each of the four fixed lines becomes its own Text prefixed with "· ", padded 2.dp vertically and
 * tinted at 0.65 ink alpha, so adding a rule only means adding a string to the list.
 */
internal val MatchBasisItem: @Composable
    ColumnScope.() -> Unit = {
    listOf(
        "待审 / 未签署处方：不生成购药或用药推荐",
        "未发布 / 审核中的病种：不生成套餐或服务推荐",
        "该类关注方向：不推疾病套餐，只保留随访协同与就医准备",
        "研发规划设备（眼罩 / 眼镜）：不展示可用采集或配套推荐"
    ).forEach { line ->
        val style = FsTheme
            .type.captionXs
        Text(
            "· $line",
            style = style,
            modifier = Modifier.padding(
                vertical = 2.dp
            ),
            color = FsTheme
                .colors.inkA(0.65f)
        )
    }
}
