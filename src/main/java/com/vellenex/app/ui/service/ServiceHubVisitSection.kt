/*
 * Renders the upcoming-appointment card and a centered emergency-call caption. The card reads an
 * AppointmentDto and sends both its row tap and its ghost button to the caller's onNavigate with
 * the same "app/booking" route, leaving navigation to the caller.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign
import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/** 下一次就诊 */
@Composable
fun ServiceHubNextVisitSection(dto: AppointmentDto?, onNavigate: (String) -> Unit) {
    // A null appointment renders nothing, not even the card's title.
    if (dto == null) return
    // Only status "checked_in" shows the checked-in label in Jade; any other value, unknown ones
    // included, shows as booked in Info.
    FsSectionCard(
        title = "下一次就诊",
        action = {
            FsStatusChip(
                if (dto.status == "checked_in") "已签到" else "已预约",
                if (dto.status == "checked_in") FsTone.Jade else FsTone.Info,
            )
        },
    ) {
        FsListRow(
            title = "${dto.date} ${dto.time}",
            subtitle = buildString {
                // Blank clinic names fall back to a generic institution label, so the subtitle
                // never starts empty.
                append(dto.clinicName.ifBlank { "合作医疗机构" })
                if (dto.serviceName.isNotBlank()) append(" · ${dto.serviceName}")
                // Null or blank doctor names drop the segment: clinic "A", service "B", doctor
                // null gives "A · B".
                dto.doctorName?.takeIf { it.isNotBlank() }?.let { append(" · $it") }
            },
            showChevron = true,
            onClick = { onNavigate("app/booking") },
        )
        FsButtonGhost(
            text = "改期 / 取消预约",
            onClick = { onNavigate("app/booking") },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
fun ServiceHubEmergencyHint() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = FsTheme.space.xs),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and caption share 45% alpha ink; the null content description marks the icon
        // decorative for accessibility.
        Icon(Icons.Default.Phone, null, Modifier.size(16.dp), tint = FsTheme.colors.inkA(0.45f))
        Spacer(Modifier.width(FsTheme.space.xs))
        Text(
            text = "紧急医疗情况请直接拨打 120 或前往实体医疗机构",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            textAlign = TextAlign.Center,
        )
    }
}
