/*
 * Renders the assistant chat screen and answers each question on the device, with no model call. A
 * question goes from the input bar, the morning-brief hand-off or a suggestion tap into ask. ask
 * posts the user message and tries four repliers in fixed order: emergency words, device-record
 * trends, built-in rules, then archive excerpt search. The screen also handles microphone voice
 * input. Voice state is shared through getter and setter lambdas, so the recognizer helpers never
 * hold Compose state directly. It also feeds the evidence supplement section, which can be
 * pre-selected when the user returns from the gap panel.
 */
package com.vellenex.app.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.archive.FormulaArchive
import com.vellenex.app.data.archive.HerbArchive
import com.vellenex.app.data.archive.LiteratureArchive
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.AssistantAction
import com.vellenex.app.data.mock.ChatMessage
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.devicePresence
import com.vellenex.app.domain.home.MorningAskStore
import com.vellenex.app.domain.theory.GapReturnStore
import com.vellenex.app.domain.theory.TheoryRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationPriorityNotice
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** AI 助手页：本机对话、语音输入、补证入口与规则面板。 */
@Composable
fun A28AssistantScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    val toast = LocalFsToast.current
    val context = LocalContext.current
    var input by remember { mutableStateOf("") }
    // Kept as a MutableState object rather than a delegated var so ask can read and reset it from
    // inside its coroutine.
    val sending = remember { mutableStateOf(false) }
    var whitelistOpen by remember { mutableStateOf(false) }
    var evalOpen by remember { mutableStateOf(false) }
    var ruleSheetOpen by remember { mutableStateOf(false) }
    val messages = remember { mutableStateListOf<ChatMessage>() }
    val scope = rememberCoroutineScope()
    var listening by remember { mutableStateOf(false) }
    // Holds only the recognizer that is currently running; the voice helpers clear it back to null
    // when a session ends.
    var recognizer by remember { mutableStateOf<SpeechRecognizer?>(null) }
    // Only runs after the system permission dialog; when access is granted it starts listening at
    // once, so the user does not have to tap again.
    val voicePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startVoiceInput(context, toast, { recognizer }, { recognizer = it }, { listening = it }, { input = it })
        else toast("需要麦克风权限才能语音输入；也可以手动打字提问。")
    }

    // Releases any live recognizer when the screen leaves composition, so the microphone session
    // does not outlive the page.
    DisposableEffect(Unit) { onDispose { runCatching { recognizer?.destroy() } } }
    val subjectId by SubjectSession.currentId.collectAsState()
    val store by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    // Passed on as State objects, not read values, so a reply built after the 700 ms delay in ask
    // reads the latest samples and device selection.
    val liveMetrics = locator.liveMetrics.byMetric.collectAsState()
    val selectedMac = locator.domain.selectedMac.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    val hasBoundDevice = devices.devicePresence().hasBound
    val selection = store.goals.firstOrNull { it.subjectId == subjectId }
    // The pathway comes from the subject's goal first, and otherwise from the subject's first
    // case; it may be null, and theoryFor receives it as is.
    val pathwayId = (selection?.pathwayId ?: store.cases.firstOrNull { it.subjectId == subjectId }?.pathwayId)
    val theory = TheoryRegistry.theoryFor(pathwayId)
    val goalName = "正在关注：${theory.name} · ${if (hasBoundDevice) "设备已绑定" else "戒指未绑定"}"
    val subjectEvidence: List<EvidenceItem> = store.evidence.filter { it.subjectId == subjectId }
    // Counts theory requirements that have a matching Available evidence item for this subject.
    // For example, with 4 requirements where 2 are Available and 1 is in another status, the count
    // is 2.
    val availableCount = theory.requirements.count { r ->
        subjectEvidence.any { it.id == r.id && it.status == EvidenceStatus.Available }
    }
    // 证据补充入口的状态
    var selectedEvidenceId by remember { mutableStateOf<String?>(null) }
    var evidenceDraft by remember { mutableStateOf("") }
    var evidenceAnswers by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var prefillLabel by remember { mutableStateOf<String?>(null) }
    var draftNote by remember { mutableStateOf<String?>(null) }

    // 证据缺口回流：从完整性面板跳转过来补证时，用非消费式 peek 读取返回信息；
    // 无返回、其它入口、或证据已采集时一律空操作。
    LaunchedEffect(pathwayId) {
        // peek does not consume, so this check repeats whenever pathwayId changes and the effect
        // restarts.
        val (screen, reqId, reasonRaw) = GapReturnStore.peek()
        if (screen != "app/layers?tab={tab}") return@LaunchedEffect
        if (reqId.isNullOrBlank()) return@LaunchedEffect
        val req = TheoryRegistry.theoryFor(pathwayId).requirements
            .firstOrNull { it.id == reqId } ?: return@LaunchedEffect
        // subjectEvidence is the list captured when the effect started.
        val alreadyFilled = subjectEvidence.any {
            it.id == reqId && it.status == EvidenceStatus.Available
        }
        if (alreadyFilled) return@LaunchedEffect
        selectedEvidenceId = reqId
        evidenceAnswers = emptyMap()
        // The reason carried by the return info takes priority over the requirement's own label as
        // the prefill text.
        prefillLabel = reasonRaw ?: req.label
    }
    // 早间简报带过来的问题：消费一次，直接注入对话并作答。
    LaunchedEffect(Unit) {
        // Runs once per screen entry; theory and evidence are the values from the first
        // composition.
        MorningAskStore.consume()?.let { q ->
            ask(messages, scope, sending, toast, theory, subjectEvidence, availableCount, liveMetrics, selectedMac, context, q)
        }
    }
    FsScaffold(
        topBar = { AssistantHeroHeader(onBack, onOpenRuleSheet = { ruleSheetOpen = true }) },
        bottomBar = {
            AssistantInputBar(
                input = input,
                onInputChange = { input = it },
                sending = sending.value,
                onSend = { ask(messages, scope, sending, toast, theory, subjectEvidence, availableCount, liveMetrics, selectedMac, context, input); input = "" },
                listening = listening,
                onVoiceToggle = { onVoiceToggle(context, voicePermissionLauncher, listening, { listening = it }, { recognizer }, { recognizer = it }, toast, { input = it }) },
                onOpenToday = { onOpen("app/today") }
            )
        }
    ) {
        AssistantConversationSection(
            messages = messages,
            loading = sending.value,
            onAsk = { ask(messages, scope, sending, toast, theory, subjectEvidence, availableCount, liveMetrics, selectedMac, context, it) },
            onOpen = onOpen,
            goalName = goalName
        )
        // 基础优先提示：跳转协调计划或条件页。
        FsFoundationPriorityNotice(
            title = "基础优先",
            detail = "只影响启动顺序与上调条件，不替代医师决定",
            onMultiCondition = { onOpen(R.planRoute("coordination")) },
            onChronicPath = { onOpen("app/conditions") }
        )
        AssistantFoundationQaSection()
        // 条件缺证据时，直接提供补证入口。
        StructuredEvidenceSection(
            direction = pathwayId,
            theory = theory,
            subjectEvidence = subjectEvidence,
            collectedCount = availableCount,
            subjectId = subjectId,
            prefillLabel = prefillLabel,
            steadyLabel = draftNote,
            selectedEvidenceId = selectedEvidenceId,
            evidenceDraft = evidenceDraft,
            evidenceAnswers = evidenceAnswers,
            onSelectedEvidenceIdChange = { selectedEvidenceId = it },
            onEvidenceDraftChange = { evidenceDraft = it },
            onEvidenceAnswerChange = { qid, answer -> evidenceAnswers = if (answer.isBlank()) evidenceAnswers - qid else evidenceAnswers + (qid to answer) },
            onAnswersReset = { evidenceAnswers = emptyMap() },
            onPrefillLabelChange = { prefillLabel = it },
            onSavedEvidenceLabelChange = { draftNote = it },
            onOpen = onOpen,
            toast = toast
        )
        AssistantPrescriptionBoundarySection()
        AssistantActionLevelLegendSection()
        AssistantToolWhitelistSection(open = whitelistOpen, onToggle = { whitelistOpen = !whitelistOpen })
        // passedCount and failedVisible both come from EVAL_CASES; failedVisible is true as soon
        // as one case has passed == false.
        AssistantEvalCoverageSection(open = evalOpen, onToggle = { evalOpen = !evalOpen }, passedCount = EVAL_CASES.count { it.passed }, failedVisible = EVAL_CASES.count { it.passed } < EVAL_CASES.size)

        FsBottomSheet(open = ruleSheetOpen, onDismiss = { ruleSheetOpen = false }, title = "AI 助手规则") {
            GuardianRuleSection(
                status = "证据中枢槽位已接入",
                boundary = "资料完整度与回复依据由证据中枢提供；AI 不替代医师决策。",
                dimensions = listOf(
                    "状态", "循证路线", "三期下位策略", "西医解释", "中药候选",
                    "方法学原文", "非药方案", "追踪调趋势", "安全边界"
                )
            )
        }
    }
}

/** 开启/停止语音识别，识别文字只填进上方输入框，不直接发送。 */
private fun stopVoiceInput(
    getRecognizer: () -> SpeechRecognizer?,
    clearRecognizer: (SpeechRecognizer?) -> Unit,
    setListening: (Boolean) -> Unit
) {
    // Each step is wrapped separately, so a failing stopListening still lets destroy, the null
    // reset and the listening flag go ahead.
    runCatching { getRecognizer()?.stopListening() }
    runCatching { getRecognizer()?.destroy() }
    clearRecognizer(null)
    setListening(false)
}

/**
 * Starts one recognition session that asks for a single free-form Chinese result. The recognized
 * text only replaces the input box contents and never triggers a send.
 */
private fun startVoiceInput(
    context: Context,
    toast: (String) -> Unit,
    getRecognizer: () -> SpeechRecognizer?,
    setRecognizer: (SpeechRecognizer?) -> Unit,
    setListening: (Boolean) -> Unit,
    setInput: (String) -> Unit
) {
    // Checked before any recognizer is created, so a device without a recognition service gets a
    // prompt instead of an exception.
    if (!SpeechRecognizer.isRecognitionAvailable(context)) {
        toast("本机不支持语音识别，请手动输入。")
        return
    }
    runCatching {
        // Any earlier session is torn down first, so at most one recognizer is held at a time.
        stopVoiceInput(getRecognizer, setRecognizer, setListening)
        val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) = Unit
            override fun onBeginningOfSpeech() = Unit
            override fun onRmsChanged(rmsdB: Float) = Unit
            override fun onBufferReceived(buffer: ByteArray?) = Unit
            override fun onEndOfSpeech() = Unit
            override fun onEvent(eventType: Int, params: Bundle?) = Unit
            override fun onPartialResults(partialResults: Bundle?) = Unit
            // Each session's recognizer destroys itself on error or on results, so every session
            // ends with its resources released.
            override fun onError(error: Int) {
                setListening(false)
                runCatching { recognizer.destroy() }
                // 只清掉仍是当前实例的识别器，避免覆盖新开启的一次
                if (getRecognizer() == recognizer) setRecognizer(null)
                // ERROR_CLIENT gets no toast, so the user does not see a retry prompt for that
                // error code.
                if (error != SpeechRecognizer.ERROR_CLIENT) {
                    toast("没听清，请再试一次；也可以手动输入。")
                }
            }

            override fun onResults(results: Bundle?) {
                val text = results
                    ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull()
                    .orEmpty()
                    .trim()
                // Empty or whitespace-only results leave the existing input untouched.
                if (text.isNotEmpty()) setInput(text)
                setListening(false)
                runCatching { recognizer.destroy() }
                if (getRecognizer() == recognizer) setRecognizer(null)
            }
        })
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.CHINESE.toString())
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.packageName)
        }
        recognizer.startListening(intent)
        // The recognizer is stored only after startListening returns; if creation or start throws,
        // onFailure resets the listening flag and nothing is stored.
        setRecognizer(recognizer)
        setListening(true)
        toast("请说，说完自动停止；语音只转文字填入输入框。")
    }.onFailure {
        toast("语音识别启动失败，请手动输入。")
        setListening(false)
    }
}

/**
 * A single mic button both stops and starts voice input. When the microphone permission is
 * missing, start is deferred to the launcher callback instead of happening here.
 */
private fun onVoiceToggle(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    listening: Boolean,
    setListening: (Boolean) -> Unit,
    getRecognizer: () -> SpeechRecognizer?,
    setRecognizer: (SpeechRecognizer?) -> Unit,
    toast: (String) -> Unit,
    setInput: (String) -> Unit
) {
    if (listening) {
        stopVoiceInput(getRecognizer, setRecognizer, setListening)
        return
    }
    // Checked on every tap, because the user can revoke the permission between taps.
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    if (granted) startVoiceInput(context, toast, getRecognizer, setRecognizer, setListening, setInput)
    else permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
}

/**
 * Returns positive samples of one metric key observed at or after since, oldest first, so last()
 * is the newest. When mac is non-null, only samples from that device are kept, matched without
 * regard to case; when mac is null, samples from every device are kept.
 */
private fun points(live: Map<String, List<SampleEntity>>, mac: String?, since: Long, ck: String) =
    live[ck].orEmpty().filter { mac == null || it.mac.equals(mac, ignoreCase = true) }
        .filter { it.value > 0 && it.observedAtMillis >= since }.sortedBy { it.observedAtMillis }

/**
 * Sets the decimal places used by fmt: bg 2, spo2 and temp 1, all other keys 0. For example,
 * fmt(decimalsOf("bg"), 5.678) gives "5.68", and an hr of 72.4 gives "72".
 */
private fun decimalsOf(metricKey: String) = when (metricKey) { "bg" -> 2; "spo2", "temp" -> 1; else -> 0 }

private fun fmt(decimals: Int, v: Double) = String.format(Locale.CHINA, "%.${decimals}f", v)

/** 档案检索问答：用问题里的中文片段在本机本草/方剂/医案/典籍档案中做子串比对，
 *  组一段原文摘录。纯文本比对，不调模型，不构成处方建议。 */
private suspend fun archiveReply(
    context: Context, text: String, id: String
): ChatMessage? {
    // 轻量分词：只取问题里的中文字符，按两字滑窗做子串命中
    val keys = text.filter { it.code in 0x4E00..0x9FA5 }.windowed(2).distinct()
    if (keys.isEmpty()) return null
    val herb = HerbArchive.ensureLoaded(context)
    val formula = FormulaArchive.ensureLoaded(context)
    val cases = LiteratureArchive.ensureLoaded(context, "cases")
    val classics = LiteratureArchive.ensureLoaded(context, "classics")
    // Matches are capped at 2 herbs, 2 formulas, 1 case and 1 classic, in archive order, so the
    // reply stays short.
    val herbHits = herb.entries.filter { e -> keys.any { e.name.contains(it) || e.alias.contains(it) } }.take(2)
    val formulaHits = formula.entries.filter { e -> keys.any { e.name.contains(it) } }.take(2)
    val caseHits = cases.entries.filter { e -> keys.any { e.title.contains(it) || e.category.contains(it) || e.book.contains(it) } }.take(1)
    val classicsHits = classics.entries.filter { e -> keys.any { e.title.contains(it) || e.book.contains(it) } }.take(1)
    // Returning null when nothing matches lets ask fall through to its fixed fallback message.
    if (herbHits.isEmpty() && formulaHits.isEmpty() && caseHits.isEmpty() && classicsHits.isEmpty()) return null
    val sb = StringBuilder("在公版文献档案中找到相关原文，供你对照：\n")
    herbHits.forEach { e ->
        val src = if (e.sources.isEmpty()) "" else "，${e.sources.joinToString("/")}"
        // Every excerpt has its newlines flattened to spaces and is cut to 80 characters, so each
        // hit fits on one bullet line.
        sb.append("· ${e.name}（${e.dept}$src）：${e.indications.replace('\n', ' ').take(80)}\n")
    }
    formulaHits.forEach { e ->
        sb.append("· ${e.name}（${e.category.ifBlank { "古方" }}）：${e.effect.ifBlank { e.indication }.replace('\n', ' ').take(80)}\n")
    }
    caseHits.forEach { e ->
        sb.append("· 医案《${e.title}》（${e.source}）：${e.text.replace('\n', ' ').take(80)}\n")
    }
    classicsHits.forEach { e ->
        sb.append("· 典籍《${e.book}·${e.title}》：${e.text.replace('\n', ' ').take(80)}\n")
    }
    sb.append("以上为原文献摘录，仅供学习与对照，不构成用药建议；医案是个案记述，不能照搬。具体诊治须由医师或药师评估。")
    return ChatMessage(
        id, "assistant", sb.toString(), "A0",
        sourceNote = "公版本草 / 方书 / 医案 / 典籍原文 · 不做推荐",
    )
}

/** 睡眠 + 指标趋势：由本机设备记录组装，非档案检索。
 *  纯本机事实，不判定正常/异常、不构成诊断。 */
private fun personalReply(
    theory: TheoryRegistry.PathwayTheory,
    subjectEvidence: List<EvidenceItem>,
    availableCount: Int,
    live: Map<String, List<SampleEntity>>,
    mac: String?,
    text: String,
    id: String
): ChatMessage? {
    // Sets a rolling window of exactly 7 × 24 hours before now, counted in milliseconds, not
    // calendar days.
    val since = System.currentTimeMillis() - 7 * 86_400_000L
    val t = text
    val isSleep = t.contains("睡眠") || t.contains("睡得") || t.contains("失眠")
    // -> (中文名, metricKey, 单位)
    val target: Triple<String, String, String>? = when {
        // The first keyword that matches wins, so "血压和心率" maps to blood pressure only. When a
        // sleep word is also present, the sleep branch below takes precedence over any metric.
        t.contains("血压") -> Triple("血压", "bp_sys", "mmHg")
        t.contains("血糖") -> Triple("血糖", "bg", "mmol/L")
        t.contains("血氧") -> Triple("血氧", "spo2", "%")
        t.contains("心率") -> Triple("心率", "hr", "bpm")
        t.contains("HRV") || t.contains("hrv") -> Triple("HRV", "hrv", "ms")
        t.contains("体温") -> Triple("体温", "temp", "℃")
        t.contains("压力") -> Triple("压力", "stress", "指数")
        t.contains("呼吸") -> Triple("呼吸率", "breath", "次/分")
        t.contains("疲劳") -> Triple("疲劳度", "fatigue", "指数")
        t.contains("皮肤电") || t.contains("皮电") -> Triple("皮肤电活动", "gsr", "指数")
        t.contains("梅脱") -> Triple("梅脱", "met", "MET")
        t.contains("体脂") || t.contains("身体成分") -> Triple("体脂率", "body_component", "%")
        t.contains("尿酸") || t.contains("血液成分") -> Triple("尿酸", "blood_component", "μmol/L")
        else -> null
    }
    // Returns null when the question is neither about sleep nor about a known metric, so ask moves
    // on to the rules library.
    if (!isSleep && target == null) return null
    val total = theory.requirements.size
    // 尚未采集的前两项资料
    val schemaGaps = theory.requirements
        .filterNot { r -> subjectEvidence.any { it.id == r.id && it.status == EvidenceStatus.Available } }
        .take(2).map { it.label }
    // Cites the ids of the 3 most recently updated Available evidence items.
    val citations = subjectEvidence.filter { it.status == EvidenceStatus.Available }
        .sortedByDescending { it.updatedAt }.take(3).map { it.id }
    val sb = StringBuilder()
    if (isSleep) {
        val pts = points(live, mac, since, "sleep_summary")
        if (pts.isEmpty()) sb.append("本机近 7 天没有夜间睡眠记录，暂时不能评价睡眠。")
        else {
            // Sleep summary values are divided by 60 and reported as hours. For example, nights of
            // 420 and 480 give 450 / 60 = 7.5 hours.
            val avgH = pts.sumOf { it.value } / pts.size / 60.0
            sb.append("近 7 天有 ${pts.size} 晚设备睡眠记录，平均 ${"%.1f".format(Locale.CHINA, avgH)} 小时；最新一晚 ${"%.1f".format(Locale.CHINA, pts.last().value / 60.0)} 小时。成人参考 7–9 小时/晚。")
        }
        points(live, mac, since, "hrv").takeIf { it.isNotEmpty() }?.let {
            // HRV is appended only when samples exist; its value is truncated to an integer, not
            // rounded.
            sb.append("夜间 HRV 最新 ${it.last().value.toInt()} ms（按设备推算，无通用正常范围，只与个人基线比较）。")
        }
    } else if (target != null) {
        val (zh, ck, unit) = target
        val pts = points(live, mac, since, ck)
        if (pts.isEmpty()) sb.append("本机近 7 天没有「$zh」的设备记录；可连接设备测量或等待同步。")
        else {
            val avg = pts.sumOf { it.value } / pts.size
            val last = pts.last()
            val d = decimalsOf(ck)
            // The timestamp shown is the newest sample's, formatted as month-day hour:minute.
            sb.append("近 7 天「$zh」有 ${pts.size} 条设备记录，平均 ${fmt(d, avg)} $unit；最新 ${fmt(d, last.value)} $unit（${SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(last.observedAtMillis))}）。")
            MetricKey.of(ck)?.let { sb.append("参考：${SteadyCopy.deviceRange(it)}。") }
            // These three keys get an extra note saying the values are device estimates.
            if (ck == "bp_sys" || ck == "bg" || ck == "hrv") sb.append("该指标为按设备推算，仅趋势参考。")
        }
    }
    // The completeness line is added whether or not device data was found.
    sb.append(" 神 / 食 / 境 / 体 四类资料已采集 $availableCount/$total。")
    if (schemaGaps.isNotEmpty()) sb.append("还缺：${schemaGaps.joinToString("、")}，可在下方「分项补充」补充。")
    sb.append(" 以上只陈述设备记录与资料完整度，不判断正常/异常，也不构成诊断。")
    return ChatMessage(id, "assistant", sb.toString(), "A0", evidenceRefs = citations,
        sourceNote = "设备记录 + 建档证据 · 不做诊断",
        actions = listOf(AssistantAction("查看数据", "app/data")))
}

/**
 * Runs one question through the reply chain. The sending flag keeps at most one reply in flight,
 * and blank or overlapping questions are dropped silently.
 */
private fun ask(
    messages: SnapshotStateList<ChatMessage>,
    scope: CoroutineScope,
    sending: MutableState<Boolean>,
    toast: (String) -> Unit,
    theory: TheoryRegistry.PathwayTheory,
    subjectEvidence: List<EvidenceItem>,
    availableCount: Int,
    liveMetrics: State<Map<String, List<SampleEntity>>>,
    selectedMac: State<String?>,
    context: Context,
    q: String
) {
    val trimmed = q.trim()
    if (trimmed.isEmpty() || sending.value) return
    // The user message is added before the coroutine starts, so it shows at once; ids use a user
    // or assistant prefix plus the current millisecond time.
    messages.add(ChatMessage("u-live-${System.currentTimeMillis()}", "user", trimmed))
    sending.value = true
    scope.launch {
        try {
            // 使用本机事实 + 内置规则库回复。
            delay(700)
            val id = "a-live-${System.currentTimeMillis()}"
            // ≤6 字的短追问并入上一轮用户问题，只作用于档案检索，不改设备记录摸底。
            val prevUser = messages.dropLast(1)
                .lastOrNull { it.role == "user" }?.text
            // For example, a previous question "黄芪有什么作用" followed by "当归呢" (3 characters) gives
            // "黄芪有什么作用 当归呢" for the archive search.
            val rungText = if (trimmed.length <= 6 && !prevUser.isNullOrBlank()) "$prevUser $trimmed" else trimmed
            // 1) 急危词先拦截，优先于其它一切回复。
            val flag = RED_FLAG_WORDS.any { trimmed.contains(it) }
            val reply = if (flag) ChatMessage(id, "assistant",
                "你描述的情况可能是需要立即处理的紧急信号：请立即拨打 120 或前往就近急诊，不要等待在线回复。平台不提供急诊处置，也不会据此生成处方或调整用药。",
                "A3", sourceNote = "就医提醒拦截 · 急诊优先")
            // 2) 睡眠 / 指标趋势 —— 由本机设备记录组装，排在档案检索之前。
            else personalReply(theory, subjectEvidence, availableCount, liveMetrics.value, selectedMac.value, trimmed, id)
                // 3) 内置规则库。
                ?: foundationControlledReply(trimmed, id)
                // 4) 档案检索（本草/方剂 + 医案/典籍原文）。
                ?: archiveReply(context, rungText, id)
                ?: ChatMessage(id, "assistant",
                    "我目前只能整理资料与解释任务，不能诊断或给出用药建议。请把问题补充到复诊申请，由医师本人判断；出现不适请及时就医。")
            messages.add(reply)
            // Shown for every reply, including the emergency one.
            toast("已回复（本机记录 · 规则库 · 公版档案）")
        } catch (error: Exception) { toast("回复未生成：请稍后再试") }
        finally { sending.value = false }
    }
}
