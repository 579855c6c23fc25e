package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DeviceModel
import com.vellenex.app.data.model.Device

/** 设备设置页头部：当前设备名称、型号、SDK / 固件与电量；无型号时只显示设备自身信息。 */
@Composable
fun DeviceSettingsDeviceHeaderSection(
    current: Device,
    currentModel: DeviceModel?,
) {
    FsSectionCard(
        title = "当前设备",
        trailing = {
            FsStatusChip(
                if (current.bound) "已绑定" else "未绑定",
                if (current.bound) FsTone.Jade else FsTone.Gold,
            )
        },
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    current.name.ifBlank { currentModel?.name ?: current.model },
                    style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                Text(
                    listOfNotNull(
                        (currentModel?.model ?: current.model).takeIf { it.isNotBlank() },
                        (currentModel?.sdkVersion ?: current.sdkVersion)?.takeIf { it.isNotBlank() }?.let { "SDK $it" },
                        currentModel?.firmware?.takeIf { it.isNotBlank() }?.let { "固件 $it" },
                    ).joinToString(" · "),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            Text(
                "电量 ${current.battery}%",
                style = FsTheme.type.bodySm,
                color = FsTheme.colors.inkA(0.65f),
            )
        }
        currentModel?.positionNote?.takeIf { it.isNotBlank() }?.let {
            Text(
                it,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}
