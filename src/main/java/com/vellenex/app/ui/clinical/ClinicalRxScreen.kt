/*
 * Builds the prescription center for the current subject. It refreshes clinical data whenever the
 * subject changes, filters prescriptions and pharmacy orders down to that subject, and lays out
 * tabs, a focused-prescription notice, per-tab content, order history, a refill card and fixed
 * notices. Remembered local state holds the selected prescription, the ordering state passed to
 * the tab content, the active tab, and an order target whose non-null value opens the
 * delivery-address dialog. Purchasing and signature checks both require a ClinicalApi session.
 * When the subject has a "rhinitis" journey instance, prescriptions are hidden and the refill card
 * is dropped.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.clinical.P1UserDemoStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.ui.prescriptions.FsMedicalFoundationNotice
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * These labels are also compared as exact strings further down: the focused notice checks the
 * first tab, and the review panel checks the first two. Renaming a label here must be matched in
 * those checks.
 */
private val RX_TABS = listOf("中药饮片", "中成药·西药", "针灸", "外治")

/**
 * A prescription is expired only when it has a validUntil whose first ten characters sort strictly
 * before today. With no validUntil it never expires, and a prescription valid until today is still
 * current.
 */
fun isExpired(rx: Prescription): Boolean {
    // LocalDate.toString gives yyyy-MM-dd, so plain string comparison follows calendar order,
    // provided validUntil starts in the same format.
    val today = LocalDate.now().toString()
    val until = rx.validUntil ?: return false
    // take(10) drops any time part of a timestamp, such as a trailing "T23:59", so only the date
    // portions are compared.
    return until.take(10) < today
}

/**
 * The screen collects several StateFlows (subject id, journey state, refills, prescriptions,
 * orders), so a change in any of those stores recomposes it. onNavigate receives route strings
 * such as "app/clinical/consult" and defaults to doing nothing.
 */
@Composable
fun ClinicalRxScreen(
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {},
) {
    val toast = LocalFsToast.current
    // subjectId keys the sync effect below and every prescription and order filter, so switching
    // subject in SubjectSession re-runs all of them.
    val subjectId by SubjectSession.currentId.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Because the effect is keyed on subjectId, a subject change cancels any running refresh and
    // starts over. hydrate runs only after refresh returns.
    LaunchedEffect(subjectId) {
        ClinicalSync.refresh(context, subjectId)
        P1UserDemoStore.hydrate(context)
    }
    val journeyState by JourneyStore.state.collectAsState()
    val refills by P1UserDemoStore.refills.collectAsState()
    // Any journey instance for this subject on the "rhinitis" pathway turns on rhinitis mode. That
    // mode empties patientRx, changes the subtitle, shows the rhinitis notice, hides the refill
    // card and marks drug purchase as blocked in the foundation notice.
    val rhinitisMode = journeyState.instances.any {
        it.subjectId == subjectId && it.pathwayId == "rhinitis"
    }

    val prescriptions by MedicalStore.prescriptions.collectAsState()
    val rxOrders by MedicalStore.rxOrders.collectAsState()
    val myOrders = rxOrders.filter { it.subjectId == subjectId }
    // In rhinitis mode this list is empty, so the expired count is zero and the tab content
    // receives no prescriptions.
    val patientRx = if (rhinitisMode) {
        emptyList()
    } else {
        prescriptions.filter { it.patientId == subjectId }
    }
    // Feeds the subtitle: with 3 prescriptions and 1 expired it reads "共 3 张处方 · 1 张已过效期 · …".
    // With 0 expired, the middle part is omitted.
    val expiredCount = patientRx.count { isExpired(it) }

    // 从「我的服务」点「待处理处方」进入时锁定到对应处方并展示摘要
    val focusedRxId = remember { ClinicalFocus.consumePrescription() }
    // Selection starts at the focused prescription if one was consumed, otherwise at the fixed id
    // "rx-2040". If that id is not in patientRx, the refill card falls back to the first
    // prescription.
    var selectedRxId by remember { mutableStateOf(focusedRxId ?: "rx-2040") }
    // This string state starts as "idle" and changes only through onExternalPhase from the tab
    // content.
    var ordering by remember { mutableStateOf("idle") }
    // A non-null value opens the order dialog at the end of this function; setting it back to null
    // closes the dialog.
    var orderTarget by remember { mutableStateOf<Prescription?>(null) }
    var deliveryAddress by remember { mutableStateOf("") }
    // The one-shot tab intent is read and cleared inside the same initializer, so it only affects
    // the first composition. Later entries start on the first tab unless the intent is set again.
    var tab by remember {
        mutableStateOf(
            ClinicalRxTabIntent.initial?.also { ClinicalRxTabIntent.initial = null } ?: RX_TABS.first(),
        )
    }

    FsScaffold(
        onBack = onBack,
        topBar = {
            FsHeroCard {
                ClinicalBackBar(
                    onBack = onBack,
                    title = "处方中心",
                    subtitle = if (rhinitisMode) {
                        "鼻炎专项 · 平台不生成或调整用药 · 处方原文不可改写"
                    } else {
                        "共 ${patientRx.size} 张处方" +
                            (if (expiredCount > 0) " · $expiredCount 张已过效期" else "") +
                            " · 处方原文不可改写"
                    },
                )
            }
            FsNavChrome(
                route = "app/clinical/rx",
                title = "处方中心",
            )
        },
        content = {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The active chip gets the Jade tone. Clicking a chip sets tab, which drives the
                // tab content and decides which notices and panels appear below.
                RX_TABS.forEach { t ->
                    FsChip(text = t, tone = if (tab == t) FsTone.Jade else FsTone.Neutral, onClick = { tab = t })
                }
            }

            val focusedRx = patientRx.find { it.id == focusedRxId }
            if (focusedRx != null && tab == "中药饮片") {
                // Shown only when the focused id belongs to this subject's prescriptions and the
                // first tab is active. issuedAt is cut to its date part, with fallback text when
                // it is missing.
                FsNoticeBar(
                    text = "已定位到服务页的待处理处方：${focusedRx.doctorName} 开具 · " +
                        "${focusedRx.issuedAt?.take(10) ?: "开具时间未记录"}，下方已展开。",
                    tone = FsTone.Info,
                )
            }

            if (rhinitisMode) {
                ClinicalRhinitisNotice(onNavigate = onNavigate)
            }

            ClinicalRxTabContent(
                tab = tab,
                list = patientRx,
                orders = myOrders,
                openId = selectedRxId,
                externalPhase = ordering,
                onOpenIdChange = { selectedRxId = it },
                onExternalPhase = { ordering = it },
                onOrder = { rx ->
                    if (!ClinicalApi.hasSession(context)) {
                        // Without a session the dialog never opens. Otherwise the address is
                        // cleared before setting the target, so text typed for an earlier
                        // prescription does not carry over.
                        toast("请先登录后再申请购药")
                    } else {
                        deliveryAddress = ""
                        orderTarget = rx
                    }
                },
                onBuy = {
                    toast("进入药品专区：处方药须凭此处方并经药师审方")
                    onNavigate("app/clinical/drugstore")
                },
                onResubmit = {
                    toast("请通过互联网复诊重新确认处方信息")
                    onNavigate("app/clinical/consult")
                },
                onVerify = { rx ->
                    if (!ClinicalApi.hasSession(context)) {
                        toast("请先登录后再查验处方签名")
                    } else {
                        // Runs in the composition's scope, so leaving the screen cancels the
                        // check. The toast reports the verified result, the returned reason when
                        // verification fails, or the exception message when the call itself fails.
                        scope.launch {
                            ClinicalApi.verifyPrescription(context, subjectId, rx.id)
                                .onSuccess { res ->
                                    val msg = if (res.verified) {
                                        "签名有效：处方内容与签署时一致"
                                    } else {
                                        "签名未通过：${res.reason ?: "请勿据此购药，联系接诊机构核实"}"
                                    }
                                    toast(msg)
                                }
                                .onFailure { e ->
                                    toast("查验失败：${e.message ?: "网络不可用"}")
                                }
                        }
                    }
                },
                onNavigate = onNavigate,
            )

            ClinicalRxOrdersSection(orders = myOrders)

            if (!rhinitisMode) {
                FsSectionCard(title = "申请续方") {
                    Text(
                        text = "随访窗内可向接诊医师申请续方；同意后走新 Encounter/续签路径再审方。处方药不进商城；不发真短信。",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(.55f),
                    )
                    // Falls back to the first prescription when the selected id is missing, so the
                    // card has a source whenever the subject has any prescription at all.
                    val source = patientRx.find { it.id == selectedRxId } ?: patientRx.firstOrNull()
                    if (source == null) {
                        Text(
                            text = "暂无可用处方，请先完成复诊签署。",
                            style = FsTheme.type.bodySm,
                            color = FsTheme.colors.inkA(.65f),
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    } else {
                        Text(
                            text = "当前处方：${source.id} · ${source.doctorName}",
                            style = FsTheme.type.bodySm,
                            color = FsTheme.colors.ink,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                        // applyRefill returns the text that is shown as the toast. The reason sent
                        // with every request is the same fixed sentence.
                        FsButtonPrimary(
                            text = "申请续方",
                            onClick = {
                                toast(
                                    P1UserDemoStore.applyRefill(
                                        context = context,
                                        rxId = source.id,
                                        doctorHint = source.doctorName,
                                        note = "随访窗内药尽，症状平稳，申请原方续方",
                                    ),
                                )
                            },
                        )
                        FsButtonGhost(
                            text = "去互联网复诊（过窗/需尽快就医）",
                            onClick = { onNavigate("app/clinical/consult") },
                        )
                    }
                    // At most the first three refill records from the store are listed, with each
                    // status shown by its enum name.
                    if (refills.isNotEmpty()) {
                        Text(
                            text = "本机申请记录：",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(.5f),
                            modifier = Modifier.padding(top = 8.dp),
                        )
                        refills.take(3).forEach { r ->
                            Text(
                                text = "· ${r.rxId} · ${r.status.name} · ${r.createdAt}",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(.65f),
                            )
                        }
                    }
                }
            }

            ClinicalRxSourceSection(onNavigate = onNavigate)

            FsNoticeBar(
                text = "纸质影印与电子来源分别核验；处方原文不可由订单或运营改写。",
                tone = FsTone.Jade,
            )
            FsMedicalFoundationNotice(independent = rhinitisMode)

            if (tab == "中药饮片" || tab == "中成药·西药") {
                // The review requirements appear only on the two medicine tabs, not on acupuncture
                // or external treatment.
                DeepPanel(
                    title = "审方要求",
                    items = listOf(
                        "资格与网售品类共同检查，不能只看处方签名；",
                        "未审方通过不进入处方药购买流程，页面不出现支付入口；",
                        "外部纸质影印件须完成患者/真实性/复用状态三项核验；",
                        "超过有效期的处方不可进入购买，须重新开具。",
                    ),
                )
            }
            Text(
                text = "页面不展示虚构处方；标注「模板」的内容为参考方案，须医师签署后执行。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(.45f),
                modifier = Modifier.padding(horizontal = FsTheme.space.xs),
            )
        },
    )

    // Drawn outside the scaffold so it overlays the screen whenever orderTarget is set. Capturing
    // rx means submit uses the prescription that opened the dialog.
    orderTarget?.let { rx ->
        ClinicalRxOrderDialog(
            target = rx,
            address = deliveryAddress,
            onAddressChange = { deliveryAddress = it },
            onDismiss = { orderTarget = null },
            onSubmit = {
                val addr = deliveryAddress.trim()
                if (addr.length < 6) {
                    // The address is trimmed before its length is checked, so "  12345 " counts as
                    // five characters, is rejected and leaves the dialog open.
                    toast("请填写完整收货地址")
                    return@ClinicalRxOrderDialog
                }
                scope.launch {
                    // patientId is the subject id current at submit time, and the trimmed address
                    // is what gets sent.
                    ClinicalSync.createOrder(
                        context = context,
                        prescriptionId = rx.id,
                        subjectId = subjectId,
                        addressText = addr,
                    ).onSuccess {
                        // On success the dialog closes and the address resets. On failure both
                        // stay as they are, so the user can retry without retyping.
                        toast("购药申请已提交，等待药房接单")
                        orderTarget = null
                        deliveryAddress = ""
                    }.onFailure { e ->
                        toast(e.message ?: "申请失败，请稍后重试")
                    }
                }
            },
        )
    }
}
