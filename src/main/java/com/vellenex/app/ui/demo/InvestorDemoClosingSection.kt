/*
 * Builds the closing block of the investor demo as two labelled section cards and then a
 * full-width note row. The first card gives a 30-second fallback sequence split into ten-second
 * steps. The second card gives three closing lines to read out. The row reminds the presenter that
 * the PC backend is shown on a separate screen with sample data. The block takes no parameters and
 * holds no state, and all of its styling comes from FsTheme.
 */
package com.vellenex.app.ui.demo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsNumberedListCard
import com.vellenex.app.core.ui.FsTaskList

@Composable
internal fun InvestorDemoClosingSection() {
    FsGroupLabel("现场最后保障", "出问题按这个顺序切")
    FsSectionCard("30 秒止损", content = {
        FsNumberedListCard(items = listOf(
            "0-10 秒：有算法就切 explain",
            "10-20 秒：没有真算法，展示 5 句静态解读",
            "20-30 秒：只保留截图和表格，继续讲商业化",
        ))
    })
    FsGroupLabel("三句话收束", "照着说")
    // keyOf builds the keys "closing-0" to "closing-2" from each item's position, so two items
    // with the same text would still get distinct keys. labelOf shows each string unchanged, and
    // markerOf gives every item the same dot.
    FsSectionCard("现场话术", content = {
        FsTaskList(
            items = listOf(
                "我们的 L2 可以先跑，L3/L4 的深度分析留在专科流程里做。",
                "首页负责说明天该看什么，tasks 负责那些该做的动作。",
                "PC 后台和 app-admin 已经形成核心骨架，接下来就是规模化。",
            ),
            labelOf = { _, item -> item },
            keyOf = { index, _ -> "closing-$index" },
            markerOf = { "·" },
        )
    })
    // clip runs before background so the fill is cut to the rounded card shape, and padding runs
    // after background so the inset stays inside the filled area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.cardAlt)
            .padding(FsTheme.space.md),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "PC 后台不在本机：另屏打开「平台总览 → 案例工作台 → 设备与数据质量」，并说明后台数据为样例数据。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
    }
}
