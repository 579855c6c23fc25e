/*
 * Renders the clinic pharmacy screen from dispensing and decoction records fetched for the current
 * subject through ClinicalApi. If a fetch succeeds with a non-empty list, that list is shown;
 * otherwise the screen falls back to the MockMedical job lists, and each of the two record kinds
 * makes this choice on its own. Feature flags go through RailGate to decide whether the Pharmacy3p
 * purchase rail is open, and a closed rail adds a caption. Raw status strings from records pass
 * through paired label and tone functions. RouteTimeline draws ROUTE_STEPS and highlights
 * CURRENT_STEP only while no record list is connected.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.tcm.TcmClinic
import com.vellenex.app.domain.care.OpsFeatureFlags
import com.vellenex.app.domain.care.PurchaseRail
import com.vellenex.app.domain.care.RailGate
import com.vellenex.app.ui.shared.RailClosedNotice

/**
 * 诊所药房页：调配/代煎记录与药品服务 10 步路线。
 */

/** 示例时间线中高亮的步骤索引（第 6 步）。 */
const val CURRENT_STEP = 5

/** 药品服务路线 10 步。 */
val ROUTE_STEPS = listOf(
    RouteStep("来源/患者核验", "确认处方来源与患者身份；外部影印件须先完成三项核验。"),
    RouteStep("药师审方", "通过 / 退回 / 拒绝；未审方通过不进入处方药购买流程。"),
    RouteStep("确认服务主体及费用", "患者确认服务主体（药房/代煎机构）与费用后，生成专属服务项。"),
    RouteStep("锁定允许服务数量", "锁定处方允许调配数量，防重复使用。"),
    RouteStep("调配", "按处方明细称量，记录实际批次；普通仓库不能替代调配人员。"),
    RouteStep("复核", "复核称量与批次；处方与实际服务差异阻断发出。"),
    RouteStep("可选代煎", "依批准 SOP 与质量协议执行；未配置工艺禁止开煎。"),
    RouteStep("放行", "质量事件未结案前暂停关联放行。"),
    RouteStep("配送", "药品储运按药品服务主体制度落实；冷链条件随单记录。"),
    RouteStep("药学指导", "用法用量、特殊处理（先煎/后下）与储存条件说明。"),
)

/**
 * onNavigate defaults to a no-op lambda, so the step header and next-step links do nothing unless
 * the caller passes a handler.
 */
@Composable
fun ClinicalPharmacyScreen(
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {},
) {
    val context = LocalContext.current
    // subjectId is collected as Compose state, and every change to it restarts the LaunchedEffect
    // keyed on it below.
    val subjectId by SubjectSession.currentId.collectAsState()
    // 本地示例工单，未接到真记录时显示
    val dispensingJobs = MockMedical.dispensingJobs
    val decoctionJobs = MockMedical.decoctionJobs

    // railAllowed is remembered with flags as its key, so RailGate.check runs again only when a
    // new flags value arrives, not on every recomposition.
    val flags by OpsFeatureFlags.state.collectAsState()
    // 处方药购买通道是否开放
    val railAllowed = remember(flags) { RailGate.check(PurchaseRail.Pharmacy3p, flags).allowed }
    // Each connected flag is kept apart from its list because an empty result must leave the flag
    // false and keep the fallback jobs on screen.
    var ledgerConnected by remember { mutableStateOf(false) }
    var ledger by remember { mutableStateOf<List<ClinicalApi.RemoteDispensing>>(emptyList()) }
    // 代煎记录(clinical_decoction)
    var decoctionConnected by remember { mutableStateOf(false) }
    var decoLedger by remember { mutableStateOf<List<ClinicalApi.RemoteDecoction>>(emptyList()) }
    // When the subject changes, the previous effect is cancelled and all four states are cleared
    // before any fetch, so records of the old subject never appear under the new one; with no
    // session or a blank id the effect returns early and the fallback jobs stay.
    LaunchedEffect(subjectId) {
        ledgerConnected = false; ledger = emptyList()
        decoctionConnected = false; decoLedger = emptyList()
        if (!ClinicalApi.hasSession(context) || subjectId.isBlank()) return@LaunchedEffect
        // 登录且拉取成功、有记录时才显示真记录
        val res = ClinicalApi.dispensings(context, subjectId)
        // The ledger is replaced only by a successful, non-empty result; a failure or an empty
        // list leaves ledgerConnected false. For example, a success with zero rows still shows
        // MockMedical.dispensingJobs.
        if (res.isSuccess) res.getOrThrow().takeIf { it.isNotEmpty() }?.let { ledger = it; ledgerConnected = true }
        // Decoctions are fetched after dispensings in the same coroutine, and a failed dispensing
        // call does not stop this second call.
        val dres = ClinicalApi.decoctions(context, subjectId)
        if (dres.isSuccess) dres.getOrThrow().takeIf { it.isNotEmpty() }?.let { decoLedger = it; decoctionConnected = true }
    }
    // Each count follows the same source as the list shown below it. For example, if three
    // dispensings connect and decoctions fail, the hero shows 3 alongside decoctionJobs.size.
    val dispensingCount = if (ledgerConnected) ledger.size else dispensingJobs.size
    val decoctionCount = if (decoctionConnected) decoLedger.size else decoctionJobs.size
    // hasRecords is true when either record kind connected, and it switches both the timeline mode
    // and the empty-state sections.
    val hasRecords = ledgerConnected || decoctionConnected

    // The hero passes 6 as the current step, which is CURRENT_STEP (index 5) counted from one.
    FsScaffold(
        onBack = onBack,
        hero = {
            ClinicalPharmacyHeroSection(dispensingCount, decoctionCount, onBack, ledgerConnected, decoctionConnected)
            ClinicalPharmacyStepHeaderSection(6, ROUTE_STEPS.size, { onNavigate("app/clinical/rx") }, { onNavigate("app/clinical") })
            FsNavChrome("app/clinical/pharmacy", title = "药品服务")
        },
    ) {
        // RailClosedNotice is called in every state; the caption below is added only when the rail
        // is not allowed.
        RailClosedNotice(PurchaseRail.Pharmacy3p)
        if (!railAllowed) {
            Text(
                "处方药购买关闭期间仍可查看历史服务；新单调配请改走实体药房。处方药不进商城。",
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
        }
        // 有真记录时显示记录，否则显示示例工单
        if (ledgerConnected) ClinicalPharmacyLedgerSection(ledger)
        else if (dispensingJobs.isNotEmpty()) ClinicalPharmacyDispensingSection(dispensingJobs)
        // This choice is independent of the dispensing branch above, so a connected dispensing
        // ledger can appear next to fallback decoction jobs.
        if (decoctionConnected) ClinicalPharmacyDecoctionLedgerSection(decoLedger)
        else if (decoctionJobs.isNotEmpty()) ClinicalPharmacyDecoctionSection(decoctionJobs)
        // 10 步路线图
        RouteTimeline(hasRecords = hasRecords)
        // 无任何记录与示例工单时提示暂无工单
        if (!hasRecords && dispensingJobs.isEmpty() && decoctionJobs.isEmpty()) {
            // This section and the no-active section below share one condition: neither record
            // kind connected and both MockMedical lists are empty.
            ClinicalPharmacyEmptyWorkOrderSection()
        }
        // The foundation section is always shown, between the two conditional empty-state
        // sections.
        ClinicalPharmacyFoundationSection()
        if (!hasRecords && dispensingJobs.isEmpty() && decoctionJobs.isEmpty()) {
            ClinicalPharmacyNoActiveSection()
        }
        // 取消规则
        ClinicalPharmacyCancelRulesSection()
        // 责任边界声明
        ClinicalPharmacyResponsibilitySection()
        // 下一步
        ClinicalPharmacyNextStepSection(onNavigate)
    }
}

/** 机构调配饮片示例工单卡片（当前页面未调用）。 */
@Composable
private fun ColumnScope.ClinicalPharmacyWorkOrderCards(orgs: List<TcmClinic>) {
    // 取前两家诊所名，缺失时用示例名
    val works = listOf(
        Triple(orgs.getOrNull(0)?.name ?: "杭州西湖中医门诊部", "CP-DEMO-1001", "已放行"),
        Triple(orgs.getOrNull(1)?.name ?: "上海静安中医诊所", "CP-DEMO-1002", "复核暂扣"),
    )
    // Each Triple is destructured into name, code and status, and the index i picks the
    // prescription suffix, the closing sentence and whether a spacer follows.
    works.forEachIndexed { i, (org, code, status) ->
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.cardAlt)
                .padding(FsTheme.space.sm),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "$org · $code",
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.weight(1f),
                )
                // The tone depends on the exact status text, so any status other than the released
                // one gets the Risk tone.
                FsStatusChip(status, if (status == "已放行") FsTone.Jade else FsTone.Risk)
            }
            // The suffix is built from i + 1, so i = 0 gives CRX-DEMO-1001 and i = 1 gives
            // CRX-DEMO-1002.
            Text(
                "处方 CRX-DEMO-100${i + 1} · 饮片代煎",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            Text(
                "批次：待机构回填 · 称量复核：待回填 · 煎煮时长：待回填",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            Text(
                if (i == 0) "包装数量与交付方式以机构回填为准；批次、称量、复核与煎煮记录随工单记录。"
                else "工单异常（如破损）由机构暂停放行并重新包装；关闭差异前不得发出。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
        // The list has exactly two entries, so a spacer after index 0 separates the cards and
        // nothing trails the last one.
        if (i == 0) Spacer(Modifier.height(FsTheme.space.sm))
    }
    Text(
        "诊所自行调配的饮片必须有批次、称量、复核、煎煮记录；委托代煎走药品服务。记录由机构写入，用户端只读。",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}

/** 调配记录卡：展示 clinical_dispensing 真记录，每单最多列 6 味药。 */
@Composable
private fun ClinicalPharmacyLedgerSection(list: List<ClinicalApi.RemoteDispensing>) {
    // The trailing chip counts every record in the list, and every record is also drawn below.
    FsSectionCard(
        title = "调配记录",
        trailing = { FsStatusChip("已接 · ${list.size} 单", FsTone.Jade) },
    ) {
        Text(
            "数据来自 clinical_dispensing / medication_trace；仅展示系统状态，不伪造进度。处方药不进商城。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        list.forEachIndexed { index, dispensing ->
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.cardAlt)
                    .padding(FsTheme.space.sm),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${dispensing.dispensingId} · ${dispensing.prescriptionId}",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        modifier = Modifier.weight(1f),
                    )
                    // Label and tone come from two separate when blocks keyed on the same raw
                    // status, so a status added to one should be added to the other.
                    FsStatusChip(ledgerStatusLabel(dispensing.status), ledgerStatusTone(dispensing.status))
                }
                // Blank operator or checker ids print as an em dash, and the release time is
                // appended only when releasedAt is non-null.
                Text(
                    "操作 ${dispensing.operatorId.ifBlank { "—" }} · 复核 ${dispensing.checkerId.ifBlank { "—" }}" +
                        (dispensing.releasedAt?.let { " · 放行 $it" } ?: ""),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                // At most six items are listed per dispensing; with nine items the first six
                // appear and the other three are not shown.
                dispensing.items.take(6).forEach { item ->
                    Text(
                        "${item.drugName}${if (item.processing.isBlank()) "" else "（${item.processing}）"} · " +
                            "批号 ${item.batchNo.ifBlank { "—" }} · ${item.qty}${item.unit}",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            // A spacer goes between cards but not after the last one; for an empty list lastIndex
            // is -1, so the loop draws nothing.
            if (index < list.lastIndex) Spacer(Modifier.height(FsTheme.space.sm))
        }
    }
}

/**
 * Known codes get Chinese labels, a non-blank unknown code is shown as-is (for example "returned"
 * stays "returned"), and a blank code shows 未知.
 */
private fun ledgerStatusLabel(status: String): String = when (status) {
    "released" -> "已放行"
    "checked" -> "已复核"
    "blocked" -> "差异阻断"
    "dispensing" -> "调配中"
    else -> status.ifBlank { "未知" }
}

/**
 * Dispensing and any unrecognized status share the Gold tone, so they differ only by their label.
 */
private fun ledgerStatusTone(status: String): FsTone = when (status) {
    "released" -> FsTone.Jade
    "checked" -> FsTone.Info
    "blocked" -> FsTone.Risk
    else -> FsTone.Gold
}

/** 代煎记录卡：展示 clinical_decoction 真记录；温控追溯未接入时只显示占位说明。 */
@Composable
private fun ClinicalPharmacyDecoctionLedgerSection(list: List<ClinicalApi.RemoteDecoction>) {
    // In each card, the temperature line shows tempTrace verbatim unless it is blank or equals
    // not_connected, in which case fixed explanatory text is shown.
    FsSectionCard(
        title = "代煎记录",
        trailing = { FsStatusChip("已接 · ${list.size} 单", FsTone.Jade) },
    ) {
        // The two chips in this row are fixed and do not depend on the content of any record.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FsStatusChip("记录已接", FsTone.Jade)
            FsStatusChip("温控全量追溯暂未开通", FsTone.Gold)
        }
        Spacer(Modifier.height(FsTheme.space.xs))
        Text(
            "数据来自 clinical_decoction；仅展示系统状态项目。煎煮曲线、冷链温控点、批次设备读数暂未接入，不得据此宣称全量温控追溯已完成。处方药不进商城。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        list.forEachIndexed { index, decoction ->
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.cardAlt)
                    .padding(FsTheme.space.sm),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${decoction.decoctionId} · ${decoction.prescriptionId}",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        modifier = Modifier.weight(1f),
                    )
                    // Decoction statuses use their own label and tone pair, with a different code
                    // set from the dispensing ledger.
                    FsStatusChip(decoctionStatusLabel(decoction.status), decoctionStatusTone(decoction.status))
                }
                // doses is printed exactly as received, and releasedAt follows the same null rule
                // as in the dispensing cards.
                Text(
                    "剂数 ${decoction.doses} · 操作 ${decoction.operatorId.ifBlank { "—" }}" +
                        (decoction.releasedAt?.let { " · 放行 $it" } ?: ""),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                // 仅在有特殊要求时显示
                if (decoction.specialNote.isNotBlank()) {
                    Text(
                        "特殊要求：${decoction.specialNote}",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
                // 温控点未接入时显示占位文案
                Text(
                    "温控点：${if (decoction.tempTrace != "not_connected" && decoction.tempTrace.isNotBlank()) decoction.tempTrace else "暂未开通（不以本卡冒充冷链/煎煮曲线已循环）"}",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
            // Same spacing rule as the dispensing ledger: a gap only between cards.
            if (index < list.lastIndex) Spacer(Modifier.height(FsTheme.space.sm))
        }
    }
}

/**
 * An unknown non-blank code is shown raw, and a blank code becomes 未知.
 */
private fun decoctionStatusLabel(status: String): String = when (status) {
    "released" -> "已放行"
    "hold" -> "暂扣"
    "boiling" -> "煎煮中"
    "pending" -> "待开煎"
    else -> status.ifBlank { "未知" }
}

/**
 * pending and any unrecognized status both fall to Gold, and only hold is marked as Risk.
 */
private fun decoctionStatusTone(status: String): FsTone = when (status) {
    "released" -> FsTone.Jade
    "hold" -> FsTone.Risk
    "boiling" -> FsTone.Info
    else -> FsTone.Gold
}

/** 药品服务 10 步路线图；点击步骤可展开说明。 */
@Composable
private fun RouteTimeline(hasRecords: Boolean = false) {
    // selectedStep holds a single index, so at most one tapped step is expanded, and it is kept
    // only while this composable stays in the composition.
    var selectedStep by remember { mutableStateOf<Int?>(null) }
    FsSectionCard(
        title = "药品服务路线",
        trailing = {
            if (hasRecords) FsStatusChip("已接服务记录", FsTone.Jade)
            else FsStatusChip("示例 · 非真实服务", FsTone.Gold)
        },
    ) {
        Text(
            if (hasRecords) "上方记录为系统真状态；下列 10 步仅为流程说明，不以 Mock 高亮冒充当前进度。"
            else "以下 10 步为 示例时间线，未绑定 clinical_dispensing / clinical_decoction；真数据接入前不以本页冒充服务进度。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        // With hasRecords true, isCurrent and isDone are false for every step, so all ten steps
        // render in the neutral grey style.
        ROUTE_STEPS.forEachIndexed { i, step ->
            // 有真记录时不高亮进度；否则按示例高亮当前步
            val isCurrent = !hasRecords && i == CURRENT_STEP
            // With CURRENT_STEP = 5, indices 0 to 4 (steps 1 to 5) count as done, index 5 (step 6)
            // is current, and indices 6 to 9 are pending.
            val isDone = !hasRecords && i < CURRENT_STEP
            Row(verticalAlignment = Alignment.Top) {
                // 竖线 + 圆标
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(
                                when {
                                    // The current step takes precedence over done, though the two
                                    // conditions cannot both be true for the same index.
                                    isCurrent -> FsTheme.colors.gold
                                    isDone -> FsTheme.colors.brand
                                    else -> FsTheme.colors.inkA(0.10f)
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Done circles show a check icon in place of the step number.
                        if (isDone) {
                            Icon(Icons.Default.CheckCircle, null, Modifier.size(12.dp), tint = FsTheme.colors.onBrandText)
                        } else {
                            Text(
                                "${i + 1}",
                                color = if (isCurrent) FsTheme.colors.onBrandText else FsTheme.colors.inkA(0.45f),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            )
                        }
                    }
                    // A connector is drawn under every step except the last. It uses the brand
                    // colour only below done steps, so the line under step 5 is brand and the line
                    // under step 6 is hairline.
                    if (i < ROUTE_STEPS.size - 1) {
                        Box(
                            Modifier
                                .width(1.dp)
                                .height(14.dp)
                                .background(if (isDone) FsTheme.colors.brand else FsTheme.colors.hairline),
                        )
                    }
                }
                Spacer(Modifier.width(FsTheme.space.md))
                // Only the text column is clickable, not the circle. Tapping the already selected
                // step sets selectedStep back to null.
                Column(
                    Modifier
                        .weight(1f)
                        .clickable { selectedStep = if (selectedStep == i) null else i }
                        .padding(bottom = FsTheme.space.sm),
                ) {
                    Text(
                        step.label,
                        color = if (isCurrent) FsTheme.colors.ink else if (isDone) FsTheme.colors.inkA(0.8f) else FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal),
                    )
                    // The current step's note is always expanded in the gold style, so tapping it
                    // changes selectedStep but not what is shown.
                    if (isCurrent || selectedStep == i) {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(if (isCurrent) FsTheme.colors.goldSoft else FsTheme.colors.cardAlt)
                                .padding(8.dp),
                        ) {
                            // A note opened by tapping uses the plain card colours, while the
                            // current step uses the gold pair.
                            Text(
                                step.note,
                                color = if (isCurrent) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.65f),
                                style = FsTheme.type.captionXs,
                            )
                        }
                    }
                }
            }
        }
    }
}
