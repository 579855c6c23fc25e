/*
 * Renders two section cards for a health composition screen, both driven by a nullable
 * DeviceRecord. CompositionDeviceSection shows the bound device's identity and connection status,
 * or a placeholder note when there is no record. CompositionUnsupportedSection tells the user that
 * the current device has not synced composition capability. Neither function holds state; each
 * output depends only on the record passed in.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord

/**
 * A null record shows only the placeholder caption. A non-null record shows a details column plus
 * a status label in one row.
 */
@Composable
fun CompositionDeviceSection(
    record: DeviceRecord?,
) {
    FsSectionCard("当前设备", { Icon(Icons.Outlined.Info, contentDescription = null) }) {
        if (record != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the column all width the status label leaves free, which pushes
                // the label to the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A null model falls back to the record's name as the title.
                    Text(
                        text = record.model ?: record.name,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                    )
                    // The MAC is shown as stored. A null firmware value is shown as a dash.
                    Text(
                        text = "${record.mac} · 固件 ${record.firmware ?: "—"}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                }
                // Only BindState.BOUND reads as connected and uses the brand color. Every other
                // state gets the disconnected label in the faded caption color.
                Text(
                    text = if (record.state == BindState.BOUND) "已连接" else "未连接",
                    style = FsTheme.type.captionXs,
                    color = if (record.state == BindState.BOUND) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                )
            }
        } else {
            Text(
                text = "尚未绑定真机，本页仅按型号目录展示；连接设备后以设备返回的能力为准。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}

@Composable
fun CompositionUnsupportedSection(
    record: DeviceRecord?,
) {
    FsSectionCard("身体 · 血液成分", { Icon(Icons.Outlined.Info, contentDescription = null) }) {
        // The model label tries model, then name, then a fixed unknown-model text, so a null
        // record still produces a message.
        val model = record?.model ?: record?.name ?: "未知型号"
        Text(
            text = "当前设备（$model）未同步身体成分 / 血液成分能力。\n请切换至支持该能力的戒指。",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 24.dp),
            style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
            color = FsTheme.colors.inkA(0.45f),
            textAlign = TextAlign.Center,
        )
    }
}
