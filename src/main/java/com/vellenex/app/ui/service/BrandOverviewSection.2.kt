package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/** Product overview section card content. */
internal val brandOverviewSectionContent: @Composable ColumnScope.() -> Unit = {
    Text(
        "本页回答：星河社是什么、产品与技术架构、商业与合规边界",
        style = FsTheme.type.bodySm,
        color = FsTheme.colors.ink,
        fontWeight = FontWeight.SemiBold
    )
    Text(
        "一句话：以智能硬件采集数据，用平台架构与运营循环承接服务；本页图片为产品规划与示意资料，商业内容非承诺。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
        modifier = Modifier.padding(top = 4.dp)
    )
    FlowRow(
        modifier = Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // FlowRow wraps chips onto extra rows when they overflow the width, keeping the 8dp gap
        // both between chips and between rows. All chips use the neutral tone.
        listOf("产品全景", "四大智能硬件", "平台架构", "运营循环", "融资路径", "品牌信息").forEach { label ->
            FsChip(label = label, tone = FsTone.Neutral)
        }
    }
}
