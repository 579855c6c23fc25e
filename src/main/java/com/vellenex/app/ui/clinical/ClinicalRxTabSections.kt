/*
 * Builds the Compose sections shown under the clinical prescription tabs. There is a fixed
 * rhinitis medication notice, a dispatcher that picks a section by tab label, and private sections
 * for drugs and acupuncture templates. The dispatcher keeps no state of its own. The open card id,
 * external phase and orders come from the caller, and every click goes back out through callbacks.
 * The drug section reads MockMedical.drugProducts, and the acupuncture section reads templates and
 * signatures from SteadyPrescriptionRegistry.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsCollapsibleNotice
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.medical.ClinicalRxOrder
import com.vellenex.app.data.mock.DrugCategory
import com.vellenex.app.data.mock.DrugProduct
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.ui.prescriptions.AcupuncturePointTable
import com.vellenex.app.ui.prescriptions.RxBulletPanel
import com.vellenex.app.ui.prescriptions.RxReviewChip

/**
 * A fixed card with no inputs besides navigation. Its only action hands the route
 * "app/clinical/consult" to onNavigate, so the caller decides how to navigate.
 */
@Composable
fun ClinicalRhinitisNotice(onNavigate: (String) -> Unit) {
    FsSectionCard(
        title = "鼻炎用药 · 医疗边界",
        trailing = { FsStatusChip(label = "须医师开方", tone = FsTone.Gold) }
    ) {
        FsCollapsibleNotice(
            summary = "鼻炎用药须医师评估并开方，平台不自动生成或调整用药。",
            details = listOf(
                "鼻用糖皮质激素 / 抗组胺属医疗决定，须医师评估后开具处方。",
                "出现鼻出血、单侧持续鼻塞、面部疼痛/麻木或发热，请先就医。"
            ),
            tone = FsTone.Gold
        )
        FsButtonGhost("去咨询 / 复诊", onClick = { onNavigate("app/clinical/consult") })
    }
}

/**
 * Chooses content by exact match on the tab string; a label outside the four branches matches
 * nothing and renders nothing. Only the "中药饮片" branch uses list, orders, openId, externalPhase and
 * most callbacks. The drug branch uses just onBuy, and the other two use none.
 */
@Composable
fun ClinicalRxTabContent(
    tab: String,
    list: List<Prescription>,
    orders: List<ClinicalRxOrder>,
    openId: String,
    externalPhase: String,
    onOpenIdChange: (String) -> Unit,
    onExternalPhase: (String) -> Unit,
    onOrder: (Prescription) -> Unit,
    onBuy: () -> Unit,
    onResubmit: () -> Unit,
    onVerify: (Prescription) -> Unit,
    onNavigate: (String) -> Unit,
) {
    when (tab) {
        "外治" -> FsSectionCard(
            title = "外治处方",
            trailing = { FsStatusChip(label = "未开放", tone = FsTone.Gold) }
        ) {
            Text(
                "耳穴、足疗等处方源码在版本迁移计划 Vol.II，当前阶段不伪造处方；登记前仅向具备资质的用户提供操作指导，不供非适用人群使用。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }
        "针灸" -> AcupunctureRxTab()
        "中成药·西药" -> DrugRxTab(onBuyDrug = onBuy)
        "中药饮片" -> {
            // An empty prescription list shows an empty state whose button sends the same consult
            // route as the rhinitis notice.
            if (list.isEmpty()) {
                FsEmptyState(
                    title = "暂无处方",
                    hint = "完成互联网复诊或由医师开方后，处方将显示在这里",
                    action = {
                        FsButtonGhost(
                            "去互联网复诊",
                            onClick = { onNavigate("app/clinical/consult") },
                        )
                    },
                )
            } else list.forEach { p ->
                val isOpen = openId == p.id
                // Takes the first order linked to this prescription, so later duplicates are
                // ignored. When no order matches, null is passed on to RxCard.
                val order = orders.firstOrNull { it.prescriptionId == p.id }
                // Arguments are positional, so their order must follow RxCard's parameter list.
                // The toggle sends "" when this card is already open and its id otherwise. Because
                // openId is a single value, at most one card is open. Example: with openId "p1",
                // tapping p1 sends "" and tapping p2 sends "p2".
                RxCard(
                    p,
                    isOpen,
                    externalPhase,
                    order,
                    { onOpenIdChange(if (isOpen) "" else p.id) },
                    onExternalPhase,
                    { onOrder(p) },
                    onBuy,
                    onResubmit,
                    { onVerify(p) },
                )
            }
        }
    }
}

/**
 * Lists only catalogue items in the OTC or Rx category. The count in the header is the size of
 * this filtered list, not of the whole catalogue.
 */
@Composable
private fun DrugRxTab(onBuyDrug: () -> Unit) {
    val items = MockMedical.drugProducts.filter {
        it.category == DrugCategory.OTC || it.category == DrugCategory.Rx
    }
    FsSectionCard(
        title = "中成药 · 西药",
        trailing = { Text("${items.size} 项", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }
    ) {
        items.forEach { d ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(10.dp))
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        d.name,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink,
                        modifier = Modifier.weight(1f)
                    )
                    // After the filter, every item is OTC or Rx, so Rx gets the gold tone and the
                    // rest (OTC) get jade.
                    FsStatusChip(
                        label = d.category.label,
                        tone = if (d.category == DrugCategory.Rx) FsTone.Gold else FsTone.Jade
                    )
                }
                // The price is stored as priceFen and formatted through rxFen2yuan before display.
                Text(
                    "${d.spec} · ${rxFen2yuan(d.priceFen)} · ${d.seller}",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs
                )
                Text(d.note, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                // The prescription requirement comes from needsRx and not from the category. The
                // chip appears only when that flag is set.
                if (d.needsRx) {
                    FsStatusChip("须有效处方 + 审方通过", tone = FsTone.Gold)
                }
            }
        }
        // This button is the tab's only purchase entry, and it forwards to the onBuy passed into
        // ClinicalRxTabContent.
        FsButtonPrimary("进入药品专区", onClick = onBuyDrug, modifier = Modifier.fillMaxWidth())
        Text(
            "平台不根据病种标签推荐处方药；OTC 按说明书使用，症状持续或不适须就医。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs
        )
    }
}

/**
 * First draws a header card whose count covers every template in the registry. It then draws one
 * card per template, skipping those whose dose is not an acupuncture dose. Skipped templates still
 * count in the header.
 */
@Composable
private fun AcupunctureRxTab() {
    val acupunctureVariants = SteadyPrescriptionRegistry.acupunctureTemplates
    FsSectionCard(
        title = "针灸处方 · 医疗",
        trailing = { Text("${acupunctureVariants.size} 个模板", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }
    ) {
        RxReviewChip()
    }
    // Maps four known template ids to path labels. Any other id falls back to "路径待确认".
    acupunctureVariants.forEach { item ->
        val pathLabel = when (item.id) {
            "rxi-bp-acup-01" -> "血压路径 · cond-504"
            "rxi-slp-acup-01" -> "睡眠路径 · cond-501"
            "rxi-ua-acup-01" -> "尿酸路径 · cond-503"
            "rxi-glu-acup-01" -> "糖代谢路径 · cond-502"
            else -> "路径待确认"
        }
        // return@forEach ends only this iteration, acting like continue. It skips templates whose
        // dose is not SteadyPrescriptionRegistry.AcupunctureDose.
        val dose = item.dose as? SteadyPrescriptionRegistry.AcupunctureDose ?: return@forEach
        // Only the Active status counts as signed. Null and every other status take the locked
        // branch below.
        val active = item.signatureStatus == SteadyPrescriptionRegistry.RxStatus.Active
        // Finds the first registry prescription that has a signature and contains this template
        // id. The search does not check status, and the result is read only in the active branch,
        // where each null field falls back to placeholder text.
        val signature = SteadyPrescriptionRegistry.prescriptions
            .firstOrNull { it.signature != null && it.item(item.id) != null }
            ?.signature
        // The chip reads "已签署" with jade tone only for Active. Otherwise it shows the status label
        // in gold, or "待医师签署" when the status is null.
        FsSectionCard(
            title = item.title,
            trailing = {
                FsStatusChip(
                    label = if (item.signatureStatus == SteadyPrescriptionRegistry.RxStatus.Active) "已签署" else item.signatureStatus?.label ?: "待医师签署",
                    tone = if (item.signatureStatus == SteadyPrescriptionRegistry.RxStatus.Active) FsTone.Jade else FsTone.Gold
                )
            }
        ) {
            Text("$pathLabel · 模板 ${item.version}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            // Active templates show signature details, the point table and the dose rows. Every
            // other template shows a locked panel without points or purchase actions.
            if (active) {
                Text(
                    "医师：${signature?.doctorName ?: "医师已签署"} · 机构：${signature?.org ?: "合作医疗机构（互联网诊疗资质以实际接入为准）"}",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs
                )
                Text(
                    "签署：${signature?.signedAt ?: "—"} · 有效至：${signature?.validUntil ?: "—"} · 用户端只读",
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs
                )
                // visible is fixed to true because this call is reached only for active templates.
                AcupuncturePointTable(dose = dose, visible = true, status = item.signatureStatus)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(FsTheme.colors.cardAlt)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Each row is a pair. The first value goes in a fixed 80dp label column and
                    // the second takes the remaining width, so long values wrap beside the label.
                    dose.rows().forEach { row ->
                        Row(verticalAlignment = Alignment.Top) {
                            Text(
                                row.first,
                                color = FsTheme.colors.inkA(0.45f),
                                style = FsTheme.type.captionXs,
                                modifier = Modifier.width(80.dp)
                            )
                            Text(
                                row.second,
                                color = FsTheme.colors.inkA(0.8f),
                                style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            } else {
                // The second line shows the template's note, or default text when the note is
                // null.
                RxBulletPanel(
                    title = "待医师评估 / 待签署",
                    lines = listOf(
                        "当前只显示状态：不展示可执行穴位组合，不提供购买或执行入口。",
                        item.note ?: "待医师辨证取舍并签署；未签署前不展示可执行穴位。"
                    ),
                    tone = FsTone.Gold,
                    icon = Icons.Default.Lock,
                )
            }
        }
    }
}
