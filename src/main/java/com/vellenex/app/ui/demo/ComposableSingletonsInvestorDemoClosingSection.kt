/*
 * Defines two composable content lambdas, each rendering a fixed list of strings as full-width
 * rows with a small marker on the left. Tips get a one-based number in a circular badge, while
 * bullets get a play-arrow icon. The ColumnScope receiver means callers must invoke them inside a
 * Column, which stacks the rows vertically. Colours, spacing and text styles come from FsTheme at
 * composition time.
 */
package com.vellenex.app.ui.demo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/** 带圆形序号的现场应对提示列表，放在分区卡片中。 */
internal val tipsContent: @Composable ColumnScope.() -> Unit = {
    val tips: List<String> = listOf<String>(
        "设备掉线：先点「重新连接当前设备」；30 秒不成功，直接切预录视频。",
        "微体检超时：不要重跑，直接用预存结果页。",
        "投屏失败：手机直接给投资人看，另用备用机录屏。",
        "任何追问疗效：只讲设备实测与按设备推算，不给疗效数字。",
    )
    tips.forEachIndexed { index: Int, tip: String ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Clip comes before background, so the fill is painted only inside the circle;
            // swapping them would draw a square.
            Box(
                modifier = Modifier.size(18.dp).clip(CircleShape).background(FsTheme.colors.goldSoft),
                contentAlignment = Alignment.Center,
            ) {
                // forEachIndexed gives zero-based indexes, so the first tip shows "1" and the
                // fourth shows "4".
                Text(
                    text = (index + 1).toString(),
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold),
                )
            }
            // The row aligns to Top, so the badge stays beside the first line when a long tip
            // wraps.
            Text(
                text = tip,
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/** 带播放箭头图标的要点列表，放在分区卡片中。 */
internal val bulletsContent: @Composable ColumnScope.() -> Unit = {
    val bullets: List<String> = listOf<String>(
        "这是量产设备，不是概念机。",
        "每个数都能追到设备、时间、算法版本。",
        "AI 只做解读候选，专业结论由医生 / 药师签发。",
    )
    bullets.forEach { bullet: String ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and read only the text.
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.goldDeep,
            )
            // Uses full ink and bodySm, unlike the tips' inkA(0.8f) and captionXs.
            Text(
                text = bullet,
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm,
            )
        }
    }
}
