/*
 * Builds the medication page for the current subject. It reads the subject id, journey state and
 * prescriptions from shared state, then keeps only the prescriptions and decoction jobs that
 * belong to that subject. It renders one card per prescription. Each card gets a six-step status
 * list from rxSteps, whose last step comes from deliverStep, which reads the matching delivery
 * sub-order, the decoction job and the dispensed count. If the subject has a rhinitis pathway
 * instance, a medical-boundary notice replaces the prescription and decoction sections. Clinical
 * records are refreshed each time the subject id changes.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.address.isRxDelivery
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.DecoctionJob
import com.vellenex.app.data.mock.DispensingStatus
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.mock.PharmacyReviewStatus
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.data.mock.ReleaseStatus
import com.vellenex.app.data.mock.RxSource
import com.vellenex.app.data.mock.VerificationStatus
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.ui.prescriptions.FsMedicalFoundationNotice

/**
 * Sub-order checks come first, in the order refund, then delivered or activated, then unpaid, then
 * shipped. If none of these match, the function calls itself with a null sub-order, so the
 * decoction job and then the dispensed count decide the result. For example, a shipped and paid
 * sub-order with no refund gives Active, while the same sub-order with a pending refund gives
 * Waiting.
 */
private fun deliverStep(
    rxSub: SubOrder?,
    decoction: DecoctionJob?,
    dispensed: Int,
): Pair<StepState, String> = when {
    rxSub != null -> when {
        // Any refund status other than None pauses delivery, even when the sub-order is already
        // delivered, because this check runs before the delivered check.
        rxSub.refundStatus != RefundStatus.None ->
            StepState.Waiting to "药费服务项退款审核中（${rxSub.title}）· 配送暂停，撤回或驳回后恢复"
        // Blank sign-off time or signer name falls back to default text, so the note is never
        // empty in those slots.
        rxSub.fulfillmentStatus == FulfillmentStatus.Delivered ||
            rxSub.fulfillmentStatus == FulfillmentStatus.Activated ->
            StepState.Done to "已签收：${rxSub.signedAt.ifBlank { "已签收" }} · ${rxSub.signedByName.ifBlank { "本人" }}；用药指导随药品服务单记录"
        // This test runs after the delivered test, so a delivered or activated sub-order still
        // shows Done whatever its payment status.
        rxSub.paymentStatus == PaymentStatus.Unpaid ->
            StepState.Waiting to "药费未支付，未进入调配 / 配送"
        rxSub.fulfillmentStatus == FulfillmentStatus.Shipped ->
            StepState.Active to "配送中：药费服务项已发货，签收后按医嘱开始用药"
        else -> deliverStep(null, decoction, dispensed)
    }
    // With a decoction job, only ReleaseStatus.Released moves delivery to Active; every other
    // release status keeps the step Waiting.
    decoction != null -> when {
        decoction.releaseStatus == ReleaseStatus.Released ->
            StepState.Active to "已放行，可到店取药或等待配送到家；储存与交付条件随工单披露"
        else -> StepState.Waiting to "代煎暂扣，放行前不进入配送"
    }
    // Reached only when there is neither a sub-order nor a decoction job. Any positive dispensed
    // count makes the step Active, and zero or less keeps it Waiting.
    dispensed > 0 -> StepState.Active to "调配已完成，可到店取药或等待配送到家"
    else -> StepState.Waiting to "调配完成后进入取药 / 配送"
}

/** 用药处方流程 6 步；最后的取药 / 配送步读药费服务单 [rxSub]（付款、发货、签收、退款）。 */
internal fun rxSteps(rx: Prescription, rxSub: SubOrder? = null): List<RxStep> {
    // find returns the first job whose rxId matches, so if several jobs match, later ones are
    // ignored. If none match, the value is null and the later steps fall back to the
    // prescription's own fields.
    val job = MockMedical.dispensingJobs.find { it.rxId == rx.id }
    val dcj = MockMedical.decoctionJobs.find { it.rxId == rx.id }
    // Verification is checked before source, so a verified external paper prescription counts as
    // Done.
    val verified = rx.verificationStatus == VerificationStatus.Verified
    return listOf(
        RxStep("开具处方", if (rx.signedAt != null) StepState.Done else StepState.Waiting,
            rx.signedAt?.let { "${rx.doctorName} · 签署 $it" } ?: "仅保存影印件，无电子签署"),
        RxStep("来源核验",
            when {
                verified -> StepState.Done
                // Only external paper prescriptions wait here; any other unverified source is
                // treated as Done with the in-house electronic note.
                rx.source == RxSource.ExternalPaper -> StepState.Waiting
                else -> StepState.Done
            },
            when {
                verified -> "患者一致性 / 真实性 / 复用状态已核验"
                rx.source == RxSource.ExternalPaper -> "三项核验未完成：未知状态进入核查，不按成功处理"
                else -> "本机构电子处方，无需来源核验"
            }),
        RxStep("药师审方",
            when (rx.pharmacyReviewStatus) {
                // This when has no else branch, so it must cover every review status to compile; a
                // new status has to be mapped here. Returned and Rejected both block the step.
                PharmacyReviewStatus.Approved -> StepState.Done
                PharmacyReviewStatus.Returned, PharmacyReviewStatus.Rejected -> StepState.Blocked
                PharmacyReviewStatus.Pending -> StepState.Waiting
            },
            rx.reviewNote ?: "待审方"),
        RxStep("调配复核",
            when {
                // Blocked is tested before Released. An existing job with any other status shows
                // Active, and with no job, pharmacist approval alone makes the step Active.
                job?.status == DispensingStatus.Blocked -> StepState.Blocked
                job?.status == DispensingStatus.Released -> StepState.Done
                job != null -> StepState.Active
                rx.pharmacyReviewStatus == PharmacyReviewStatus.Approved -> StepState.Active
                else -> StepState.Waiting
            },
            job?.let {
                "${it.operator} 调配 · ${it.reviewer} 复核" +
                    (it.abnormal?.let { abnormal -> " · $abnormal" } ?: "（复核记录）")
            } ?: "审方通过后进入调配"),
        RxStep("代煎 / 包装",
            when {
                // A released decoction job means Done, and a held one means Waiting. With no job,
                // the step is Active only when review is approved and the dispensed count is
                // positive.
                dcj != null && dcj.releaseStatus == ReleaseStatus.Released -> StepState.Done
                dcj != null -> StepState.Waiting
                rx.pharmacyReviewStatus == PharmacyReviewStatus.Approved && rx.allocation.dispensed > 0 -> StepState.Active
                else -> StepState.Waiting
            },
            dcj?.let {
                "${it.entrustOrg} · " +
                    (if (it.releaseStatus == ReleaseStatus.Released) "已放行" else "暂扣") +
                    " · 工艺 ${it.deviceProcessVersion}"
            } ?: "调配完成后代煎或按剂包装"),
        deliverStep(rxSub, dcj, rx.allocation.dispensed)
            .let { (state, note) -> RxStep("取药 / 配送", state, note) },
    )
}

/** 一张处方卡：医师与签署、药味，以及 [rxSteps] 的 6 步流程；取药 / 配送需收货地址时给出入口。 */
@Composable
private fun PrescriptionCard(rx: Prescription, rxSub: SubOrder?, onOpenAddresses: () -> Unit) {
    // Steps are derived again on every recomposition from the prescription, the sub-order and the
    // lists held in MockMedical.
    val steps = rxSteps(rx, rxSub)
    FsSectionCard("处方 ${rx.id}") {
        Text("${rx.doctorName} · ${rx.signedAt?.let { "签署 $it" } ?: "未电子签署"}" +
            (rx.validUntil?.let { " · 有效至 $it" } ?: ""),
            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        if (rx.tcmItems.isNotEmpty()) {
            // The dose count shown is taken from the first item only; the isNotEmpty guard keeps
            // first() from throwing.
            Text(rx.tcmItems.joinToString("、") { "${it.name} ${it.dosePerDose}${it.unit}" } + " · 共 ${rx.tcmItems.first().doses} 剂",
                color = FsTheme.colors.ink, style = FsTheme.type.bodySm, modifier = Modifier.padding(top = 4.dp))
        }
        Column(Modifier.padding(top = 8.dp)) {
            // The index test flags only the last step, so StepRow can tell it apart from the
            // others.
            steps.forEachIndexed { i, step -> StepRow(step, i == steps.lastIndex) }
        }
        // The address button is shown on every card, whatever state the delivery step is in.
        FsButtonGhost("管理收货地址", onOpenAddresses, modifier = Modifier.padding(top = 8.dp))
    }
}

/**
 * "我的用药"页：处方、代煎工单与药品流程说明。
 */
@Composable
fun MedicationScreen(
    onOpenClinical: () -> Unit,
    onOpenSupport: () -> Unit,
    onNavigate: (String) -> Unit = {},
) {
    // collectAsState recomposes the screen whenever the subject id or journey state emits a new
    // value.
    val currentId by SubjectSession.currentId.collectAsState()
    val journeyState by JourneyStore.state.collectAsState()
    // 当前主体变化时刷新诊疗记录。
    val syncCtx = LocalContext.current
    // The effect runs on first composition and is cancelled and restarted each time currentId
    // changes, so a refresh for the previous subject does not keep running.
    LaunchedEffect(currentId) { ClinicalSync.refresh(syncCtx, currentId) }
    // 当前主体有鼻炎专项包时，不展示处方与代煎记录，只展示医疗边界说明。
    val hasRhinitisPackage = journeyState.instances.any { it.subjectId == currentId && it.pathwayId == "rhinitis" }
    val prescriptions by MedicalStore.prescriptions.collectAsState()
    // With a rhinitis package, both lists are empty, so the hero counts and sections below have
    // nothing to show.
    val userRx = if (hasRhinitisPackage) emptyList() else prescriptions.filter { it.patientId == currentId }
    // Decoction jobs are tied to the subject only through the ids of its filtered prescriptions.
    val userDecoctions =
        if (hasRhinitisPackage) emptyList()
        else MockMedical.decoctionJobs.filter { d -> userRx.any { it.id == d.rxId } }

    FsScaffold(
        hero = {
            Column {
                FsHeroCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("我的用药", color = FsTheme.colors.onBrandText, fontWeight = FontWeight.Bold, style = FsTheme.type.displaySm)
                            Text(
                                if (hasRhinitisPackage) "鼻炎专项 · 平台不生成或调整用药 · 未审方不开放购买"
                                else "${userRx.size} 张处方 · ${userDecoctions.size} 单代煎 · 未审方不开放购买",
                                color = FsTheme.colors.onBrandText.copy(0.85f), style = FsTheme.type.bodySm,
                            )
                        }
                    }
                }
            }
        },
    ) {
        if (hasRhinitisPackage) {
            FsSectionCard("鼻炎用药 · 医疗边界", { Icon(Icons.Default.Warning, contentDescription = null) }) {
                Text("鼻用糖皮质激素/抗组胺属医疗决定，须医师评估并开具处方；平台不自动生成或调整用药。出现鼻出血、单侧持续鼻塞、面部疼痛/麻木或发热请先就医。", style = FsTheme.type.captionXs.copy(lineHeight = 18.sp), color = FsTheme.colors.inkA(0.65f))
                FsButtonGhost("去咨询 / 复诊", onOpenClinical)
            }
        } else {
        FsGroupLabel("我的处方", "逐条跟踪")
        FsNoticeBar(
            "处方与服务记录以机构确认记录为准；没有记录时显示空态，不生成示例处方。",
            FsTone.Neutral,
        )
        // Only sub-orders that isRxDelivery accepts, judged by title and seller, can act as a
        // prescription's delivery record.
        val rxSubOrders = journeyState.subOrders.filter { isRxDelivery(it.title, it.seller) }
        if (userRx.isEmpty()) {
            FsEmptyState(
                "当前主体暂无处方",
                "处方只在医师签署、来源核验后展示；可先完成互联网复诊，或到处方中心查看进度。",
                action = { FsButtonGhost("去医药", onOpenClinical) },
            )
        } else {
            // Each prescription takes the first delivery sub-order whose title or id contains the
            // prescription id as a substring. If there is none, rxSub is null and deliverStep
            // falls back to the decoction and dispensing data.
            userRx.forEach { rx ->
                val rxSub = rxSubOrders.find { it.title.contains(rx.id) || it.id.contains(rx.id) }
                // Every card's address action goes to the same address route, whatever the
                // prescription.
                PrescriptionCard(rx, rxSub) { onNavigate("app/addresses") }
            }
        }
        FsGroupLabel("诊所治疗与代煎流程", "机构执行 · 记录")
        FsSectionCard("流程说明", { Icon(Icons.Default.Info, contentDescription = null) }) {
            Text("具体诊所、医师与时段以诊所详情与预约记录为准；用户端只读机构写入的记录。",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
            )
            // These six label and body pairs are fixed text and do not depend on the subject's
            // records.
            listOf(
                "预约" to "按诊所排班提交预约",
                "签到" to "到店核验身份、预约与知情同意",
                "问诊 / 治疗" to "由持证医师按执业范围执行",
                "记录 / 开方" to "治疗记录由机构写入、用户端只读；处方进入处方中心",
                "代煎 / 取药" to "进入诊所代煎/调配工单，批次与复核记录",
                "随访" to "按随访计划回访；晕针、烫伤、血肿、感染走用药安全报告",
            ).forEach { (label, body) ->
                Row(Modifier.padding(vertical = 2.dp)) {
                    Text("·", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                    Spacer(Modifier.width(8.dp))
                    Text("$label：$body", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
                }
            }
            Text("针灸/外治处方与治疗记录请前往 处方中心查看；本页不展示穴位与执行。处方和代煎由诊所医师签署并进入专业服务。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These tiles use onNavigate routes, while the bottom tiles use the screen's own
                // callbacks.
                MedLinkTile(Icons.Default.Favorite, "诊所处方", { onNavigate("app/clinical/rx") }, Modifier.weight(1f))
                MedLinkTile(Icons.Default.Send, "代煎工单", { onNavigate("app/clinical/pharmacy") }, Modifier.weight(1f))
                MedLinkTile(Icons.Default.Warning, "不良事件", { onNavigate("app/clinical/safety") }, Modifier.weight(1f))
            }
        }
        FsGroupLabel("代煎工单", "专业服务 · 记录")
        // An empty list, including every case of a subject without prescriptions, shows a plain
        // caption instead of cards.
        if (userDecoctions.isEmpty()) {
            Text("当前主体暂无代煎工单；代煎仅在处方经审方并进入调配后生成。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        } else {
            userDecoctions.forEach { dc -> DecoctionCard(dc) }
        }
        } // end !hasRhinitisPackage

        // This and the following notices sit outside the rhinitis branch, so they show in both
        // modes.
        FsNoticeBar("药品走专用流程：资格核验 + 有效处方 + 药师审方；不进商城购物袋，未审方不开放购买，平台不按库存自动改方。", FsTone.Info)
        // The independent flag follows the rhinitis check, so the foundation notice switches mode
        // together with the sections above.
        FsMedicalFoundationNotice(independent = hasRhinitisPackage)
        MedToneNotice(
            "药品交易与服务由合作医疗机构 / 药房按合法主体流程独立进行；处方真实性未核验前不进入服务；退款不以撤回投诉为前提，用药不适另走用药安全流程。",
            FsTone.Gold, Icons.Default.Lock,
        )
        // These bottom links call onOpenClinical and onOpenSupport directly instead of going
        // through onNavigate routes.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MedLinkTile(Icons.Default.Favorite, "医药", onOpenClinical, Modifier.weight(1f))
            MedLinkTile(Icons.Default.Send, "售后与工单", onOpenSupport, Modifier.weight(1f))
        }
    }
}
