/*
 * Keeps three composable blocks for the layers screen as fields of one object, so each is created
 * once and reused by every composition. None reads captured state, so all three are untracked.
 * They supply navigation chrome, an intro caption with a link label, and four aligned title/detail
 * rows.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome

internal object `ComposableSingletons$LayersScreenKt` {
    /**
     * The fixed key ties this block to one composition group, and the cast exposes it as an
     * ordinary composable function.
     */
    val `lambda$-1479591597`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1479591597,
            tracked = false,
            block = @Composable {
                // Passes a route pattern with a tab query placeholder, null as the second
                // argument, and the screen title.
                FsNavChrome(
                    "app/layers?tab={tab}",
                    null,
                    "神论三层",
                )
            },
        ) as @Composable () -> Unit

    /**
     * The ColumnScope receiver is ignored, so these children simply stack in the caller's column.
     */
    val `lambda$-1901411445`: @Composable ColumnScope.() -> Unit =
        composableLambdaInstance(
            key = -1901411445,
            tracked = false,
            block = @Composable { _: ColumnScope ->
                Text(
                    text = "把总神 / 轴神 / 藏神三层、四域待补项与五法执行合成一份人话简报：这周怎么样、变了什么、下一件做什么。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                // A 4dp gap separates the 65%-ink description from the action label below it.
                Spacer(modifier = Modifier.height(4.dp))
                // Brand color and SemiBold weight set this line apart from the muted caption above
                // as the call to action.
                Text(
                    text = "查看本期情报 ›",
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                )
            },
        ) as @Composable ColumnScope.() -> Unit

    /**
     * Each of the four pairs becomes one Row with 2dp vertical padding, giving a compact legend.
     */
    val `lambda$-737572748`: @Composable ColumnScope.() -> Unit =
        composableLambdaInstance(
            key = -737572748,
            tracked = false,
            block = @Composable { _: ColumnScope ->
                listOf(
                    "神论三层" to "整体状态 → 指标关联 → 每项具体指标",
                    "四位一体" to "神（情绪）/ 食（饮食）/ 境（作息环境）/ 体（体征）",
                    "五法协同" to "安神 / 解郁 / 开窍 / 定志 / 养正（五类动作，先安神）",
                    "稳态重建" to "6 个阶段，先稳基础再谈优化",
                ).forEach { (title, detail) ->
                    Row(modifier = Modifier.padding(vertical = 2.dp)) {
                        // A fixed 64dp width gives every title the same space, so all details
                        // start at one x position.
                        Text(
                            text = title,
                            color = FsTheme.colors.inkA(0.8f),
                            style =
                                FsTheme.type.captionXs.copy(
                                    fontWeight = FontWeight.SemiBold,
                                ),
                            modifier = Modifier.width(64.dp),
                        )
                        // weight(1f) gives the detail all the width left after the 64dp title so
                        // long text wraps, and the 17sp line height keeps wrapped lines evenly
                        // spaced.
                        Text(
                            text = detail,
                            style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                            color = FsTheme.colors.inkA(0.65f),
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            },
        ) as @Composable ColumnScope.() -> Unit
}
