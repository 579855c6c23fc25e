/*
 * Builds the shared screen for every steady-framework tab. It collects the current subject id,
 * journey state and live metrics as Compose state, filters evidence to that subject, and passes
 * everything to TheorySnapshotFactory; SteadyFramework then builds a view only when the snapshot
 * holds a steady model. The header, tabs and explanatory card show for any frame, but the personal
 * section, the evidence cards and the quick links need both model and view. Without them, a
 * placeholder card ends the content early. The frame drives the algorithm text, the dispatched
 * section and the quick-link set through when blocks, so a new SteadyFrame entry has to be handled
 * in each.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsAlgorithmBlock
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEvidenceGradeLine
import com.vellenex.app.core.ui.FsGlossaryRow
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.Effect24Canon
import com.vellenex.app.data.content.SteadyCopy
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.ui.shared.Effect24PlateCard
import kotlin.math.roundToInt

// ── A/B/C 证据级 ──────────────────────────────────────────

@Composable
internal fun evidenceGradeCardContent(): @Composable ColumnScope.() -> Unit = {
    FsEvidenceGradeLine(
        label = "A",
        detail = "指南/共识说明或设备直接实测；可直接用于判断稳定与否。",
    )
    FsEvidenceGradeLine(
        label = "B",
        detail = "公开公式推算（如夜间心率下降、脉压差）；参与判断，但受佩戴与校准影响。",
    )
    FsEvidenceGradeLine(
        label = "C",
        detail = "厂商算法推算（如 HRV、压力、疲劳指数）；只看趋势，不进入判定。",
    )
    Text(
        "缺失数据一律标「记录不足」，不会补 0 或推测为正常；参考范围只帮助理解数值，诊断以医疗机构检测与医生判断为准。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier.padding(top = 4.dp),
    )
}

/**
 * frame picks the tab content. onNavigate receives route strings from both tab changes and the
 * buttons.
 */
@Composable
fun SteadyFrameworkScreen(
    frame: SteadyFrame,
    onNavigate: (String) -> Unit,
) {
    // Changes to the subject, journey state or live metrics each trigger recomposition, which
    // rebuilds the snapshot below.
    val subjectId by SubjectSession.currentId.collectAsState()
    val state by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    val byMetric by locator.liveMetrics.byMetric.collectAsState()
    // Only this subject's evidence reaches the snapshot factory.
    val evidence = state.evidence.filter { it.subjectId == subjectId }

    // The snapshot is not wrapped in remember, so it is rebuilt on every recomposition of this
    // screen.
    val snapshot = TheorySnapshotFactory.build(
        subjectId = subjectId,
        state = state,
        metrics = byMetric,
        evidence = evidence,
    )
    val steady = snapshot.steady
    // view is null whenever steady is null. serviceActive needs an instance for this subject whose
    // status is exactly "active". deviceBound is true as soon as any evidence item belongs to the
    // subject.
    val view = steady?.let {
        SteadyFramework.build(
            steady = it,
            combinedScore = snapshot.steadyCombined,
            combinedStage = snapshot.steadyStage,
            goal = snapshot.goal,
            deltas = snapshot.steadyDeltas,
            businessSignals = SteadyFramework.BusinessSignals(
                serviceActive = state.instances.any { instance ->
                    instance.subjectId == subjectId && instance.status == "active"
                },
                deviceBound = state.evidence.any { item -> item.subjectId == subjectId },
            ),
        )
    }
    // plate may be null. It then drops the plate card and makes both subtitles fall back to
    // frame.plain.
    val plate = Effect24Canon.forFrame(frame.route)

    FsScaffold(
        header = {
            FsHeroCard {
                Text(
                    "科普 · ${frame.title}",
                    color = Color.White.copy(alpha = 0.62f),
                    style = FsTheme.type.captionXs,
                )
                Text(
                    frame.title,
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White,
                    style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                )
                Text(
                    plate?.subtitle ?: frame.plain,
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color.White.copy(alpha = 0.78f),
                    style = FsTheme.type.bodySm,
                )
                // The status chips need a steady model. Without one, the hero shows only the title
                // lines.
                if (steady != null) {
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        FsStatusChip(steady.state.label, toneOfState(steady.state))
                        // Converts the coverage fraction to a whole percent, for example 0.834 ×
                        // 100 = 83.4, which rounds to "83%".
                        FsStatusChip("资料完整度 ${(steady.zongShen.hdebCoverage * 100).roundToInt()}%", FsTone.Neutral)
                        FsStatusChip("记录 ${snapshot.stability.dataDays} 天", FsTone.Neutral)
                    }
                }
            }
        },
    ) {
        // The tabs follow SteadyFrame declaration order. Choosing one passes its route straight to
        // onNavigate.
        FsSegmentedTabs(
            tabs = SteadyFrame.entries.map { it.route to it.label },
            active = frame.route,
            onChange = onNavigate,
        )
        if (plate != null) {
            Effect24PlateCard(plate)
            Spacer(Modifier.height(8.dp))
        }
        FsSectionCard("这一页在讲什么") {
            Text(
                plate?.subtitle ?: frame.plain,
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.bodySm,
            )
            if (plate != null) {
                Spacer(Modifier.height(8.dp))
                plate.values.forEach {
                    Text("· $it", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
                }
            }
            Spacer(Modifier.height(8.dp))
            // Every frame except ChannelMap takes its steps from SteadyCopy. ChannelMap uses the
            // single inline chain below.
            FsAlgorithmBlock(
                "计算方法",
                when (frame) {
                    SteadyFrame.Layers -> SteadyCopy.layerAlgorithm
                    SteadyFrame.Hdeb -> SteadyCopy.hdebAlgorithm
                    SteadyFrame.Methods -> SteadyCopy.methodAlgorithm
                    SteadyFrame.ChannelMap -> listOf("戒指 16 项官方通道 → 三层归属 → 五法对应 → 证据级标注 → 质量码核对")
                    SteadyFrame.Rebuild -> SteadyCopy.rebuildAlgorithm
                },
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "术语对照",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
            // Each legend pair is destructured into a term and its description, one glossary row
            // per pair.
            SteadyCopy.statusLegend.forEach { (term, desc) -> FsGlossaryRow(term, desc) }
        }
        // Checking both values lets Kotlin smart-cast steady and view to non-null for the rest of
        // the lambda. Either one null shows the placeholder card.
        if (steady == null || view == null) {
            FsSectionCard("我的解读") {
                Text(
                    "还没有可判断的个人数据。可先读上方效果图与理论要点；完成目标选择与渐进建档、设备同步 7–14 天后，这里会出现你的三层 / 四域 / 五法解读。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(8.dp))
                FsButtonGhost("去建档", { onNavigate("app/onboarding") })
                FsButtonGhost("返回科普通识", { onNavigate("app/chronic/guide") }, Modifier.padding(top = 4.dp))
            }
            // This returns from the scaffold content lambda only, so the sections, evidence cards
            // and quick links are skipped while the header stays.
            return@FsScaffold
        }
        // ChannelMap ignores view, and Rebuild also receives the raw steady model.
        when (frame) {
            SteadyFrame.Layers -> SteadyFrameworkLayersSection(view)
            SteadyFrame.Hdeb -> SteadyFrameworkHdebSection(view)
            SteadyFrame.Methods -> SteadyFrameworkMethodsSection(view)
            SteadyFrame.ChannelMap -> SteadyFrameworkChannelMapSection()
            SteadyFrame.Rebuild -> SteadyFrameworkRebuildSection(view, steady)
        }
        FsSectionCard("证据从哪来") {
            FrameworkRecordHintBlock()
        }
        FsSectionCard(title = "A/B/C 证据级", content = evidenceGradeCardContent())
        // Every frame defines exactly four label-route pairs. Some routes are literals and some
        // come from R helpers, so the two can drift apart.
        val routes: List<Pair<String, String>> = when (frame) {
            SteadyFrame.Layers -> listOf(
                "去今日任务" to "app/tasks",
                "去选购套餐" to R.packagesRoute(),
                "看指标档案" to R.metricRoute("sleep"),
                "看四位一体" to "app/steady/hdeb",
            )
            SteadyFrame.Hdeb -> listOf(
                "去补资料" to "app/onboarding",
                "看指标档案" to R.metricRoute("sleep"),
                "看神论三层" to "app/steady/layers",
                "看五法协同" to "app/steady/methods",
            )
            SteadyFrame.Methods -> listOf(
                "去今日任务" to "app/tasks",
                "去选购套餐" to R.packagesRoute(),
                "看判断依据" to "app/steady/layers",
                "看通道对应" to "app/steady/channel-map",
            )
            SteadyFrame.ChannelMap -> listOf(
                "去数据透明面板" to "app/data-transparency",
                "去设备中心" to "app/device-hub",
                "看神论三层" to "app/steady/layers",
                "看五法协同" to "app/steady/methods",
            )
            SteadyFrame.Rebuild -> listOf(
                "去选购套餐" to R.packagesRoute(),
                "去复盘" to "app/review",
                "去今日任务" to "app/tasks",
                "看四位一体" to "app/steady/hdeb",
            )
        }
        // Quick links, two per row
        routes.chunked(2).forEach { rowItems ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each button gets weight 1, so the four links form two rows of two equal-width
                // buttons spaced 8 dp apart.
                rowItems.forEach { (label, route) ->
                    FsButtonGhost(label, { onNavigate(route) }, Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The when covers all four states, so adding a state to SteadyModel.State requires a tone here.
 */
private fun toneOfState(s: SteadyModel.State) = when (s) {
    SteadyModel.State.Stable -> FsTone.Jade
    SteadyModel.State.Fluctuating -> FsTone.Gold
    SteadyModel.State.NeedsAttention -> FsTone.Risk
    SteadyModel.State.Insufficient -> FsTone.Neutral
}

/** 「证据从哪来」：三类记录来源，以及缺失如何处理。 */
@Composable
private fun FrameworkRecordHintBlock() {
    // Static copy: three source lines, then a closing note, stacked with 4 dp spacing.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        listOf(
            "设备" to "戒指同步的睡眠、心率、血氧等夜间记录",
            "自报" to "建档与每日任务里你填写的感受、饮食与作息",
            "资料" to "病历、检查单等上传后经你确认来源与时间的条目",
        ).forEach { (source, detail) ->
            Text(
                "$source · $detail",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        }
        // A medium-weight, fainter line that sets the missing-data note apart from the source
        // list.
        Text(
            "没有记录的一律标「记录不足」，不补 0，也不当成正常。",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
