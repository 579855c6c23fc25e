/*
 * Builds the two clinical-pharmacy section cards, one for dispensing jobs and one for decoction
 * jobs, entirely from the lists passed in, with no remembered state between compositions. Each job
 * becomes its own bordered card. Blocked dispensing jobs and on-hold decoction jobs share the same
 * risk-tinted border and background. Dispensing cards hold a batch table that compares standard
 * and weighed grams, while decoction cards list their fields through KvRow. BatchCell keeps the
 * table columns aligned, and KvRow keeps every label the same width.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DecoctionJob
import com.vellenex.app.data.mock.DispensingJob
import com.vellenex.app.data.mock.DispensingStatus
import com.vellenex.app.data.mock.ReleaseStatus

/** 调配工单区：批次双侧记录，差异高亮 */
@Composable
fun ClinicalPharmacyDispensingSection(jobs: List<DispensingJob>) {
    // The trailing chip shows the list size, so three jobs give "3 单" and an empty list gives "0
    // 单".
    FsSectionCard(
        title = "调配工单",
        trailing = { FsStatusChip("${jobs.size} 单", FsTone.Jade) },
    ) {
        jobs.forEach { j ->
            DispensingCard(j)
            // A spacer goes only after cards that are not equal to jobs.last(), so cards are
            // separated but nothing trails the last one. An earlier job that equals the last one
            // also gets no spacer. On an empty list forEach never runs, so last() is never called.
            if (j != jobs.last()) Spacer(Modifier.height(FsTheme.space.sm))
        }
    }
}

/** 代煎工单区 */
@Composable
fun ClinicalPharmacyDecoctionSection(jobs: List<DecoctionJob>) {
    FsSectionCard(
        title = "代煎工单",
        trailing = { FsStatusChip("Mock", FsTone.Gold) },
    ) {
        jobs.forEach { j ->
            DecoctionCard(j)
            if (j != jobs.last()) Spacer(Modifier.height(FsTheme.space.sm))
        }
        // This caption sits after the loop, so it still appears when jobs is empty.
        Text("本区为 Mock 代煎工单（含演示温控项目）；未接 clinical_decoction 真数据前不以本页冒充代煎进度。设置由批准 SOP 决定，未配置工艺禁止开煎。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(.45f))
    }
}

@Composable
private fun DispensingCard(j: DispensingJob) {
    // Any status other than Blocked or Released falls through to the "调配中" label and the gold tone
    // below.
    val blocked = j.status == DispensingStatus.Blocked
    val released = j.status == DispensingStatus.Released
    // A blocked job swaps the neutral hairline and card colours for risk colours at reduced alpha,
    // which marks the whole card.
    val borderColor = if (blocked) FsTheme.colors.risk.copy(alpha = .3f) else FsTheme.colors.hairline
    val bg = if (blocked) FsTheme.colors.riskSoft.copy(alpha = .6f) else FsTheme.colors.card

    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title all width the chip does not need, which pins the chip
                // to the right edge.
                Text("调配工单 ${j.id} · ${j.rxVersion}",
                    modifier = Modifier.weight(1f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink)
                FsStatusChip(
                    when {
                        blocked -> "差异阻断"
                        released -> "已放行"
                        else -> "调配中"
                    },
                    if (blocked) FsTone.Risk else if (released) FsTone.Jade else FsTone.Gold,
                )
            }
            // The table is clipped and bordered with the smaller chip corner shape so it nests
            // inside the card's larger corners.
            Box(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
            ) {
                Column {
                    // The header uses the same weights as the data rows (1.4, 1.0, 0.6, 0.6), so
                    // the columns line up. With a total of 3.6, the item column gets about 39% of
                    // the row width.
                    Row(Modifier.fillMaxWidth().background(FsTheme.colors.cardAlt)
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        BatchCell("药味", 1.4f, FontWeight.Medium, FsTheme.colors.inkA(.45f))
                        BatchCell("实际批次", 1.0f, FontWeight.Medium, FsTheme.colors.inkA(.45f))
                        BatchCell("应称", 0.6f, FontWeight.Medium, FsTheme.colors.inkA(.45f))
                        BatchCell("实称", 0.6f, FontWeight.Medium, FsTheme.colors.inkA(.45f))
                    }
                    // A divider is drawn only before rows with k > 0, so the header's background
                    // alone separates it from the first row. An empty batch list leaves only the
                    // header.
                    j.batches.forEachIndexed { k, b ->
                        if (k > 0) HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.divider)
                        // The weighed cell compares standardG and weighedG by plain inequality, so
                        // any difference is flagged. For example, a standard of 10g against a
                        // weighed 9.5g turns the weighed value semibold in the risk colour.
                        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            BatchCell(b.item, 1.4f, FontWeight.Normal, FsTheme.colors.inkA(.8f))
                            BatchCell(b.batchNo, 1.0f, FontWeight.Normal, FsTheme.colors.inkA(.8f))
                            BatchCell("${b.standardG}g", 0.6f, FontWeight.Normal, FsTheme.colors.inkA(.8f))
                            // 差异高亮红色加粗
                            BatchCell(
                                "${b.weighedG}g", 0.6f,
                                if (b.standardG != b.weighedG) FontWeight.SemiBold else FontWeight.Normal,
                                if (b.standardG != b.weighedG) FsTheme.colors.risk else FsTheme.colors.inkA(.8f),
                            )
                        }
                    }
                }
            }
            KvRow("操作", j.operator)
            KvRow("复核", j.reviewer)
            // A null releaser, meaning no release has been recorded, shows an em dash instead of
            // an empty value.
            KvRow("放行", j.releaser ?: "—")
            if (blocked) {
                Box(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.riskSoft.copy(alpha = .7f))
                        .border(1.dp, FsTheme.colors.risk.copy(alpha = .3f), RoundedCornerShape(FsTheme.shape.chip))
                        .padding(FsTheme.space.md)
                ) {
                    Column {
                        // A null abnormal is replaced by an empty string, so the fixed sentence is
                        // then shown with no detail after it.
                        Text("处方与实际服务差异阻断发出。${j.abnormal ?: ""}",
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.risk)
                        Text("药师不能直接覆盖医师签名内容；必要时由医师重新开具，形成新关联版本。",
                            modifier = Modifier.padding(top = 4.dp),
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(.65f))
                    }
                }
            }
        }
    }
}

@Composable
private fun DecoctionCard(j: DecoctionJob) {
    // Hold is the only release status checked. Every other value is treated as released in the
    // chip and colours below.
    val hold = j.releaseStatus == ReleaseStatus.Hold
    val borderColor = if (hold) FsTheme.colors.risk.copy(alpha = .3f) else FsTheme.colors.hairline
    val bg = if (hold) FsTheme.colors.riskSoft.copy(alpha = .6f) else FsTheme.colors.card

    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("代煎工单 ${j.id} · 处方 ${j.rxId}",
                    modifier = Modifier.weight(1f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink)
                // Any status other than Hold, whatever it is, gets the "已放行" label and the jade
                // tone.
                FsStatusChip(if (hold) "温控异常待处置" else "已放行", if (hold) FsTone.Risk else FsTone.Jade)
            }
            KvRow("患者识别码", j.patientCode)
            KvRow("受托机构", j.entrustOrg)
            KvRow("质量协议", j.qualityProtocol)
            // Counts are shown with unit suffixes appended, so 7 doses appear as "7 剂" and
            // packageCount 14 as "14 袋".
            KvRow("剂数", "${j.doses} 剂")
            KvRow("特殊要求", j.specialReq)
            KvRow("设备/工艺版本", j.deviceProcessVersion)
            KvRow("操作人", j.operator)
            KvRow("复核", j.reviewer)
            KvRow("包装件数", "${j.packageCount} 袋")
            KvRow("储存/交付", j.storageCondition)
            // Exactly one of two notes appears: the quality-event box when on hold, or the
            // one-to-one pairing note otherwise.
            if (hold) {
                Box(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.riskSoft.copy(alpha = .7f))
                        .border(1.dp, FsTheme.colors.risk.copy(alpha = .3f), RoundedCornerShape(FsTheme.shape.chip))
                        .padding(FsTheme.space.md)
                ) {
                    Column {
                        // As in the dispensing notice, a null abnormal leaves only the "质量事件："
                        // prefix.
                        Text("质量事件：${j.abnormal ?: ""}",
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.risk)
                        Text("异常批次、温控失败、破损或患者收错进入质量事件，暂停关联放行，由责任主体处置；恢复须有解决事实、权限、有效规则与受影响动作复核，不是客服点击「已解决」即恢复。",
                            modifier = Modifier.padding(top = 4.dp),
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(.65f))
                    }
                }
            } else {
                Text("包装、工单、处方和患者一一对应；不以「物流已签收」作为质控完成证据。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(.45f))
            }
            // This recall-scope note is outside the if/else, so every decoction card shows it
            // whatever its release status.
            Text("召回范围：按「批次 → 订单 → 关联任务」精确定位，只暂停命中批次；未命中批次的其他代煎照常服务，不因单一批次异常泛停全部订单。",
                modifier = Modifier.padding(top = 4.dp),
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(.45f))
        }
    }
}

@Composable
private fun RowScope.BatchCell(t: String, w: Float, fontWeight: FontWeight, color: Color) {
    Text(t, modifier = Modifier.weight(w),
        style = FsTheme.type.captionXs.copy(fontWeight = fontWeight),
        color = color)
}

@Composable
private fun KvRow(label: String, value: String) {
    // Top alignment keeps a label level with the first line of its value when either one wraps
    // onto several lines.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // The label column is fixed at 72dp so values start at the same x position across all
        // rows. Longer labels such as "设备/工艺版本" wrap inside that width rather than pushing the
        // value over.
        Text(label, modifier = Modifier.width(72.dp),
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.45f))
        // The value takes all remaining width through weight(1f) and wraps there when it is long.
        Text(value, modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.8f))
    }
}
