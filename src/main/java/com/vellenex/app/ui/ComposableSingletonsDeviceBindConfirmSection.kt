/*
 * Holds two composable lambdas stored as top-level values, and both are meant for a Column because
 * they run with ColumnScope as receiver. One draws a single row with an info icon and a fixed
 * caption. The other draws a heading and then one bulleted row for each entry in DEVICE_REDLINES.
 * Both take their colors and text styles from FsTheme.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.mock.DEVICE_REDLINES

/**
 * Top alignment keeps the icon beside the first line of the caption when the text wraps onto
 * several lines.
 */
internal val dataQualityNoteRow: @Composable ColumnScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon is decorative, so contentDescription is null. The 2.dp top padding lowers the
        // 16.dp icon toward the first text line.
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier
                .padding(top = 2.dp)
                .size(16.dp),
            tint = FsTheme.colors.brand,
        )
        // weight(1f) here belongs to the Row, so the text takes the width left after the icon and
        // the 8.dp gap, and it wraps instead of overflowing.
        Text(
            text = "数据质量说明：设备断连时展示「最后有效时间」，不补造缺失数据；" +
                "按设备推算值（如睡眠分期、血糖趋势）会明确标注，不与实测值混用；" +
                "换设备或算法升级会形成方法断点，不跨型号直接比较。",
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.brandDeep,
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * The heading and the Column are emitted as siblings in the caller's ColumnScope, so the caller's
 * arrangement sets the space between them.
 */
internal val capabilityRedlinesSection: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "能力与合规红线",
        color = FsTheme.colors.ink,
        style = FsTheme.type.headingSm,
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows follow the order of DEVICE_REDLINES. If the collection is empty, only the heading
        // is shown.
        DEVICE_REDLINES.forEach { line ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A 4.dp box clipped to a circle serves as the bullet, and the 8.dp top padding
                // lines it up with the first line of text.
                Box(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .size(4.dp)
                        .clip(CircleShape)
                        .background(FsTheme.colors.goldDeep),
                )
                // Each entry uses weight(1f), like the caption above, so it wraps within the width
                // beside the dot.
                Text(
                    text = line,
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}
