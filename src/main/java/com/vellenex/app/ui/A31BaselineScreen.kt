/*
 * Builds the baseline screen for the current subject. It reads several shared stores and the live
 * metrics as Compose state. In one composition pass it derives a baseline window, a follow-up
 * window, a day-by-day sleep comparison, required-metric coverage, a checklist and a readiness
 * status. Every derived value is recomputed on each recomposition, so a change in any store or in
 * the subject id refreshes the whole screen. The results go to section composables inside
 * FsScaffold in a fixed order. Self-report claims are the only path that writes back: a dialog
 * collects a note and passes it to JourneyStore.submitSelfReport.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.clinical.ChangeReviewStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.mock.MockCoordination
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.domain.BaselineCoverage
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.LocalLocator
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Navigation is passed upward. onBack goes to the header, onOpenReview to the review row, and
 * onNavigate receives route strings such as "app/privacy" from the change-review and checklist
 * sections.
 */
@Composable
fun A31BaselineScreen(onBack: () -> Unit, onOpenReview: () -> Unit, onNavigate: (String) -> Unit) {
    val state by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()
    // 变更留痕：当前对象在 ChangeReviewStore 中的记录 → 「变更原因复核」入口。
    val myChanges by ChangeReviewStore.changes.collectAsState()
    // Records of other subjects stay in the store but are hidden here.
    val mine = myChanges.filter { it.subjectId == subjectId }
    val locator = LocalLocator.current
    // 实时指标：喂理论快照与固化窗口夜数统计。
    val liveByMetric by locator.liveMetrics.byMetric.collectAsState()
    // 锁定设备 MAC：逐日图只取该设备的 sleep_summary。
    val selectedMac by locator.domain.selectedMac.collectAsState()
    val devList by locator.domain.devices.collectAsState()
    val scope = rememberCoroutineScope()
    // 授权记录：随当前对象切换刷新。
    val consents by ConsentStore.items.collectAsState()
    // The effect is keyed on subjectId, so the refresh runs again whenever the subject changes. It
    // uses the screen's own coroutine scope, which ends when the screen leaves composition.
    LaunchedEffect(subjectId) { ConsentStore.refresh(locator.api, subjectId, scope) }
    // 自报认领：当前选中的自报项与填写内容。
    var claimItem by remember { mutableStateOf<EvidenceItem?>(null) }
    var note by remember { mutableStateOf("") }

    // Only self-reported items of this subject whose status is still Unknown can be claimed. Once
    // an item's status changes, it drops out of this list.
    val selfReported = state.evidence.filter { it.subjectId == subjectId && it.status == EvidenceStatus.Unknown && it.source == EvidenceSource.SelfReported }
    val case = state.cases.firstOrNull { it.subjectId == subjectId }
    val subEvidence = state.evidence.filter { it.subjectId == subjectId }
    // The snapshot supplies the required metrics, the missing items, the domain coverage and the
    // pathway name used below.
    val snap = TheorySnapshotFactory.build(subjectId, state, liveByMetric, subEvidence)

    // 固化窗口：以完成引导时刻为建立日，向前推 6 天；无引导记录时回落「现在」。
    val rec = state.onboarding.firstOrNull { it.subjectId == subjectId }
    // With no onboarding record the window is anchored to the current time, so it shifts on every
    // recomposition.
    val armMs = rec?.completedAtMillis ?: System.currentTimeMillis()
    val oneDay = 86_400_000L
    // Example: if onboarding finished at noon on day 7, bStart is noon on day 1. The range check
    // below includes both ends.
    val bStart = armMs - 6 * oneDay
    val bEnd = armMs                                   // 基线确认/建立 日（Day7）
    // 夜数与达标按 [bStart,bEnd] 窗口统计：≥7 晚、≥4 天有数据、有效记录 ≥80%。
    val loadedAll = liveByMetric.values.flatten()
    val baseNights = nightsBetween(loadedAll, bStart, bEnd)
    // Samples with a value of zero or less are dropped, so they count neither toward days with
    // data nor toward quality.
    val bfInWin = loadedAll.filter { it.observedAtMillis in bStart..bEnd && it.value > 0 }
    val bfDays = bfInWin.map { isoDate(it.observedAtMillis) }.distinct().size
    val bfBad = bfInWin.count { it.qualityCode != "good" }
    // Example: 10 samples with 2 not coded "good" give 8/10 = 0.8, which just passes. An empty
    // window yields 0.0 and fails the threshold.
    val bfQuality = if (bfInWin.isEmpty()) 0.0 else (bfInWin.size - bfBad).toDouble() / bfInWin.size
    val validNights = baseNights >= 7 && bfDays >= 4 && bfQuality >= 0.8
    val date2 = { ms: Long -> isoDate(ms) }
    // The solidified label depends only on the night count. validNights also needs days and
    // quality, so this label and the sufficiency check row can differ.
    val baseline = BaselineWindow(
        start = date2(bStart), end = date2(bEnd), nights = baseNights,
        state = when { rec == null -> "待建立"; baseNights >= 7 -> "已固化"; else -> "资料完整度不足 $baseNights/7 晚" })
    // 随访窗口（示意）：自建立日起共 7 个日历日。
    val fuNights = nightsBetween(loadedAll, bEnd, bEnd + 6 * oneDay)
    // The follow-up window starts at the baseline day itself, so samples from that moment fall
    // inside both windows. Its state stays in progress until the current time passes the window's
    // end.
    val followUp = BaselineWindow(
        start = date2(bEnd), end = date2(bEnd + 6 * oneDay), nights = fuNights,
        state = if (System.currentTimeMillis() <= bEnd + 6 * oneDay) "进行中" else "已结束")

    // 逐日睡眠对比：建立日前后各 6 天，每日取锁定设备 sleep_summary 的最大值；建立日及之前为「之前」，之后为「之后」。
    val bZone = ZoneId.systemDefault()
    val bLast = Instant.ofEpochMilli(bEnd).atZone(bZone).toLocalDate()
    // Produces 13 dates: six before bLast, bLast itself and six after it.
    val bDays = (-6..6).map { bLast.plusDays(it.toLong()) }
    val bDayFmt = DateTimeFormatter.ofPattern("MM/dd", Locale.CHINA)
    // A null selectedMac keeps sleep summaries from every device. The MAC comparison ignores case.
    val bSleepMetrics = loadedAll.filter { it.metricCode == "sleep_summary" && (selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true)) }
    val bByDate = bSleepMetrics.groupBy { Instant.ofEpochMilli(it.observedAtMillis).atZone(bZone).toLocalDate() }
    // Each day takes its largest value. A day with no samples, or a day on the other side of
    // bLast, is null, so the before and after series never both hold a value for the same date.
    val beforeVals = bDays.map { d -> if (d <= bLast) bByDate[d]?.maxOfOrNull { it.value }?.toFloat() else null }
    val afterVals = bDays.map { d -> if (d > bLast) bByDate[d]?.maxOfOrNull { it.value }?.toFloat() else null }
    // This is false only when all 26 slots are null.
    val hasData = beforeVals.any { it != null } || afterVals.any { it != null }

    // 必需基线指标：来自当前路径理论快照各域的可用证据（已采集）与缺失项，并按域标注来源。
    val required = snap.domains.flatMap { dom ->
        val src = if (dom.domain == Domain.B) "设备 / 报告 / 自报" else "用户自报"
        // Available evidence becomes covered rows and missing items become uncovered rows that
        // carry their next action. Rows in domain B are labelled device / report / self-report;
        // rows in every other domain are labelled self-report.
        dom.evidence.filter { it.status == EvidenceStatus.Available }.map { MockCoordination.BaselineMetric(it.id, it.label, src, true, "已采集") } +
        dom.missing.map { MockCoordination.BaselineMetric(it.id, it.label, src, false, "缺失 → ${it.nextAction}") }
    }
    val missingAll = snap.domains.flatMap { it.missing }
    // 基线资料：标题、指标、设备方法、摘要与缺失处理集中于 data。
    val data = MockCoordination.BaselineData(
        condition = snap.pathwayName.removeSuffix("路径"),
        episodeId = "ep-${snap.pathwayId}",
        requiredMetrics = required,
        deviceMethod = MockCoordination.BaselineDeviceMethod(devList.firstOrNull { it.state == BindState.BOUND }?.name ?: "未绑定设备（以自报 / 报告先行）", devList.firstOrNull { it.state == BindState.BOUND }?.firmware ?: "—",
            "来源按条标注：设备按设备推算 / 自报 / 报告；不跨型号直接比较"),
        background = listOf("目标：${case?.goal ?: snap.goal}", "理论版本：${snap.version}", "证据：可用 ${snap.domains.sumOf { it.availableCount }} 项；缺失 ${missingAll.size} 项，只限制对应判断"),
        missingHandling = MockCoordination.BaselineMissingHandling(missingAll.firstOrNull()?.label ?: "无（最小集已覆盖）",
            missingAll.firstOrNull()?.let { "缺失 → ${it.nextAction}；不填造数据" } ?: "当前路径最小集已覆盖，继续观察期。"),
        statement = "不能把首个设备正常值当基线；缺少某项基线仅限制依赖它的效果判断，不依赖该基线的教育 / 记录任务可先行。")

    // 食（D）与境（E）域的资料覆盖度。
    val dCoverage = snap.domains.firstOrNull { it.domain == Domain.D }?.coverage ?: 0.0
    val eCoverage = snap.domains.firstOrNull { it.domain == Domain.E }?.coverage ?: 0.0
    // 建档资料清单的各项判断。
    val hasReport = snap.domains.firstOrNull { it.domain == Domain.B }?.evidence?.any { e -> e.status == EvidenceStatus.Available && (e.source == EvidenceSource.Report || listOf("诊断", "检查", "尿酸").any { k -> e.label.contains(k) }) } == true
    // This reads all evidence in state rather than the snapshot. The keyword may appear in either
    // the label or the note.
    val hasAllergy = state.evidence.any { e -> e.subjectId == subjectId && e.status == EvidenceStatus.Available && (e.label.contains("过敏") || (e.note ?: "").contains("过敏")) }
    // Scope matching is by substring, so any granted scope whose text contains the keyword counts.
    val hasArchiveConsent = consents.any { it.granted && it.scope.contains("建档") }
    val hasReviewConsent = consents.any { it.granted && it.scope.contains("复盘") }
    // Only the first bound device is shown; any other bound devices are ignored.
    val bound = devList.firstOrNull { it.state == BindState.BOUND }
    val checks = listOf(
        CheckItem("身份与授权", hasArchiveConsent, "建档与设备采集授权来自「隐私与授权」中的云端记录", "不足时：在「我的-隐私与授权」补签对应范围授权", "app/privacy"),
        CheckItem("设备与方法版本", bound != null, bound?.let { "${it.name} · 固件 ${it.firmware ?: "—"} · ${it.sdkVersion}" } ?: "尚未绑定设备：以自报 / 报告先行", "不足时：换设备或算法升级会形成方法断点，需重新确认基线", "app/device-settings"),
        // 设备数据充分性：需同时满足 validNights 的三项门槛。
        CheckItem("设备数据充分性", validNights, "夜间记录 ${baseNights}/7 晚 · 有数据 ${bfDays}/7 天 · 有效记录 ${(bfQuality * 100).toInt()}%${if (bfBad > 0) " · 低可信 $bfBad 条" else ""}", "不足时：继续佩戴并完成夜间同步；数据不足不做稳态结论，也不以单次值代替基线", "app/trends"),
        CheckItem("病历与检查资料", hasReport, if (hasReport) "已采集可追溯的报告/检查证据" else "尚未上传报告：涉及 B 域判断标注证据不足", "不足时：到「医药」补传资料，不影响非医疗任务先行", "app/clinical"),
        CheckItem("商品与用药（过敏史）", hasAllergy, if (hasAllergy) "已记录过敏史；相关商品购买前仍需核对" else "尚未记录过敏史：相关商品购买入口暂不开放", "不足时：到「渐进建档」补录过敏史后再选购相关商品", "app/onboarding"),
        CheckItem("生活行为背景", dCoverage > 0 && eCoverage > 0, "食（饮食与习惯）资料完整度 ${(dCoverage * 100).toInt()}% · 境（环境与作息）资料完整度 ${(eCoverage * 100).toInt()}%", "不足时：到「执行记录」补记饮食与环境变化，作为可能影响结果的其他因素标注", "app/execution"),
        CheckItem("服务与复盘授权", hasReviewConsent, "服务过程记录与复盘授权", "不足时：到「隐私与授权」补签服务与复盘授权", "app/privacy"),
    )

    // 节奏剂量（稳态）：按路径（个案 > 服务包实例 > 默认 sleep）查登记。
    val planCase = state.cases.firstOrNull { it.subjectId == subjectId }
    // Fallback order: the case's pathway, then the first service-package instance of this subject,
    // then "sleep".
    val pathwayId = planCase?.pathwayId ?: state.instances.firstOrNull { it.subjectId == subjectId }?.pathwayId ?: "sleep"
    val regSchedule = SteadyPrescriptionRegistry.forPathway(pathwayId)
    // 状态：有缺失或无夜数 → 未就绪；<3 晚 → 首次调整；天数或质量不足 → 质量不足；否则可做稳态结论。
    val status = when {
        // The branch order matters, because missing evidence outranks everything else. Example:
        // with no missing items, 5 nights and data on only 2 days, the first two branches are
        // skipped and the third gives quality_low. This branch asks for 3 days, while validNights
        // asks for 4.
        missingAll.isNotEmpty() || baseline.nights < 1 -> "insufficient"     // 有缺失证据或无夜数 → 未就绪
        baseline.nights < 3 -> "first_only"                                  // <3 晚：首次调整，不做稳态效果
        bfDays < 3 || bfQuality < 0.8 -> "quality_low"                        // 有数据天数 <3 或有效记录 <80% → 数据质量不足
        else -> "ready"                                                       // 可做稳态结论
    }

    // The header receives the covered count, the required total and the missing count. rec != null
    // tells it whether a baseline has been established.
    FsScaffold(
        topBar = { A31BaselineHeader(onBack, data.condition, rec != null, data.requiredMetrics.count { it.covered }, data.requiredMetrics.size, missingAll.size) },
    ) {
        // 留痕清单 → 变更原因复核。
        A31ChangeReviewSection(mine, onNavigate)
        A31WindowSection(baseline, followUp, snap.pathwayId, data.episodeId)
        // 建立日前后逐日睡眠对比。
        A31SleepCompareSection(hasData, bDays, bDayFmt, beforeVals, afterVals, bLast)
        // 与阶段复盘的关联：点击进入复盘。
        FsListRow(title = "与复盘报告的关联", subtitle = "阶段复盘以本基线为「之前」参照逐项比较；缺基线的指标仅在复盘中标注受限。", trailing = { Text("›") }, onClick = onOpenReview)
        A31CoverageSection(data)
        // Picking an item also clears any note left from an earlier claim.
        A31SelfReportSection(selfReported) { claimItem = it; note = "" }
        // The second argument is a readiness flag derived from status alone.
        A31DoseSection(status, status == "ready", bfDays, bfQuality, regSchedule)
        A31ChecklistSection(checks, onNavigate)
        A31FoundationSection()
        A31ContextSection(data)
    }

    // 自报认领表单：提交自报内容后关闭并清空。
    claimItem?.let { ci ->
        A31SelfReportDialog(ci, note, { note = it }, { claimItem = null }) {
            // The store is called before the dialog state is cleared, so the submission uses the
            // current item id and note.
            JourneyStore.submitSelfReport(subjectId, ci.id, note)
            claimItem = null; note = ""
        }
    }
}

/** 固化窗口 [from,to] 的有效夜数，委托 BaselineCoverage 计算。 */
private fun nightsBetween(list: List<SampleEntity>, from: Long, to: Long): Int = BaselineCoverage.nights(list, from, to)
