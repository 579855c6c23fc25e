/*
 * Builds the first-time profiling screen for the active subject. It loads candidate evidence,
 * groups it into four domains, lets the user type drafts and record them, and completes
 * onboarding. A keyed LaunchedEffect reloads evidence from JourneyStore whenever the subject or
 * the retry counter changes, and uses TheoryRegistry.unknownEvidence when the subject has none.
 * Drafts stay in remembered state until recordEvidence copies a trimmed value into the matching
 * evidence item. A second effect steps an OCR phase machine on timers. Completing requires a
 * chosen goal, and the JourneyStore write happens before navigation.
 */
package com.vellenex.app.ui.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.clinical.ChangeReviewStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.clinical.DataChangeReview
import com.vellenex.app.domain.theory.TheoryRegistry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 推荐授权范围 */
private val CONSENT_SCOPES = listOf("健康资料建档（神/食/境/体 四类资料）", "服务过程记录与复盘")

val OCR_CANDIDATES = listOf(
    "报告类型" to "体检报告（识别依据 0.87）",
    "报告时间" to "2026-09-20",
    "既往诊断条目" to "未识别到明确条目，需手动补充",
)

/** 四维元数据 */
val DOMAINS = listOf(
    DomainMeta(Domain.H, "神", "心神与情绪", Icons.Default.Person),
    DomainMeta(Domain.D, "食", "饮食与习惯", Icons.Default.List),
    DomainMeta(Domain.E, "境", "环境与作息", Icons.Default.Refresh),
    DomainMeta(Domain.B, "体", "身体与体征", Icons.Default.DateRange),
)

/** 最小基础包变量：时长/连续性/规律性/日间状态 */
val FOUNDATION_MIN_KEYS = listOf("duration", "continuity", "rhythm", "daytime")

/** 解析改动类型；未知取值回退为 Allergy */
fun changeKindOf(raw: String): DataChangeReview.Kind =
    runCatching { DataChangeReview.Kind.valueOf(raw) }.getOrDefault(DataChangeReview.Kind.Allergy)

/** A05 首次建档 — 四维资料完整度 / 逐项建档 / OCR 候选确认 */
@Composable
fun A05OnboardingScreen(onNavigate: (String) -> Unit) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val activeId by SubjectSession.currentId.collectAsState()
    val profiles = SubjectSession.profiles
    // Falls back to SubjectSession.current when no profile carries the active id.
    val current = profiles.firstOrNull { it.id == activeId } ?: SubjectSession.current
    // 关注病证读取共享 store，解析为 TcmDisease 供释义卡展示
    val focusIds by DiseaseFocusStore.ids.collectAsState()
    // mapNotNull drops ids missing from TcmCatalog.diseasesById, so an unknown id stays in
    // focusIds but has no entry in liveDiseases; both lists go to FocusDiseasesSection.
    val liveDiseases = focusIds.mapNotNull { id -> TcmCatalog.diseasesById[id] }

    // drafts 仅为表单输入草稿（未提交前的易失状态）；recordEvidence 提交时写回证据列表
    val drafts = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // 选中证据：并入「体」类展示，并随建档一并提交
    val selectedEvidence = remember { mutableStateOf<EvidenceItem?>(null) }
    // ===== 异步加载与错误闭环：loading / error / retry =====
    val loading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // Only a counter: onRetry increments it, which changes a key of the load effect and restarts
    // it.
    val retryKey = remember { mutableStateOf(0) }
    // UI-only 状态（OCR 阶段机、报告时间）
    val ocrPhase = remember { mutableStateOf(OcrPhase.Idle) }
    val reportDate = remember { mutableStateOf("2026-09-20") }

    // ===== A05-S3 生成引导 loading / error / retry =====
    val evidenceItems = remember { mutableStateOf<List<EvidenceItem>?>(null) }
    // Keyed on activeId and retryKey, so switching subject or tapping retry cancels a running load
    // and starts again. Loading is set and the error cleared first, so the scaffold never shows a
    // stale error during a reload.
    LaunchedEffect(activeId, retryKey.value) {
        loading.value = true
        loadError.value = null
        delay(350) // loading 过渡态
        runCatching {
            // 目标驱动：经 JourneyStore 订阅目标得候选证据；goal 未选 → 默认 sleep 路径
            val selection = JourneyStore.goalFor(activeId)
            // Without a selected goal the pathway is "sleep"; the pathway only affects the
            // fallback items below.
            val pathwayId = selection?.pathwayId ?: "sleep"
            // 候选取自 JourneyStore.state.evidence，为空时用 unknownEvidence 兜底
            val driven = JourneyStore.state.value.evidence.filter { it.subjectId == activeId }
            // Evidence already in JourneyStore for this subject wins; only an empty filter result
            // falls through to TheoryRegistry.unknownEvidence.
            driven.ifEmpty { TheoryRegistry.unknownEvidence(pathwayId, activeId) }
        }.onSuccess { evidenceItems.value = it }
            .onFailure { e -> loadError.value = "建档资料读取失败：${e.message ?: "请稍后重试"}" }
        // Runs after both success and failure, so the scaffold always leaves the loading state
        // once the block finishes.
        loading.value = false
    }
    // OCR 三阶段推进（上传 → 识别条目 → 候选可确认）
    LaunchedEffect(ocrPhase.value) {
        // Uploading waits 900 ms and then moves to Parsing, and Parsing waits 1200 ms and then
        // moves to Candidates, so one upload reaches Candidates after about 2.1 s. Each write
        // changes the effect key and relaunches the effect, while Idle and Candidates end the
        // chain.
        when (ocrPhase.value) {
            OcrPhase.Uploading -> { delay(900); ocrPhase.value = OcrPhase.Parsing }
            OcrPhase.Parsing -> { delay(1200); ocrPhase.value = OcrPhase.Candidates }
            else -> {}
        }
    }
    // Recomputed only when evidenceItems or selectedEvidence change. Every DOMAINS key gets a
    // list, which is empty while loading or after an error, and the selected item is appended to
    // B.
    val domains = remember(evidenceItems.value, selectedEvidence.value) {
        val map = HashMap<Domain, List<EvidenceItem>>()
        for (d in DOMAINS) {
            map[d.key] = (evidenceItems.value ?: emptyList()).filter { it.domain == d.key }
        }
        // 选中证据并入「体」类
        selectedEvidence.value?.let { ev ->
            map[Domain.B] = (map[Domain.B] ?: emptyList()) + ev
        }
        map
    }

    // ===== 空态：首次建档（无任何候选证据）→ FsEmpty 引导补充资料 =====
    // 仅在非加载、无错误时显示，不吞真错误。
    var empty: FsEmpty? = null
    // Because errors are excluded, this shows only after a successful load that produced zero
    // items.
    if (!loading.value && loadError.value == null && evidenceItems.value.isNullOrEmpty()) {
        empty = FsEmpty(
            title = "还没有建档条目",
            hint = "从下方任一类别开始补充最小必需资料",
        )
    }

    // A05-S4 待确认改动真相归 ChangeReviewStore；本 Screen 仅读展示。
    val changes = ChangeReviewStore.changes.collectAsState().value
        .filter { it.subjectId == activeId }

    // ===== 搜索 / 帮助面 =====
    val searchQuery = remember { mutableStateOf("") }
    val helpVisible = remember { mutableStateOf(false) }

    // 呈现层折叠：展开的 OCR 候选组标签
    val expandedGroups = remember { mutableStateOf(emptySet<String>()) }
    // 「完成建档」：写入 JourneyStore，后台同步授权，随即回到主页
    fun finishOnboarding() {
        // The onboarding write happens first and synchronously. Consent sync runs in the app
        // scope, so leaving the screen does not cancel it, and navigation does not wait for it.
        JourneyStore.completeOnboarding(
            activeId,
            (evidenceItems.value ?: emptyList()) + listOfNotNull(selectedEvidence.value),
        )
        // appScope outlives this screen, so the consent calls continue after navigation. They run
        // one after another on the main dispatcher.
        locator.appScope.launch(Dispatchers.Main) {
            // Each set returns a Result, and exceptionOrNull keeps only the failures. With two
            // scopes this gives zero to two failures, and only the first message is shown.
            val failures = CONSENT_SCOPES.mapNotNull { consentScope ->
                ConsentStore.set(locator.api, activeId, consentScope, true).exceptionOrNull()
            }
            if (failures.isNotEmpty()) {
                toast("授权未同步到系统，可在「隐私与授权」重试：${failures.first().message ?: "网络暂不可用"}")
            }
        }
        // Called right after the launch, so navigation does not wait for the consent results.
        onNavigate("app/home")
    }

    // 记录候选条目：校验草稿非空后把条目标为已自述可用，并清除草稿
    fun recordEvidence(item: EvidenceItem) {
        // A missing draft counts as empty text. Trimming makes whitespace-only input blank and
        // strips the stored value.
        val payload = (drafts.value[item.id] ?: "").trim()
        if (payload.isBlank()) {
            toast("请先填写「${item.label}」")
            return
        }
        // One helper serves both updates below, so the list entry and the selected copy get
        // identical values.
        fun recorded(ev: EvidenceItem) = ev.copy(
            value = payload,
            status = EvidenceStatus.Available,
            source = EvidenceSource.SelfReported,
            confidence = EvidenceConfidence.SelfReported,
            updatedAt = todayIso(),
            note = "用户在建档中补充；未核对原件",
        )
        // Only the entry with the same id is replaced. If the list is still null it stays null.
        evidenceItems.value = evidenceItems.value?.map { ev ->
            if (ev.id != item.id) ev else recorded(ev)
        }
        // The selected item is a separate copy that domains appends to B, so it must be updated
        // too or B would show the old status.
        selectedEvidence.value = selectedEvidence.value?.let { ev ->
            if (ev.id != item.id) ev else recorded(ev)
        }
        // The draft is cleared only after a successful record. A blank input returns early and
        // keeps the draft.
        drafts.value = drafts.value - item.id
        toast("已记录：${item.label}")
    }

    FsScaffold(
        topBar = {
            OnboardingHeaderSection(
                evidenceItems.value,
                onOpenHelp = { helpVisible.value = true },
            )
        },
        slot = {},
        loading = loading.value,
        error = loadError.value,
        onRetry = { retryKey.value++ },
        empty = empty,
        bottomBar = {
            OnboardingBottomBar(
                onComplete = {
                    if (JourneyStore.goalFor(activeId) == null) {
                        // The goal is checked on each tap, not cached, so a goal chosen on the
                        // goal screen counts when the user returns.
                        toast("请先选择关注目标，再完成建档")
                        onNavigate("app/goal")
                    } else finishOnboarding()
                },
                onBindDevice = {
                    // goal 为 null 时勿建档/勿进设备枢纽；引导返回目标选择
                    if (JourneyStore.goalFor(activeId) == null) {
                        toast("请先选择关注目标，再开始建档与设备绑定")
                        onNavigate("app/goal")
                    } else {
                        // This path writes onboarding the same way as finishOnboarding but starts
                        // no consent sync before opening the device hub.
                        JourneyStore.completeOnboarding(
                            activeId,
                            (evidenceItems.value ?: emptyList()) + listOfNotNull(selectedEvidence.value),
                        )
                        onNavigate("app/device-hub")
                    }
                },
            )
        },
    ) {
        // ===== ① 当前步骤条 =====
        DomainStepBar(domains)
        // 下一步：首个为空或仍有未就绪条目的类别，及其首个未就绪条目
        val nextMeta = DOMAINS.firstOrNull { meta ->
            val list = domains[meta.key] ?: emptyList()
            // For example, if every H item is Available and D has no items, nextMeta is D and
            // nextItem is null because D has no item to pick.
            list.isEmpty() || list.any { it.status != EvidenceStatus.Available }
        }
        val nextItem = nextMeta?.let { meta ->
            (domains[meta.key] ?: emptyList()).firstOrNull { it.status != EvidenceStatus.Available }
        }
        // The draft callback adds or overwrites one id in a new map, so each keystroke replaces
        // the whole state value.
        NextStepHintSection(
            nextMeta,
            nextItem,
            drafts.value,
            { id, v -> drafts.value = drafts.value + (id to v) },
            { recordEvidence(it) },
        )
        FoundationMinSetCard(onNavigate)
        NoDeviceHint()
        DomainEvidenceCards(
            domains,
            drafts.value,
            { id, v -> drafts.value = drafts.value + (id to v) },
            { recordEvidence(it) },
            ocrPhase.value,
            { ocrPhase.value = it },
            reportDate.value,
            { reportDate.value = it },
            selectedEvidence.value,
            { selectedEvidence.value = it },
            current.name,
            toast,
            expandedGroups.value,
            { key ->
                expandedGroups.value = if (expandedGroups.value.contains(key)) {
                    // Toggling builds a new set each time, so the state change triggers
                    // recomposition.
                    expandedGroups.value - key
                } else {
                    expandedGroups.value + key
                }
            },
        )
        FocusDiseasesSection(focusIds, liveDiseases, onNavigate)
        PendingChangesSection(
            changes,
            searchQuery.value,
            { searchQuery.value = it },
            activeId,
            toast,
        )
    }

    // Drawn outside the scaffold content. The header opens it, and the sheet closes itself through
    // onClose.
    FourDomainHelpSheet(visible = helpVisible.value, onClose = { helpVisible.value = false })
}
