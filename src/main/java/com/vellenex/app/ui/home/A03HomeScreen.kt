package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ReferralStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.clinical.Escalation
import com.vellenex.app.domain.theory.DiseaseRoutingGate
import com.vellenex.app.domain.theory.OverallSteadyEvaluator
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.ui.clinical.collectClinicalPending
import kotlinx.coroutines.launch

/** 空的脚手架内容。 */
internal val scaffoldSlot: @Composable (ColumnScope.() -> Unit) = {
}

/** 「整体失序」纯展示标签。 */
internal val chipOverallSlot: @Composable (() -> Unit) = {
    FsChip(text = "整体失序", tone = FsTone.Gold, selected = true)
}

/** 分区卡中的病种说明。 */
internal val sectionCardHintSlot: @Composable (ColumnScope.() -> Unit) = {
    Text(
        text = "系统不会自动猜病种。先从病种库确认本人关注方向，或继续整体稳态观察。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.58f),
    )
}

/**
 * 首页（app/home）：今日判断与整体稳态、就医提醒、我的医生、今日必做与医师随访、卡点与复盘、
 * 近 7 天执行与判断依据、慢病入口与协同进度、本地服务与医 · 养入口、下一步。
 * 判断由 [homeVerdictOf] 从当前对象的理论快照与戒指样本得出；任务来自 JourneyStore，
 * 问诊与随访来自 ClinicalSync 写入的 MedicalStore，就医提醒由快照红旗生成升级案件，转诊进度来自 ReferralStore。
 */
@Composable
fun A03HomeScreen(onNavigate: (String) -> Unit) {
    val currentId by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    val focusIds by DiseaseFocusStore.ids.collectAsState()
    val selectedFocusId by DiseaseFocusStore.selectedId.collectAsState()
    val referrals by ReferralStore.cases.collectAsState()
    val allFollowUps by MedicalStore.followUps.collectAsState()
    val allEncounters by MedicalStore.encounters.collectAsState()
    val allPrescriptions by MedicalStore.prescriptions.collectAsState()
    val context = LocalContext.current
    val toast = LocalFsToast.current
    val scope = rememberCoroutineScope()
    val currentIdState = rememberUpdatedState(currentId)
    var careUnread by remember { mutableStateOf(0) }
    // 问诊、处方与随访由登录后的临床轮询（ClinicalSync）写入 MedicalStore；照护未读按当前对象读取。
    LaunchedEffect(currentId) { careUnread = ClinicalApi.careUnread(context, currentId).getOrDefault(0) }
    val evidence = journey.evidence.filter { it.subjectId == currentId }
    val snapshot = TheorySnapshotFactory.build(currentId, journey, metrics, evidence)
    fun pointsFor(code: String): List<SampleEntity> =
        metrics[code].orEmpty().filter { it.value > 0 }.sortedBy { it.observedAtMillis }
    val sleepPoints = pointsFor("sleep_summary")
    val hrPoints = pointsFor("hr")
    // 近 3 次 vs 前 3 次；不足 6 个点时不算变化。
    fun delta(points: List<SampleEntity>): Int =
        if (points.size < 6) 0 else (avgOf(points.takeLast(3)) - avgOf(points.dropLast(3).takeLast(3))).toInt()
    val availableDomains = snapshot.domains.count { it.availableCount > 0 }
    val verdict = homeVerdictOf(snapshot, sleepPoints.size, hrPoints.size, delta(sleepPoints), delta(hrPoints), availableDomains)
    val overall = OverallSteadyEvaluator.evaluate(snapshot)
    val routing = DiseaseRoutingGate.evaluate(overall, focusIds, selectedFocusId)
    val focused = focusIds.mapNotNull { TcmCatalog.diseasesById[it] }
    val deviceBound = devices.any { it.state == BindState.BOUND }

    val taskState = homeTodayTaskState(JourneyStore.todayTasks(currentId), journey.tasks, "derived-", null)
    val activeIds = JourneyStore.activeInstances(currentId).map { it.id }.toSet()
    val week = weekAdherenceOf(journey.tasks, activeIds, System.currentTimeMillis())
    val reviewDues = JourneyStore.reviewDueFor(currentId)
    val rhinitis = homeRhinitisState(journey, currentId, todayIso())
    var expanded by remember { mutableStateOf(false) }
    var rulesExpanded by remember { mutableStateOf(false) }

    // 就医提醒：快照红旗优先，其次关键指标达到就医阈值；有提醒才生成升级案件。已提交的转诊单独读取。
    val redFlag = snapshot.redFlags.firstOrNull()
        ?: if (snapshot.steady?.gate == SteadyModel.Gate.Red) "关键指标达到就医阈值" else null
    val escalation = remember(currentId, redFlag) { Escalation.build(currentId, redFlag) }
    val referral = referrals.firstOrNull { it.subjectId == currentId && it.status != "closed" }

    val encounters = allEncounters.filter { it.patientId == currentId }
    val prescriptions = allPrescriptions.filter { it.patientId == currentId }
    val latestEncounter = encounters.maxByOrNull { it.submittedAt ?: "" }
    val doctor = homeDoctorInfo(latestEncounter, careUnread)
    val clinicalPending = collectClinicalPending(encounters, prescriptions)
    val waits = buildHomeWaits(clinicalPending, journey.subOrders.filter { it.subjectId == currentId })
    val gaps = snapshot.domains.flatMap { d -> d.missing.map { HomeGapRow(d.name, it.label, it.id, it.domain) } }
    val followUps = allFollowUps.filter { it.subjectId == currentId }
    val memberRecords = journey.orders.count { it.subjectId == currentId }
    var reportGap by remember { mutableStateOf<Triple<String, String, String>?>(null) }
    var reportValue by remember { mutableStateOf("") }

    FsScaffold(title = "今日") {
        TodayFocusHero(
            headline = verdict.headline,
            sentence = verdict.sentence,
            confidence = verdict.confidence,
            verdict = verdict.verdict,
            tone = verdict.tone,
            recordCount = evidence.size,
            onNavigate = onNavigate,
        )
        FsHeroCard {
            SteadyHero(
                snapshot = snapshot,
                verdict = overall.state.label,
                confidence = verdict.confidence,
                pathwayMetrics = pathwayMetrics(snapshot.pathwayId),
                pointsOf = { code, n -> pointsFor(code).takeLast(n) },
                subtitle = overall.reason,
                onMethodClick = { onNavigate("app/transparency") },
                showPrimary = overall.state != OverallSteadyEvaluator.State.Insufficient,
            )
            Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                HeroTrend("睡眠 · 近 7 晚", sleepPoints.takeLast(7).map { it.value.toFloat() }, Modifier.weight(1f))
                HeroTrend("静息心率 · 近 7 次", hrPoints.takeLast(7).map { it.value.toFloat() }, Modifier.weight(1f))
            }
        }
        A03HomeEscalationSection(
            escalation = escalation,
            referral = referral,
            source = redFlag,
            currentId = currentId,
            onNavigate = onNavigate,
        )
        A03HomeDoctorSection(
            title = doctor.title,
            subtitle = doctor.subtitle,
            status = doctor.status,
            tone = doctor.tone,
            cta = doctor.cta,
            doctorPendingMessages = careUnread,
            doctorHint = doctor.orgTier?.let { "机构层级：$it" },
            consultation = latestEncounter,
            onNavigate = onNavigate,
        )
        RingOsBanner(
            hasLinkedDevice = deviceBound,
            focusDiseaseNames = focused.map { it.name },
            onNavigate = onNavigate,
        )
        A03HomeTodayTasksSection(
            requiredTasks = taskState.requiredTasks,
            completedCount = taskState.requiredDone,
            hasPriority = taskState.lowAdherence,
            pendingRequired = taskState.pendingRequired,
            isExpanded = expanded,
            onShowAllTodayTasksChange = { expanded = it },
            block = null,
            onNavigate = onNavigate,
            onToggleTask = { t -> JourneyStore.checkIn(t.id, done = t.status != TaskStatus.Done) },
        )
        if (taskState.requiredTasks.isNotEmpty() && taskState.requiredDone == taskState.requiredTasks.size) {
            CompletionCelebration()
        }
        A03HomeFollowUpsSection(
            followUps = followUps,
            onToggle = { fu -> scope.launch { a03HomeFollowUpToggle(context, fu, currentIdState, toast) } },
        )
        A03HomeRhinitisSection(
            rhinitisEnabled = rhinitis.instanceId != null,
            rhinitisCount = rhinitis.done,
            rhinitisApplicable = rhinitis.total,
            onNavigate = onNavigate,
        )
        A03HomeBlockersSection(
            waits = waits,
            gaps = gaps,
            onSelfReport = { domainName, label, evidenceId -> reportGap = Triple(domainName, label, evidenceId) },
            onNavigate = onNavigate,
        )
        A03HomeReviewDueSection(reviewDues, onNavigate)
        A03HomeWeekAdherenceSection(week)
        A03HomeVerdictBasisSection(
            verdict = verdict.verdict,
            verdictTone = verdict.tone,
            confidence = verdict.confidence,
            snapshotVersion = snapshot.version,
            sleepPoints = sleepPoints,
            hrPoints = hrPoints,
            sleepDeltaMinutes = delta(sleepPoints),
            recentHrAvg = avgOf(hrPoints.takeLast(3)),
            prevHrAvg = avgOf(hrPoints.dropLast(3).takeLast(3)),
            pointsFor = ::pointsFor,
            expanded = rulesExpanded,
            onToggleRules = { rulesExpanded = !rulesExpanded },
            onNavigate = onNavigate,
        )
        A03HomeAxisSection(snapshot.layers, onNavigate)
        A03HomeChronicEntrySection(
            chronicConditionCount = focusIds.size,
            isRedFlag = escalation != null,
            onNavigate = onNavigate,
        )
        AgentCockpitSection(
            live = metrics,
            deviceSub = homeDeviceLabel(devices, metrics),
            deviceConnected = deviceBound,
            dmsDays = snapshot.stability.dataDays,
            dmsActive = availableDomains,
            dmsTotal = metrics.count { (_, samples) -> samples.any { it.value > 0 } },
            verdict = verdict.verdict,
            confidence = verdict.confidence,
            tasksDone = taskState.requiredDone,
            tasksTotal = taskState.requiredTasks.size,
            referralRequired = escalation != null,
            openTasks = reviewDues.size,
            routingState = routing.state.label,
            chronicConfirmed = routing.candidates.size,
            chronicPrimary = routing.selectedId?.let { TcmCatalog.diseasesById[it]?.name },
            caredOn = clinicalPending.size,
            myServices = encounters.size,
            memberRecords = memberRecords,
            onNavigate = onNavigate,
        )
        A03OpenCitySection(onNavigate)
        HomeServiceEntrySection(
            applyCount = encounters.size,
            recordCount = memberRecords,
            onNavigate = onNavigate,
        )
        HomeFiveMethodSection(onNavigate)
        AiTalkBar(onNavigate)
        HomeNextSteps(
            missingCount = snapshot.missingDomains.size,
            stageLabel = snapshot.steadyStage ?: "当前阶段",
            onNavigate = onNavigate,
        )
        A03HomeFooterNote()
        A03HomeReportSheet(
            reportGap = reportGap,
            reportValue = reportValue,
            currentId = currentId,
            onReportValueChange = { reportValue = it },
            onClose = { reportGap = null },
            onToast = toast,
            onNavigate = onNavigate,
        )
    }
}
