/*
 * Renders the family screen, listing the operator first and then every profile whose relation
 * isn't Self, with invite, sheet and switch state held locally. It collects grants, journey data,
 * live metrics, disease focus, lessons and alerts from shared stores. Once per operator id, a
 * launched effect attaches stores, refreshes alerts and grants, registers a push token and loads
 * remote dispatches. Each recomposition builds a family board from members with the health grant
 * and an autonomy level from the current subject's data, then passes values and callbacks to the
 * sections. The revoke and switch sheets sit outside the scaffold and open when permMember or
 * switchMember is set.
 */
package com.vellenex.app.ui.family

import android.provider.Settings
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.vellenex.app.LocalLocator
import com.vellenex.app.api.FamilyInviteResult
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.family.FamilyAlertStore
import com.vellenex.app.data.family.FamilyAutonomyStore
import com.vellenex.app.data.family.FamilyGrantStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.family.FamilyAutonomy
import com.vellenex.app.domain.family.FamilyBoard
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import kotlinx.coroutines.launch

/**
 * Each key is a grant key looked up in grantState; permsOf gives every member row an entry for all
 * five keys.
 */
val PERMISSION_DEFS = listOf(
    PermDef(
        key = "health", label = "查看健康资料",
        purpose = "健康共享：家人可查看授权范围内的趋势与报告",
    ),
    PermDef(
        key = "alert", label = "接收提醒",
        purpose = "服务协助：就医提醒/急症/方案调整进入投递箱，按已开启范围提醒家人",
    ),
    PermDef(
        key = "task", label = "代办任务",
        purpose = "服务协助：切换主体后可代确认非医疗类生活任务；医疗签署仍由医师完成",
    ),
    PermDef(
        key = "pay", label = "代购付款",
        purpose = "购买授权：家人可代下单并支付普通商品/服务",
    ),
    PermDef(
        key = "address", label = "收货地址",
        purpose = "收货授权：家人可使用已保存收货地址协助收货",
    ),
)

/**
 * Lessons are matched by id against FamilyAutonomyStore.completed; finishing all three is an
 * autonomy input, and the finished count is shown as progress.
 */
val FAMILY_LESSONS = listOf(
    FamilyLesson("see_verdict", "会看判定", "能说出今天稳不稳、依据是什么、还缺什么。"),
    FamilyLesson("record", "会记录", "能记一条自报，并区分自报、设备与专业录入。"),
    FamilyLesson("referral", "会转诊", "认识就医提醒，知道何时找医生、何时直接急诊。"),
)

@Composable
fun FamilyScreen(
    onBackToMe: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Falls back to the first profile when "sub-001" has no profile; an empty profiles list makes
    // this throw.
    val operator = SubjectSession.profileOf("sub-001") ?: SubjectSession.profiles[0]
    // Remembered without keys, so the list is built on first composition and later profile changes
    // don't rebuild it.
    val members = remember {
        buildList {
            add(
                MemberView(
                    id = operator.id,
                    name = operator.name,
                    age = operator.age,
                    gender = operator.gender,
                    relationLabel = "本人",
                    isSelf = true,
                    avatarHue = operator.avatarHue,
                ),
            )
            // Self profiles are skipped so the operator appears exactly once, as the first row
            // with isSelf true.
            SubjectSession.profiles
                .filter { it.relation != SubjectRelation.Self }
                .forEach { profile ->
                    add(
                        MemberView(
                            id = profile.id,
                            name = profile.name,
                            age = profile.age,
                            gender = profile.gender,
                            relationLabel = profile.relationLabel,
                            isSelf = false,
                            avatarHue = profile.avatarHue,
                        ),
                    )
                }
        }
    }

    var inviteKinship by remember { mutableStateOf("父亲") }
    var inviteName by remember { mutableStateOf("") }
    // Permission keys picked for the next invite; the toggle callback below adds or removes one
    // key at a time.
    var gates by remember { mutableStateOf(emptySet<String>()) }
    var inviteDone by remember { mutableStateOf<FamilyInviteResult?>(null) }
    var inviteLoading by remember { mutableStateOf(false) }
    var inviteWarning by remember { mutableStateOf<String?>(null) }
    var showInvite by remember { mutableStateOf(false) }
    var permMember by remember { mutableStateOf<MemberView?>(null) }
    var switchMember by remember { mutableStateOf<MemberView?>(null) }
    // Defaults to the health page and is reset to it after each confirmed switch.
    var switchPage by remember { mutableStateOf("app/health") }

    val grantState by FamilyGrantStore.state.collectAsState()
    val serverReachable by FamilyGrantStore.reachable.collectAsState()
    val currentId by SubjectSession.currentId.collectAsState()
    val journeyState by JourneyStore.state.collectAsState()
    val liveMetrics by locator.liveMetrics.byMetric.collectAsState()
    val diseaseFocus by DiseaseFocusStore.ids.collectAsState()
    val completedLessons by FamilyAutonomyStore.completed.collectAsState()
    val alertState by FamilyAlertStore.state.collectAsState()
    var dispatches by remember { mutableStateOf<List<ClinicalApi.RemoteDispatch>>(emptyList()) }
    var dispatchUnavailable by remember { mutableStateOf(false) }
    var classSheet by remember { mutableStateOf(false) }

    // Keyed on operator.id, so this reruns only when the operator changes; both stores are
    // attached before either refresh is called.
    LaunchedEffect(operator.id) {
        FamilyAlertStore.attach(context)
        FamilyAutonomyStore.attach(context)
        FamilyAlertStore.refresh(locator.api, operator.id, scope)
        FamilyGrantStore.refresh(locator.api, operator.id, scope)
        // Registration is skipped when the device id is null or blank; otherwise the token is that
        // id prefixed with "android-".
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }
            ?.let { ClinicalApi.registerPushToken(context, operator.id, "android-$it") }
        ClinicalApi.pushDispatches(context, operator.id)
            .onSuccess {
                dispatches = it
                dispatchUnavailable = false
                if (it.isNotEmpty()) FsAnalytics.track("family_alert_view", mapOf("count" to it.size))
            }
            .onFailure { dispatchUnavailable = it is ClinicalApi.FeatureUnavailableException }
    }

    // The operator's own row always holds every permission.
    fun permsOf(member: MemberView): Map<String, Boolean> =
        if (member.isSelf) {
            PERMISSION_DEFS.associate { it.key to true }
        } else {
            // A member or key absent from grantState counts as not granted.
            PERMISSION_DEFS.associate { it.key to (grantState[member.id]?.get(it.key) ?: false) }
        }

    fun togglePerm(memberId: String, key: String, label: String) {
        // The new value is the negation of the grant at click time, so an absent key yields true
        // and the "opened" toast. This code never changes local state; a failed call leaves the
        // grant as it was.
        val next = !(grantState[memberId]?.get(key) ?: false)
        scope.launch {
            FamilyGrantStore.setGrantRemote(locator.api, operator.id, memberId, key, next)
                .onSuccess { toast("${label}已${if (next) "开启" else "关闭"}") }
                .onFailure { toast("未同步到系统，授权未变更：${it.message ?: "请稍后重试"}") }
        }
    }

    // Runs when the revoke sheet confirms and removes every grant the member holds through one
    // remote call.
    fun revokeAll(memberId: String) {
        scope.launch {
            FamilyGrantStore.revokeAllRemote(locator.api, operator.id, memberId)
                .onSuccess { toast("已撤回全部授权") }
                .onFailure { toast("未同步到系统，授权未变更：${it.message ?: "请稍后重试"}") }
        }
    }

    FsScaffold(
        header = { FamilyScreenHeader(members.size, onBackToMe) },
        footer = {},
    ) {
        // The operator is always on the board; other members are listed only when their health
        // grant is exactly true.
        val boardMembers = members
            .filter { it.isSelf || grantState[it.id]?.get("health") == true }
            .map { member ->
                val instanceIds = journeyState.instances
                    .filter { it.subjectId == member.id && it.status == "active" }
                    .map { it.id }
                    .toSet()
                // Keeps today's required tasks and drops those whose evidence note starts with the
                // family co-execution prefix; a null note is kept because the check is != true.
                val todayTasks = journeyState.tasks.filter {
                    it.packageInstanceId in instanceIds && it.scheduledDate == todayIso() &&
                        it.required && it.evidenceNote?.startsWith("家庭共同执行") != true
                }
                FamilyBoard.Member(
                    todayTasks.size.let { member.name },
                    todayTasks.size,
                    todayTasks.count { it.status == TaskStatus.Done },
                    todayTasks.firstOrNull { it.status == TaskStatus.Done }?.title,
                )
            }
        val summary = FamilyBoard.summarize(boardMembers)

        // Scoped to currentId, the subject chosen in the session, which can differ from the
        // operator.
        val evidence = journeyState.evidence.filter { it.subjectId == currentId }
        val snapshot = TheorySnapshotFactory.build(currentId, journeyState, liveMetrics, evidence)
        // Red flags are checked first, so a Stable state with any red flag still reads as needing
        // attention; a null steady result falls through to the evidence-pending label.
        val steadyText = when {
            snapshot.redFlags.isNotEmpty() -> "需关注"
            snapshot.steady?.state == SteadyModel.State.NeedsAttention -> "需关注"
            snapshot.steady?.state == SteadyModel.State.Insufficient -> "待补证"
            snapshot.steady?.state == SteadyModel.State.Fluctuating -> "波动"
            snapshot.steady?.state == SteadyModel.State.Stable -> "稳定"
            else -> "待补证"
        }
        // Unlike the board, this filters tasks by subjectId directly rather than through active
        // instances.
        val todayRequired = journeyState.tasks.filter {
            it.subjectId == currentId && it.scheduledDate == todayIso() && it.required
        }
        // No required tasks gives 0.0 instead of dividing by zero; for example 2 done out of 4
        // gives 0.5.
        val dailyRatio = if (todayRequired.isEmpty()) 0.0 else {
            todayRequired.count { it.status == TaskStatus.Done }.toDouble() / todayRequired.size
        }
        // Execution times are collapsed into unique ISO dates, so several completions on one day
        // count as a single day of the streak.
        val doneDates = journeyState.executions.filter { it.subjectId == currentId && it.done }
            .map { isoDate(it.atMillis) }.toSet()
        val days = FamilyAutonomy.consecutiveDays(doneDates, todayIso())
        // Uses the most recently added focus id; the window is null when the list is empty or the
        // id is missing from the catalog.
        val approvedWindowDays = diseaseFocus.lastOrNull()
            ?.let { TcmCatalog.diseasesById[it] }
            ?.approvedWindowDays
        // members.size includes the operator's own row, so a family with no other profiles counts
        // as 1.
        val autonomy = FamilyAutonomy.build(
            FamilyAutonomy.Input(
                journeyState.instances.any { it.subjectId == currentId && it.status == "active" },
                approvedWindowDays,
                steadyText,
                dailyRatio,
                days,
                members.size,
                FAMILY_LESSONS.all { it.id in completedLessons },
            ),
        )
        // Exhaustive over the levels, so adding a level means adding a tone here.
        val tone = when (autonomy.level) {
            FamilyAutonomy.Level.SelfDirected -> FsTone.Jade
            FamilyAutonomy.Level.Judging -> FsTone.Gold
            FamilyAutonomy.Level.Executing -> FsTone.Info
            FamilyAutonomy.Level.Reminded -> FsTone.Neutral
        }
        val lessonsDone = FAMILY_LESSONS.count { it.id in completedLessons }

        FamilyBoardSection(boardMembers, summary)
        FamilyAutonomySection(autonomy, tone, lessonsDone) { classSheet = true }
        // The sheet's visibility follows classSheet, which the autonomy section sets and the
        // dismiss callback clears.
        FamilyClassSheet(classSheet, { classSheet = false }, completedLessons, approvedWindowDays)
        FamilyElderModeSection { onNavigateModule("app/elder") }
        FamilyMembersSection(
            members,
            grantState,
            journeyState,
            currentId,
            showInvite,
            { showInvite = !showInvite },
        ) { page, member ->
            switchPage = page
            switchMember = member
        }
        if (showInvite) {
            FamilyInviteSection(
                inviteKinship,
                { inviteKinship = it },
                inviteName,
                { inviteName = it },
                gates,
                { key -> gates = if (key in gates) gates - key else gates + key },
                inviteDone,
                inviteLoading,
                inviteWarning,
                {
                    // Reset clears the result, name and warning but keeps the chosen kinship and
                    // gates for the next invite.
                    inviteDone = null
                    inviteName = ""
                    inviteWarning = null
                },
                {
                    // Ignores taps while a request is running; inviteLoading is cleared after
                    // either outcome once the call returns.
                    if (!inviteLoading) {
                        inviteLoading = true
                        inviteWarning = null
                        scope.launch {
                            com.vellenex.app.api.ProductionApi.createFamilyInvite(context, inviteName, inviteKinship, gates.toList())
                                .onSuccess {
                                    toast("邀请已生成")
                                    inviteDone = it
                                }
                                .onFailure { inviteWarning = it.message ?: "请稍后重试" }
                            inviteLoading = false
                        }
                    }
                },
            )
        }
        FamilyRulesBanner()
        FamilyPermissionSection(
            members,
            grantState,
            serverReachable,
            alertState,
            operator.id,
            locator.api,
            toast,
            scope,
            { member -> permsOf(member) },
            { id, key, label -> togglePerm(id, key, label) },
            { permMember = it },
        )
        // The section can replace the dispatch list through the setter passed here.
        FamilyDispatchSection(
            dispatches,
            dispatchUnavailable,
            operator.id,
            { dispatches = it },
            toast,
            scope,
        )
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                "授权记录可追溯、可撤销 · 资料仅按授权范围开放",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
    // Shown while permMember is set; confirming revokes every grant for that member.
    FamilyRevokeSheet(permMember, { permMember = null }) { revokeAll(it.id) }
    FamilySwitchSheet(switchMember, grantState, switchPage, { switchMember = null }) {
        // Switches the session subject with a reason string, navigates to the recorded page, then
        // resets the page to health for the next switch.
        SubjectSession.setCurrentSubject(it.id, "本人主动二次确认")
        toast("已切换到 ${it.name}，${if (switchPage == "app/tasks") "可代管今日生活任务" else "健康页按授权范围展示"}")
        onNavigateModule(switchPage)
        switchPage = "app/health"
    }
}
