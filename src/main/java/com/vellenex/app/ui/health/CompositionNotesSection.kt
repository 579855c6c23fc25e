/*
 * Renders the notes section for body and blood composition. It shows a fixed info card, then
 * either a second info card or a device notice, then a full-width ghost button. Which middle item
 * appears depends on whether a device record is present. With no record and no model, nothing
 * appears between the first card and the button. The button only forwards its click to the
 * caller's callback.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.device.RedlineNotice
import com.vellenex.app.data.mock.DeviceModel
import com.vellenex.app.domain.DeviceRecord

/** 身体成分 / 血液成分说明卡片，以及设备设置与校准入口。 */
@Composable
fun CompositionNotesSection(
    record: DeviceRecord?,
    model: DeviceModel?,
    onOpenDeviceSettings: () -> Unit,
) {
    JadeInfoCard(
        "身体/血液成分默认不纳入健康分层核心指标；如需用于评估，须经批准规则与校准有效性确认，" +
            "并标注方法版本。",
    )
    // A non-null record selects the second card, and the model is ignored in that case.
    if (record != null) {
        JadeInfoCard(
            "红线：不得宣传秒级实时监测；身体/血液成分以设备返回的能力为准，未同步不展示、不判定，" +
                "推算项不用于确诊或改善认定。",
        )
    } else {
        // Without a record, the notice needs a model; a null model shows nothing here.
        model?.let { RedlineNotice(model = it) }
    }
    FsButtonGhost(
        text = "设备设置与校准",
        onClick = onOpenDeviceSettings,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Draws text beside an info icon inside a rounded, tinted, bordered row.
 */
@Composable
private fun JadeInfoCard(text: String) {
    // Clip comes before background so the tint follows the rounded corners, and the border uses
    // the same card shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint)
            .border(
                1.dp,
                FsTheme.colors.brand.copy(alpha = 0.2f),
                RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The content description is null, so accessibility services skip the icon and read only
        // the text.
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand,
        )
        Text(
            text = text,
            style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
            color = FsTheme.colors.brandDark,
        )
    }
}
