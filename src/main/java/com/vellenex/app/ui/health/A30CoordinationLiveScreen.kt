/*
 * Builds a cross-pathway coordination view for the current subject from the shared journey state,
 * live metrics and per-pathway theory snapshots. Three collected flows drive recomposition, and
 * each emission reruns the filtering that narrows instances, evidence, tasks, paid orders and
 * entitlements to the subject. From those lists it derives today's merged task burden, evidence
 * coverage and three kinds of conflict, and passes each result to its own section composable. When
 * the subject has no active instance, an empty state is shown and the content lambda returns
 * early, so every lower section assumes at least one active instance.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyOrderStatus
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.plan.MultiDiseaseMerge
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.TheoryRegistry
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.ui.theory.SteadyModelSection

// 多病种"协调计划"实时版：全部读 JourneyStore（按当前用户过滤）+ 实时指标，
// 并为每个在服方案生成理论快照；本页只做跨病种的证据合并与冲突提示。
@Composable
fun A30CoordinationLiveScreen(onOpen: (String) -> Unit) {
    val state by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()
    val metrics by LocalLocator.current.liveMetrics.byMetric.collectAsState()
    // Only instances whose status is exactly "active" count, and their id set is what later scopes
    // tasks to this subject.
    val instances = state.instances.filter { it.subjectId == subjectId && it.status == "active" }
    val instanceIds = instances.map { it.id }.toSet()
    val evidences = state.evidence.filter { it.subjectId == subjectId }
    // Tasks are tied to the subject only through active instance ids, so a task with a null
    // packageInstanceId is always dropped here.
    val tasks = state.tasks.filter { it.packageInstanceId != null && it.packageInstanceId in instanceIds }
    val paidOrders = state.orders.filter { it.subjectId == subjectId && it.status == JourneyOrderStatus.Paid }
    val entitlements = state.entitlements.filter { it.subjectId == subjectId && it.activation == EntitlementActivation.Active }
    // Names are deduplicated while the header count is not. Two active instances of one pathway
    // give a count of 2 with a single name.
    val names = instances.map { it.pathwayName }.distinct()

    // There is one snapshot per instance, in instance order, so snapshots[0] belongs to
    // instances[0].
    val snapshots = instances.map { TheorySnapshotFactory.build(subjectId, state, metrics, evidences, it.pathwayId) }

    FsScaffold(
        actions = { A30CoordinationHeaderSection(instances.size, names) },
        title = { Text("协调计划") },
        subtitle = {},
    ) {
        if (instances.isNotEmpty()) {
            FsButtonPrimary(text = "查看各病种方案", onClick = { onOpen(R.planRoute()) }, modifier = Modifier.fillMaxWidth())
            Text(
                text = "当前未建立独立协调计划实体：本页只做跨病种的证据合并与冲突提示，计划与任务仍在各病种方案内查看。",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
        if (instances.isEmpty()) {
            FsEmptyState(
                title = "暂无在服方案",
                hint = "多病种协调只在套餐生效后生成；先选择目标并确认套餐，再回来查看合并证据与冲突。",
                action = {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                        FsButtonPrimary("去管理方案", { onOpen(R.planRoute()) }, modifier = Modifier.weight(1f))
                        FsButtonGhost("去选购套餐", { onOpen(R.packagesRoute()) }, Modifier.weight(1f))
                    }
                },
            )
            // This exits only the scaffold content lambda, skipping every section below while the
            // scaffold itself still renders.
            return@FsScaffold
        }

        A30FoundationSection()
        A30ActivePlanSection(instances, snapshots)
        A30StartupOrderSection()

        // 今日必做任务跨方案合并去重
        val merged = MultiDiseaseMerge.merge(
            tasks.filter { it.required && it.scheduledDate == todayIso() }
                .map { MultiDiseaseMerge.Entry(it.id, it.packageInstanceId ?: "", it.durationMin) },
        )
        A30MergeBurdenSection(merged)

        // 合并证据：各方案要求的证据项去重后，统计已可用的条数
        val required = instances.flatMap { TheoryRegistry.theoryFor(it.pathwayId).requirements }
        // Requirements shared across pathways count once. If A needs e1 and e2, B needs e2 and e3,
        // and only e2 is Available, requiredIds is [e1, e2, e3] and coveredCount is 1.
        val requiredIds = required.map { it.id }.distinct()
        val availableIds = evidences.filter { it.status == EvidenceStatus.Available }.map { it.id }.toSet()
        val coveredCount = requiredIds.count { it in availableIds }
        A30EvidenceMergeSection(instances, required, requiredIds, coveredCount)

        // 冲突：缺失证据 / 同一商品出现在多张已付订单 / 同一时间窗有多个方案的必做任务
        val evidenceConflicts = snapshots.flatMap { snap ->
            snap.domains.flatMap { dom ->
                dom.missing.map { m -> "${snap.pathwayName} · ${m.label}" }
            }
        }.distinct()
        // Pairs of productId and order id are grouped by product and kept only when more than one
        // distinct order holds it. Product p in orders o1 and o2 is flagged, but p listed twice
        // inside o1 is not. Excluded lines and non-"product" kinds are ignored.
        val productConflicts = paidOrders
            .flatMap { o ->
                o.lines.filter { it.kind == "product" && !it.excluded }.flatMap { line ->
                    line.items.map { it.productId to o.id }
                }
            }
            .groupBy { it.first }
            .filter { it.value.map { v -> v.second }.distinct().size > 1 }
        // This uses all of the tasks, not only today's. A time window is flagged when required
        // tasks from at least two different instances share it on the same date.
        val timeConflicts = tasks
            .filter { it.required }
            .groupBy { it.timeWindow }
            .mapValues { (_, ts) ->
                ts.groupBy { t -> t.scheduledDate }.values
                    .filter { day -> day.mapNotNull { t -> t.packageInstanceId }.distinct().size > 1 }
                    .flatten()
            }
            .filter { it.value.isNotEmpty() }
        // timeConflicts maps each window only to its clashing tasks. If "morning" holds tasks from
        // i1 and i2 on one date and from i1 alone on another, only the first date's tasks remain.
        A30ConflictSection(evidenceConflicts, productConflicts, timeConflicts, instances, onOpen)

        // Receives every required and optional task of the active instances, not just today's.
        A30TaskPlanSection(tasks, instances, onOpen)

        // 稳态模型只取第一个方案的快照
        val snap0 = snapshots.firstOrNull()
        if (snap0 != null) {
            // serviceActive is always true at this point because of the early return.
            // firstTaskStarted is true when any execution of this subject is done, whichever
            // instance it belongs to.
            SteadyModelSection(
                result = snap0.steady,
                deltas = snap0.steadyDeltas,
                combined = snap0.steadyCombined,
                onNavigate = onOpen,
                businessSignals = SteadyFramework.BusinessSignals(
                    serviceActive = instances.isNotEmpty(),
                    firstTaskStarted = state.executions.any { it.subjectId == subjectId && it.done },
                ),
            )
        }

        // Only entitlements with Active activation for this subject are listed.
        A30EntitlementsSection(entitlements)

        FsNoticeBar(
            "协调计划不等于合并诊断：每个病种的目标、证据、结论与复盘窗口独立保存；平台不输出统一病名或统一疗效。",
            FsTone.Gold,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            // These two destinations are passed as literal route strings rather than built through
            // the R helpers.
            FsButtonGhost("神论三层", { onOpen("app/steady/layers") }, Modifier.weight(1f))
            FsButtonGhost("复盘", { onOpen("app/review") }, Modifier.weight(1f))
        }
    }
}
