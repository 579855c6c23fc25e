/*
 * Renders three cards of a clinic booking screen: doctor choice, service and price choice, and
 * appointment slot choice. Each composable is stateless, with the caller owning every selection.
 * Each tap is only reported through the callbacks, so a highlight changes only once the caller
 * passes the new value back in. The enabled flag gates clicks in the doctor and service cards. The
 * slot card instead shows exactly one of six states, chosen in a fixed priority order.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.SlotDayDto
import com.vellenex.app.api.SlotTimeDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.ClinicDoctor
import com.vellenex.app.data.tcm.ClinicService
import com.vellenex.app.data.tcm.TcmClinic

/**
 * 医师团队选择：公示执业范围 / 注册机构 / 执业证号 / 多点执业备案。
 * 未选医师即“由机构按资质与排班安排”。
 */
@Composable
fun A73ClinicDoctorSection(
    clinic: TcmClinic,
    enabled: Boolean,
    selectedDoctor: String?,
    onSelectDoctor: (String?) -> Unit,
) {
    // The first row is the "no preference" option, which is selected whenever selectedDoctor is
    // null. Tapping it sends null back rather than a name.
    FsSectionCard(title = "医师团队") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(if (selectedDoctor == null) FsTheme.colors.brandSoft else FsTheme.colors.cardAlt)
                .clickable(enabled = enabled) { onSelectDoctor(null) }
                .padding(FsTheme.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "不限 · 由机构按资质与排班安排",
                color = FsTheme.colors.ink,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(1f),
            )
            // The chip reads "已选择" only in the null case, so exactly one of the two chip texts is
            // shown on this row.
            FsChip(if (selectedDoctor == null) "已选择" else "选择", tone = if (selectedDoctor == null) FsTone.Jade else FsTone.Neutral)
        }
        // Doctors are matched to the selection by name string alone, so any doctor whose name
        // equals selectedDoctor is highlighted. A name that matches no doctor leaves every row,
        // including "不限", unselected.
        clinic.doctors.forEach { d ->
            val selected = selectedDoctor == d.name
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(if (selected) FsTheme.colors.brandSoft else FsTheme.colors.cardAlt)
                    .clickable(enabled = enabled) { onSelectDoctor(d.name) }
                    .padding(FsTheme.space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("${d.name} · ${d.title}", color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    // This line shows the practice scope and registering institution. The license
                    // line below adds the multi-site filing segment only when multiSiteFiling is
                    // non-null, so null yields just the license number.
                    Text("执业范围：${d.scope} · 注册机构：${d.registeredAt}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    // 同屏公示执业证号与多点执业备案
                    Text(
                        "执业证号：${d.licenseNo}" + (d.multiSiteFiling?.let { " · 多点执业备案：$it" } ?: ""),
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
                // Unselected doctors show "已备案" instead of "选择", unlike the no-preference row.
                FsChip(if (selected) "已选择" else "已备案", tone = if (selected) FsTone.Jade else FsTone.Neutral)
            }
        }
    }
}

/**
 * 服务与价格：每项可挂基础标识芯片；
 * 越出执业范围者仍展示，但灰显且不可选。
 */
@Composable
fun A73ClinicServiceSection(
    services: List<ClinicService>,
    enabled: Boolean,
    selectedService: ClinicService?,
    onSelectService: (ClinicService) -> Unit,
) {
    FsSectionCard(title = "服务与价格") {
        services.forEach { svc ->
            val inScope = svc.inScope
            // Selection compares names, not object identity, so a service rebuilt with the same
            // name still counts as selected.
            val selected = selectedService?.name == svc.name
            // The role is mapped to an optional label/tone pair. A null result renders no badge
            // and no spacer.
            val foundationChip = serviceFoundationChipOf(serviceFoundationRoleOf(svc))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(
                        when {
                            // The out-of-scope tint is checked first, so it overrides the selected
                            // colour even if the caller passes an out-of-scope service as
                            // selectedService.
                            !inScope -> FsTheme.colors.riskSoft.copy(alpha = 0.4f)
                            selected -> FsTheme.colors.brandSoft
                            else -> FsTheme.colors.cardAlt
                        },
                    )
                    .border(
                        1.dp,
                        if (selected) FsTheme.colors.brand.copy(alpha = 0.35f) else FsTheme.colors.hairline,
                        RoundedCornerShape(FsTheme.shape.card),
                    )
                    .clickable(enabled = enabled && inScope) { onSelectService(svc) }
                    .padding(FsTheme.space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The click is allowed only when enabled && inScope, so an out-of-scope row never
                // calls onSelectService even on an enabled screen.
                Column(modifier = Modifier.weight(1f)) {
                    // 名称 + 基础标识角标
                    Text(
                        svc.name,
                        color = if (inScope) FsTheme.colors.ink else FsTheme.colors.risk,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    )
                    foundationChip?.let { (label, tone) ->
                        Spacer(Modifier.height(2.dp))
                        FsChip(label, tone = tone)
                    }
                    // priceFen is formatted by fenLabel, and the medical flag picks between "医疗行为"
                    // and "保健服务".
                    Text(
                        "公示价 ${fenLabel(svc.priceFen)} · ${if (svc.medical) "医疗行为" else "保健服务"}",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                    // Out-of-scope rows get a risk chip inside the text column in place of the
                    // selection chip on the right.
                    if (!inScope) {
                        Spacer(Modifier.height(4.dp))
                        FsChip("超出执业范围 · 不可预约", tone = FsTone.Risk)
                    }
                }
                // The right-hand chip exists only for selectable rows, so out-of-scope rows end
                // with no trailing chip.
                if (inScope) {
                    FsChip(if (selected) "已选择" else "选择", tone = if (selected) FsTone.Jade else FsTone.Neutral)
                }
            }
        }
    }
}

/**
 * 预约时段：展示机构号源及剩余名额（remaining）；
 * 证照异常或读取失败时不展示时段、不可提交。
 */
@Composable
fun A73ClinicSlotSection(
    certOk: Boolean,
    loading: Boolean,
    days: List<SlotDayDto>?,
    loadError: String?,
    selectedDate: String?,
    selectedTime: String?,
    onRetry: () -> Unit,
    onSelectDate: (String) -> Unit,
    onSelectTime: (String?) -> Unit,
) {
    FsSectionCard(title = "预约时段") {
        // Branch order matters. A bad certificate hides slots even if days are loaded. The loading
        // text appears only while no data exists yet, so a reload keeps showing old days. An error
        // wins over both null and existing days.
        when {
            !certOk -> {
                Text(
                    "证照异常期间不展示可预约时段。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
            // Example: loading=true with days already present falls through, showing either the
            // error or the existing list.
            loading && days == null -> {
                Text("正在读取机构号源…", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
            loadError != null -> {
                Text(
                    "号源加载失败：${loadError}；当前不可提交预约，可重试或稍后再来。",
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(8.dp))
                FsButtonGhost(text = "重新加载号源", onClick = onRetry, modifier = Modifier.fillMaxWidth())
            }
            // days is null with no loading and no error, so nothing was fetched. The text asks the
            // user to retry.
            days == null -> {
                Text("暂未取到号源：当前不可提交预约，请重试后重新进入。", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
            }
            // A loaded but empty list is a distinct state from null and shows a neutral tone
            // rather than the warning colour.
            days.isEmpty() -> {
                Text("暂无可约时段：诊所未开放未来号源，请联系客服或稍后再试。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
            else -> {
                days.forEach { day ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Picking a date also clears the time via onSelectTime(null), so a time
                        // chosen on another day never stays paired with the new date.
                        FsChip(
                            text = day.date,
                            tone = if (selectedDate == day.date) FsTone.Jade else FsTone.Neutral,
                            onClick = { onSelectDate(day.date); onSelectTime(null) },
                        )
                        Spacer(Modifier.width(8.dp))
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Example: remaining=3 shows "09:00 余3". remaining=0 or below shows
                            // "已满" and passes no click handler.
                            day.times.forEach { slot ->
                                val full = slot.remaining <= 0
                                // A slot is highlighted only when both date and time match, so the
                                // same time string on a different day is not marked.
                                val selected = selectedDate == day.date && selectedTime == slot.time
                                // Tapping a time sets its date first, so choosing a slot on an
                                // unselected day switches the date as well.
                                FsChip(
                                    text = if (full) "${slot.time} 已满" else "${slot.time} 余${slot.remaining}",
                                    tone = when {
                                        // Full slots are checked before selected, so a full slot
                                        // that is the current selection still shows the neutral
                                        // tone.
                                        full -> FsTone.Neutral
                                        selected -> FsTone.Jade
                                        else -> FsTone.Neutral
                                    },
                                    onClick = if (full) null else {
                                        { onSelectDate(day.date); onSelectTime(slot.time) }
                                    },
                                )
                            }
                        }
                    }
                }
                // This note is shown only in the populated-list branch, below all days.
                Text(
                    "号源由系统实时锁定：提交成功后该时段余量立即减少，同一时段不会超卖。",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}
