/*
 * Renders the onboarding card for the sleep-foundation minimum set, plus a chip helper for single
 * evidence items. FoundationMinSetCard reads SleepFoundationRegistry's overall status and derives
 * the start gate from it. It resolves the minimum-set keys to registry dimensions and lays out a
 * header, one clickable row per dimension and the gate summary. Rows pass a route string to
 * onNavigate instead of navigating themselves, so the caller owns navigation. StatusChipFor does
 * not depend on the card and maps one EvidenceItem to a chip label and tone.
 */
package com.vellenex.app.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationSource
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import com.vellenex.app.ui.prescriptions.foundationSourceLabel

/**
 * Picks one label and tone for an evidence item and draws it with FsStatusChip.
 */
@Composable
fun StatusChipFor(it: com.vellenex.app.data.model.EvidenceItem) {
    // Branches are tried in order, so a present eventTime wins over everything else. For example,
    // a device item with eventTime set and status Unknown still gets the Jade "recorded" chip.
    // Only items without eventTime reach the Unknown check, and a device item without eventTime
    // and with a known status falls to the Info branch.
    val (text, tone) = when {
        it.eventTime != null -> "已记录 · 来源时间已核对" to com.vellenex.app.core.ui.FsTone.Jade
        it.status == com.vellenex.app.data.model.EvidenceStatus.Unknown ->
            "未知 ≠ 正常，可稍后再补" to com.vellenex.app.core.ui.FsTone.Gold
        it.source == com.vellenex.app.data.model.EvidenceSource.Device ->
            "设备 · 按设备推算" to com.vellenex.app.core.ui.FsTone.Info
        else -> "已记录 · 自报" to com.vellenex.app.core.ui.FsTone.Jade
    }
    FsStatusChip(text, tone)
}

/**
 * 基础资料卡：是四类资料共同的前置层，不是第五类。
 * 每项可点击进入对应的设备 / 补充入口。
 */
@Composable
fun FoundationMinSetCard(onNavigate: (String) -> Unit) {
    // Status is read once, so the header chip tone and the gate below come from the same value
    // within one composition.
    val status = SleepFoundationRegistry.status
    val gate = SleepFoundationRegistry.gateFor(status)
    // Order follows FOUNDATION_MIN_KEYS. Any key with no matching dimension is dropped by
    // mapNotNull rather than failing, and if several dimensions share a key, only the first is
    // shown.
    val rows = FOUNDATION_MIN_KEYS.mapNotNull { k ->
        SleepFoundationRegistry.dimensions.firstOrNull { it.key == k }
    }
    // Clip comes before background and border so both follow the rounded card shape. Padding is
    // applied last, so it insets the content inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.5f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.30f),
                RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        // Header：名称 · 最小集 + 状态徽章
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(32.dp).clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.gold.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center) {
                androidx.compose.material3.Icon(
                    Icons.Default.DateRange, null,
                    modifier = Modifier.size(16.dp), tint = FsTheme.colors.goldDeep,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "${SleepFoundationRegistry.name} · 最小集",
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                Text("神/食/境/体 之上的共同前置层",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f))
            }
            // The label comes from statusLabel, while the tone is chosen here from status. Keeping
            // the two consistent depends on the registry. Every FoundationStatus value is covered,
            // so adding a new value makes this when stop compiling.
            FsStatusChip(text = SleepFoundationRegistry.statusLabel,
                tone = when (status) {
                    FoundationStatus.Yellow -> FsTone.Gold
                    FoundationStatus.Green -> FsTone.Jade
                    FoundationStatus.Red -> FsTone.Risk
                    FoundationStatus.Unknown -> FsTone.Neutral
                })
        }
        // 一句口径
        Text("基础资料优先；基础不足时疾病处方延后或只给最低剂量，不生成默认处方。",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.65f))
        // 最小集逐项：每行点击进入 设备/补充 入口
        rows.forEach { dim ->
            val known = dim.status != FoundationStatus.Unknown
            // The dot colour is the only place in the row that separates Green, Yellow and Red.
            // Unknown gets a faint ink instead.
            val tone = when (dim.status) {
                FoundationStatus.Green -> FsTheme.colors.brand
                FoundationStatus.Yellow -> FsTheme.colors.gold
                FoundationStatus.Red -> FsTheme.colors.risk
                FoundationStatus.Unknown -> FsTheme.colors.inkA(0.25f)
            }
            // Device and Mixed sources both open the device screen. Every other source opens the
            // baseline screen.
            val actionRoute = when (dim.source) {
                FoundationSource.Device, FoundationSource.Mixed -> "app/devices"
                else -> "app/baseline"
            }
            // Clip sits before clickable, so the press ripple stays inside the rounded chip shape.
            // Clickable sits before padding, so the whole padded area responds to taps.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.card.copy(alpha = 0.80f))
                    .border(1.dp, FsTheme.colors.inkA(0.06f), RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { onNavigate(actionRoute) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(tone))
                    Text(dim.label,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        color = FsTheme.colors.inkA(0.80f))
                    // The chip is driven by known alone. Any status other than Unknown, including
                    // Red, shows the Jade "filled" chip, and only Unknown shows the Gold
                    // "insufficient" chip.
                    FsStatusChip(text = if (known) "已补" else "资料不足",
                        tone = if (known) FsTone.Jade else FsTone.Gold)
                    // The weighted spacer takes the leftover width, pushing the action text and
                    // arrow to the row's right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    Text("去补/查看",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.brand)
                    androidx.compose.material3.Icon(
                        Icons.Default.KeyboardArrowRight, null,
                        modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand,
                    )
                }
                Text(dim.value,
                    style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    color = FsTheme.colors.inkA(0.65f))
                // The source text goes through foundationSourceLabel, the same helper the
                // prescriptions UI uses, so both screens show matching wording for a source. The
                // note is appended as given.
                Text("来源：${foundationSourceLabel(dim.source)} · ${dim.note}",
                    style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    color = FsTheme.colors.inkA(0.45f))
            }
        }
        // 免责：设备可替代时长但标注；夜节律/日功能仍自评；设备与自报并列不合并
        Text("设备可替代时长、连续性等可采集项，但标注「按设备推算」，跨型号不可直接比较；不替代昼夜节律与白天功能自评，设备与自报并列展示、不自动合并结论。",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.45f))
        // 启动条件：取注册表 gateFor
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.card.copy(alpha = 0.70f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.20f), RoundedCornerShape(FsTheme.shape.chip))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Label and summary come from the gate computed from the status read at the top, so
            // this box changes only when that status changes.
            Text("当前启动条件 · ${gate.label}",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.goldDeep)
            Text(gate.summary,
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                color = FsTheme.colors.inkA(0.65f))
        }
        // 四位一体不是第五类资料，只是四类资料之上的共同前置层
        Text("四位一体不是第五类资料，是四类资料之上的共同前置层：神/食/境/体 仍然并列，睡眠基础只决定疾病处方能否并行与何时加量。",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.45f))
        // Footnote：只读本机样本 · 不替代诊断
        Text("只读本机样本 · 不替代诊断",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f))
    }
}
