/*
 * Builds one card that sums up the user's clinic appointment, if there is one, then shows a fixed
 * six-step visit flow with who is responsible for each step, and ends with pill buttons that pass
 * route strings to the caller. Only the first line of text depends on the appointment. The flow
 * list, the buttons and the footer look the same whether or not an appointment exists. The caller
 * handles navigation through onOpen.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard

/** 诊所到店预约链路文案 + 深链按钮（无预约时显示流程说明）。 */

@Composable
fun A49JourneyClinicVisitSection(
    clinicApiAppointment: AppointmentDto?,
    onOpen: (String) -> Unit,
) {
    FsSectionCard("诊所到店服务") {
        // A blank clinic or service name gets a placeholder, and the doctor part is added only
        // when it is non-null and non-blank. For example, clinicName "A", serviceName "",
        // doctorName null, date "d" and time "t" give "A · 服务待确认 · d t". A null appointment gives
        // the not-booked line.
        val visitSummary = clinicApiAppointment
            ?.let { item ->
                "${item.clinicName.ifBlank { "机构待确认" }} · " +
                    "${item.serviceName.ifBlank { "服务待确认" }}" +
                    (item.doctorName?.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty()) +
                    " · ${item.date} ${item.time}"
            }
            ?: "尚未预约到店 · 以下为服务流程与责任方说明"
        Text(
            visitSummary,
            style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
        )
        // This is a short form of the steps that the list below spells out, so the two must stay
        // in the same order.
        Text(
            "预约 → 签到 → 问诊/治疗 → 记录/开方 → 代煎/取药 → 随访",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.goldDeep,
            modifier = Modifier.padding(top = 2.dp),
        )
        // Each Triple is (step, owner, note) and is unpacked in forEach. The list order is the
        // order shown on screen.
        listOf(
            Triple("预约", "用户 / 平台预约", "选择诊所、服务、医师与时段，勾选知情同意"),
            Triple("签到", "诊所前台 / 用户", "到店核验身份、预约与知情同意记录"),
            Triple("问诊 / 治疗", "诊所医师", "按执业范围执行问诊、针灸、推拿、艾灸或外治"),
            Triple("记录 / 开方", "诊所医师 → 处方中心 / 我的用药", "病历与处方签署后回流，用户端只读"),
            Triple("代煎 / 取药", "诊所药房 / 药品服务", "批次、称量、复核与煎煮记录随工单记录"),
            Triple("随访", "诊所 / 平台", "按随访计划回访；晕针、烫伤、血肿、感染走用药安全报告"),
        ).forEach { (node, owner, note) ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 12dp column centres the 6dp dot, and the 4dp top padding lines the dot
                // up with the step name, not the top of the row.
                Column(
                    Modifier.width(12.dp).padding(top = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        Modifier.size(6.dp)
                            .clip(CircleShape)
                            .background(FsTheme.colors.brand),
                    )
                }
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the text the rest of the row's width, so long notes wrap
                // instead of overflowing.
                Column(Modifier.weight(1f)) {
                    Text(node, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                    Text(
                        "责任方：$owner",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                    Text(note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
            }
        }
        // FlowRow moves pills onto a new line when they do not fit across the width.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each label is paired with a route that is passed unchanged to onOpen. clip comes
            // before clickable so the ripple stays inside the pill shape, and padding comes after
            // clickable so the padded area can also be tapped.
            listOf(
                "诊所目录" to "app/clinics",
                "我的预约" to "app/booking",
                "处方中心" to "app/clinical/rx",
                "代煎服务" to "app/clinical/pharmacy",
                "不良事件报告" to "app/clinical/safety",
            ).forEach { (label, route) ->
                Box(
                    Modifier.clip(CircleShape)
                        .border(1.dp, FsTheme.colors.brandA(0.2f), CircleShape)
                        .background(FsTheme.colors.brandSoft.copy(0.6f))
                        .clickable { onOpen(route) }
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                ) { Text(label, style = FsTheme.type.captionXs, color = FsTheme.colors.brandDark) }
            }
        }
        // This footer shows even when an appointment exists.
        Text(
            "尚未预约诊所服务时，可从诊所目录或诊所详情选择服务/医师/时段；到店记录由机构写入，用户端只读。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
