/*
 * Builds the evidence screen for the current subject. It collects the subject id, journey state,
 * live metrics, selected device and device list as Compose state, keeps only this subject's
 * evidence, and builds one theory snapshot from them. That snapshot feeds the layer views, the
 * awareness chain and every card below. When `tab` is "ai", the AI analysis screen is shown first
 * and the rest is skipped until its back callback switches the pane to layers. On entering the
 * layers pane, a stored return target from the gap-filling flow can raise a dismissable banner.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsAwarenessChainData
import com.vellenex.app.core.ui.FsAwarenessStep
import com.vellenex.app.core.ui.FsAwarenessChain
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.Layer
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.theory.GapReturnStore
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.TheoryEngine
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.LocalLocator
import com.vellenex.app.ui.health.AiAnalysisScreen
import com.vellenex.app.ui.prescriptions.FsFoundationDependencyMatrix
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard
import com.vellenex.app.ui.theory.SteadyModelSection

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 判断依据页：觉察链、三层解释、稳态模型、证据与基础依赖。 */
@Composable
fun LayersScreen(
    tab: String? = null,
    onOpenGoal: () -> Unit,
    onOpenAiJudgement: () -> Unit,
    onOpenJourney: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Each collected flow recomposes this whole function when it emits, so the snapshot, layer
    // views and chain below are rebuilt after any change of subject, journey, live metrics or
    // devices.
    val sid by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    val liveByMetric by locator.liveMetrics.byMetric.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    // 只保留当前对象的证据
    val evidences = journey.evidence.filter { it.subjectId == sid }
    // The snapshot is built directly in composition with no `remember`, so it is recomputed on
    // every recomposition from the subject-filtered evidence above.
    val snapshot = TheorySnapshotFactory.build(sid, journey, liveByMetric, evidences)
    val layerViews = TheoryEngine.toLayerViews(snapshot)
    // 终端：优先已绑定设备，其次已断开的设备
    val connected = devices.find { it.state == BindState.BOUND } ?: devices.find { it.state == BindState.DISCONNECTED }
    // With no bound or disconnected device, `connected` is null. The terminal step then shows a
    // default ring label and "pending sync", and its done flag is false.
    val deviceName = connected?.name ?: "戒指"
    // `SimpleDateFormat` renders the sync instant as month-day hour:minute in the JVM default time
    // zone. The China locale only affects symbols, not the zone.
    val lastSync = connected?.lastSyncAt?.let { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it.toEpochMilli())) } ?: "待同步"
    // A missing layer or a null item list both yield 0. A zero count makes that chain step read
    // "not established" and sets its done flag to false.
    val cangshenCount = snapshot.layers.firstOrNull { it.layer == Layer.Cangshen }?.items?.size ?: 0
    val zhoushenCount = snapshot.layers.firstOrNull { it.layer == Layer.Zhoushen }?.items?.size ?: 0
    // Two different counts drive the methods step. `fiveTotal` counts methods with Established
    // coverage, while `firedTotal` counts methods with at least one task. The label shows
    // "fiveTotal/5" only when `firedTotal` is positive. For example, 3 established methods with no
    // tasks still show "not established", and 0 established with 2 tasked methods shows "0/5".
    val fiveTotal = snapshot.methods.count { it.coverage == com.vellenex.app.domain.theory.TheoryRegistry.MethodCoverage.Established }
    val firedTotal = snapshot.methods.count { it.taskCount > 0 }
    // The last argument of each step is its done flag. The two layer steps share the layers route,
    // which still carries the literal `{tab}` placeholder.
    val chainSteps = listOf(
        FsAwarenessStep("terminal", "终端觉察", deviceName, "已同步 $lastSync", "app/device-hub", connected != null),
        FsAwarenessStep("cangshen", "藏神事实", if (cangshenCount > 0) "$cangshenCount 条" else "未建立", "具体问题与测量条目", "app/layers?tab={tab}", cangshenCount > 0),
        FsAwarenessStep("zhoushen", "轴神假设", if (zhoushenCount > 0) "$zhoushenCount 条" else "未建立", "关联假设需专业复核", "app/layers?tab={tab}", zhoushenCount > 0),
        FsAwarenessStep("methods", "五法行动", if (firedTotal > 0) "$fiveTotal/5 法" else "未建立", "按今日真实任务统计", "app/tasks", firedTotal > 0),
        FsAwarenessStep("stage", "阶段复盘", snapshot.steadyStage?.takeIf { it.isNotBlank() } ?: "尚未生成阶段", "由复盘节点推进", "app/chronic", snapshot.steadyStage?.isNotBlank() == true),
    )
    // The device-hub route is given to the chain model as terminalRoute, and it is the same route as the
    // terminal step.
    val chainModel = FsAwarenessChainData(steps = chainSteps, terminalRoute = "app/device-hub")

    // 从补资料入口回跳时显示的核对横幅
    var backBanner by rememberSaveable { mutableStateOf<String?>(null) }
    // tab=ai 时先展示 AI 解读页，返回后切回三层视图
    var pane by remember(tab) { mutableStateOf(if (tab == "ai") "ai" else "layers") }
    // The early return skips the `LaunchedEffect` and the scaffold. Because `pane` is remembered
    // with `tab` as key, a new `tab` value resets the pane choice. Calling back sets `pane` to
    // layers, and the next composition renders the full screen.
    if (pane == "ai") {
        AiAnalysisScreen({ pane = "layers" }, onOpenAiJudgement, onNavigate)
        return
    }
    // Keyed on `Unit`, this runs once each time the layers pane enters composition, including
    // after returning from the AI pane.
    LaunchedEffect(Unit) {
        // The stored entry is only read here. It is cleared only when its route is this screen's
        // route and its target is non-blank, so return targets meant for other screens stay
        // stored.
        val (route, _, target) = GapReturnStore.peek()
        if (route == "app/layers?tab={tab}" && !target.isNullOrBlank()) {
            backBanner = target
            GapReturnStore.clear()
        }
    }
    // `empty` is non-null only when there are no layer views. The scaffold receives it alongside
    // the content lambda.
    val empty = if (layerViews.isEmpty()) {
        FsEmpty("还没有可解释的数据", "完成目标选择与渐进建档后，才能把数据组织成三层依据。请先完成建档流程。") {
            FsButtonGhost("去选择目标", onOpenGoal)
        }
    } else {
        null
    }
    FsScaffold(
        hero = {
            FsHeroCard {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                    Column(Modifier.weight(1f)) {
                        Text("稳态 · 判断依据", style = FsTheme.type.captionXs, color = Color.White.copy(alpha = 0.62f))
                        Text("稳态依据", style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold), color = Color.White)
                    }
                    Box(Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(Color.White.copy(alpha = 0.12f)).padding(horizontal = 8.dp, vertical = 4.dp)) {
                        // The snapshot's version string is shown as a chip, so the hero tells
                        // which theory version produced the figures below.
                        Text(snapshot.version, style = FsTheme.type.captionXs, color = Color.White.copy(alpha = 0.7f))
                    }
                }
                Text("先看个人轮廓，再看三层解释与四类资料是否齐全；只做个人纵向对比，不合成健康总分。", style = FsTheme.type.caption, color = Color.White.copy(alpha = 0.72f))
            }
        },
        slot = {},
        empty = empty,
        content = {
            backBanner?.let { target ->
                FsSectionCard(title = "补资料返回") {
                    // `backBanner` is held with `rememberSaveable`, so the banner survives
                    // configuration changes. It stays until "got it" sets it back to null. The
                    // quoted target is the same string read from the return store.
                    Text("刚从补资料入口返回，请核对「$target」是否已更新；未知不等于正常。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    Spacer(Modifier.height(8.dp))
                    FsButtonGhost("知道了", { backBanner = null })
                }
            }
            FsAwarenessChain(data = chainModel, onNavigate = { route ->
                FsAnalytics.track("awareness_chain_open", mapOf("from" to "layers", "target" to route))
                onNavigate(route)
            })
            FsSectionCard(title = "本期情报简报", onClick = { onNavigate("app/intel") }) {
                // The whole card is clickable through `onClick` and routes to the intel page. The
                // digest composable itself takes no arguments.
                IntelDigestSection()
            }
            FsSectionCard(
                title = "四框架速览",
                trailing = {
                    Text(
                        "完整模型 ›",
                        color = FsTheme.colors.brand,
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.clickable { onNavigate("app/modelmap") },
                    )
                },
            ) {
                // The showcase takes no arguments and does not read the snapshot. Only the "full
                // model" trailing text navigates, to the model map route.
                FrameworkShowcase()
            }
            FiveDimCard(live = liveByMetric, evidence = evidences, mac = selectedMac, onOpenOnboarding = { onNavigate("app/onboarding") })
            FsGroupLabel("神论三层", "目标 → 影响因素 → 具体问题")
            val layers = layerViews
            layers.forEachIndexed { idx, view -> LayerCard(view, idx, layers.size) }

            FsGroupLabel("模型计算", "评估 · 跟踪 · 指导")
            val steady = snapshot.steady; val deltas = snapshot.steadyDeltas; val combined = snapshot.steadyCombined; val steadyStage = snapshot.steadyStage; val goal = snapshot.goal
            SteadyModelSection(result = steady, deltas = deltas, combined = combined, onNavigate = onNavigate, businessSignals = SteadyFramework.BusinessSignals(goalSelected = !goal.isNullOrBlank(), serviceActive = journey.instances.any { it.subjectId == sid && it.status == "active" }, firstTaskStarted = journey.executions.any { it.subjectId == sid && it.done }))

            HdebMatrixCard(snapshot.domains)
            RecentEvidenceCard(evidences)
            EvidenceGapCard(snapshot.domains, onOpenBaseline = { onNavigate("app/baseline") }, onNavigate = onNavigate)
            FsGroupLabel("解释层", "基础与启动依赖")
            FoundationLayerCard(
                onOpenCoordination = { onNavigate(com.vellenex.app.core.nav.R.planRoute("coordination")) },
                onOpenConditions = { onNavigate("app/conditions") },
            )
            FsFoundationStatusCard()
            FsFoundationDependencyMatrix()
            // 说明卡：三层只是解释框架，不构成诊断
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.goldSoft)
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(16.dp)
            ) {
                // Icon and text sit side by side with 12dp spacing inside the padded,
                // gold-bordered box. The text takes the remaining width and wraps under its 20sp
                // line height.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // A null `contentDescription` makes accessibility services skip the icon. The
                    // disclaimer text next to it carries the whole message.
                    Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.goldDeep)
                    // The disclaimer is composed unconditionally after all the data cards, so it
                    // appears whether or not any layer views exist. It is followed by the two link
                    // cards to the AI flow and the journey page.
                    Text(
                        "三层是项目的解释框架，用于组织目标与观察，不构成医学诊断；画像变化不会自动确认或排除任何疾病记录。每一层的判断都可追踪证据、动作与复盘。",
                        style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                        color = FsTheme.colors.inkA(0.8f),
                    )
                }
            }
            LinkCard(
                text = "本页解读由哪个算法/模型版本运行产生：查看 AI 解读流程",
                onClick = onOpenAiJudgement,
            )
            LinkCard(
                text = "三层在全流程中的位置：稳态重建全流程",
                onClick = onOpenJourney,
            )
        },
    )
}
