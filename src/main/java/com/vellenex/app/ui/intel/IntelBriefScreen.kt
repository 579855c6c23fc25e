/*
 * Builds one subject's current intel brief from a single theory snapshot and renders it without
 * recalculating any verdict. The four collected flows feed TheorySnapshotFactory.build. When the
 * snapshot has no steady result, the screen shows an onboarding empty state and returns early.
 * Otherwise it derives the verdict, confidence, gap domains, today's required tasks, the focus
 * protocol, the stage index, the change lines and the red-flag text. It passes these to
 * IntelBrief.build and lays out the brief's fields in a hero card and eight sections. Nothing is
 * remembered, so every recomposition reruns this whole chain from the latest flow values.
 */
package com.vellenex.app.ui.intel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.SteadyStages
import com.vellenex.app.domain.theory.TheoryEngine
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.domain.intel.IntelBrief

import java.util.Locale

/**
 * IntelBriefScreen — 当期情报简报。
 *
 * - 本页不重新计算判定：verdict / confidence / steady / deltas 全部取自
 *   同一份 [TheoryEngine.TheorySnapshot]。
 * - 下钻：由本屏幕提供三层 / 四域 / 五法等入口按钮。
 */
@Composable
fun IntelBriefScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // collectAsState makes any emission from these four flows recompose the screen, so the
    // snapshot below always reflects the newest subject, ledger, metrics and focus list.
    val subjectId by SubjectSession.currentId.collectAsState()
    val ledger by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    val metricsStore = locator.liveMetrics
    val metrics by metricsStore.byMetric.collectAsState()
    val focus by DiseaseFocusStore.ids.collectAsState()

    // Evidence is narrowed to the current subject before snapshot building; the ledger itself is
    // still passed whole.
    val evidence = ledger.evidence.filter { it.subjectId == subjectId }
    val snapshot = TheorySnapshotFactory.build(subjectId, ledger, metrics, evidence)
    val base = snapshot.steady
    // The panel is null exactly when snapshot.steady is null; every other input to
    // SteadyFramework.build comes from the same snapshot.
    val panel = if (base == null) null
    else SteadyFramework.build(base, snapshot.steadyCombined, snapshot.steadyStage, snapshot.goal, snapshot.steadyDeltas)

    // Without a steady result no stability or fluctuation conclusion is shown at all; the only
    // action offered leads to onboarding.
    if (panel == null) {
        FsScaffold(
            onBack = onBack,
            title = { Text("情报简报") },
            empty = FsEmpty(
                title = "还没有可组织的证据",
                hint = "先完成目标选择与渐进建档，再用设备同步几天；没有数据时不会给出稳定或波动结论。",
                action = { FsButtonGhost("去建档", { onNavigate("app/onboarding") }) },
            ),
        ) {}
        return
    }

    // 当期判定 / 可信度：由 snapshot 推出
    val verdict = verdictOf(snapshot)
    // Confidence depends only on data days and how many domains have evidence, not on the verdict.
    val confidence = confidenceOf(snapshot)

    // 作战领域缺口：H/D/E/B 中没有任何可用证据的领域
    val gapDomains = snapshot.domains.filter { it.availableCount == 0 }.map { it.domain }

    // 当日必做任务
    val todayIso = com.vellenex.app.data.journey.todayIso()
    // Only required tasks for this subject whose scheduledDate string equals today's ISO date are
    // kept; optional tasks never become the next action.
    val todayTasks = ledger.tasks.filter { it.subjectId == subjectId && it.scheduledDate == todayIso && it.required }

    // 疾病焦点与批准观察期
    val latestFocusId = focus.lastOrNull()
    // The last id in the focus list is treated as the latest; an id missing from diseasesById
    // gives no disease, so hasProtocol is false.
    val focusDisease = latestFocusId?.let { TcmCatalog.diseasesById[it] }
    // hasProtocol is true only when the focused disease has a non-null approvedWindowDays, and it
    // also selects the guardrail wording in section 8.
    val hasProtocol = focusDisease?.approvedWindowDays != null

    // The position of the current stage within SteadyStages is passed to the brief as
    // stageOrderIndex.
    val stageOrder = SteadyStages.indexOf(snapshot.steadyStage)

    // 本期变化：取 changed 的前三项转述（上期 → 本期，是否连续同向）
    val changedLines = snapshot.steadyDeltas.filter { it.changed }.take(3).map { d ->
        val prev = d.previous?.let { fmt(it) } ?: "—"
        // A missing previous or current value shows as a dash rather than zero.
        val cur = d.current?.let { fmt(it) } ?: "—"
        val direction = if (d.confirmed) "连续同向" else "待下一窗口确认"
        "${d.name}：$prev → $cur${d.unit}；超过最小可检测变化，$direction"
    }

    // The first snapshot red flag wins. If there is none, a Red gate on the steady model supplies
    // a generic medical-threshold message; otherwise the result is null.
    val redFlagText = snapshot.redFlags.firstOrNull()
        ?: if (snapshot.steady?.gate == SteadyModel.Gate.Red) "关键指标达到就医阈值" else null

    // All text in the sections below comes from this one brief object, so headline, lines,
    // unknowns and next action stay consistent with each other.
    val brief = IntelBrief.build(
        IntelBrief.Input(
            verdict = verdict,
            confidence = confidence,
            framework = panel,
            tasks = todayTasks,
            missingDomains = gapDomains,
            redFlag = redFlagText,
            hasApprovedWindow = hasProtocol,
            stageIndex = stageOrder,
            deltaLines = changedLines,
        ),
    )

    FsScaffold(
        onBack = onBack,
        hero = {
            FsHeroCard {
                Text(
                    "本期情报 · ${snapshot.pathwayName}",
                    color = Color.White.copy(alpha = 0.62f),
                    style = FsTheme.type.captionXs,
                )
                Text(
                    brief.headline,
                    color = Color.White,
                    style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.padding(top = 4.dp),
                )
                Text(
                    brief.subline,
                    color = Color.White.copy(alpha = 0.76f),
                    style = FsTheme.type.caption,
                    modifier = Modifier.padding(top = 4.dp),
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(top = 8.dp),
                ) {
                    HeroChip("判定 · $verdict")
                    HeroChip("可信度 $confidence")
                    // The chip shows the stage whose status is the literal "current"; if no stage
                    // matches, it falls back to an unidentified-stage label.
                    HeroChip(panel.stages.firstOrNull { it.status == "current" }?.userTitle ?: "阶段未识别")
                }
            }
        },
        title = { Text("情报简报") },
    ) {
        // 1. 一句话战局
        BriefSection(title = "一句话战局") {
            Text(
                text = brief.subline,
                color = FsTheme.colors.inkA(0.80f),
                style = FsTheme.type.bodySm,
            )
            Text(
                text = "判定来自今日同一份记录；本页不重新计算，也不合成健康总分。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // 2. 三层各一条
        BriefSection(title = "三层各一条", subtitle = "总神 · 轴神 · 藏神") {
            brief.layerLines.forEach { Line(it) }
        }

        // 3. 四域一体
        BriefSection(title = "四域一体 · 作战领域", subtitle = "H / D / E / B 缺什么") {
            brief.domainLines.forEach { Line(it) }
        }

        // 4. 五法协同
        BriefSection(title = "五法协同 · 逆转策略", subtitle = "已建立 / 未启动") {
            brief.methodLines.forEach { Line(it) }
        }

        // 5. 本期变化
        BriefSection(title = "本期变化", subtitle = "只写超过阈值的变化") {
            brief.changes.forEach { Line(it) }
        }

        // 6. 还不知道什么
        BriefSection(
            title = "还不知道什么",
            trailing = { FsChip("${brief.unknowns.size} 项", tone = FsTone.Gold, dot = true) },
        ) {
            // An empty unknowns list still renders one line, so the section never appears blank
            // while its chip reads "0 项".
            if (brief.unknowns.isEmpty()) {
                Line("暂无关键待补项；仍以今日判定与专业意见为准。")
            } else {
                brief.unknowns.forEach { Line(it) }
            }
        }

        // 7. 下一件做什么
        FsSectionCard("下一件做什么") {
            // A null nextAction means no executable required task exists today.
            Text(
                text = brief.nextAction ?: "今天没有可执行的必做任务",
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                text = brief.nextActionReason,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) {
                // The label and the route use the same redFlagText test, so a red flag always
                // turns the primary button into the referral route.
                FsButtonGhost(
                    label = if (redFlagText != null) "三步转诊" else "去今日任务",
                    onClick = { onNavigate(if (redFlagText != null) "app/referral" else "app/tasks") },
                )
                FsButtonGhost("看三层", { onNavigate("app/steady/layers") })
                FsButtonGhost("看四域", { onNavigate("app/steady/hdeb") })
                FsButtonGhost("看五法", { onNavigate("app/steady/methods") })
            }
        }

        // 8. 依据与边界
        FsSectionCard("依据与边界") {
            Text(
                text = brief.guardrail,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            Text(
                text = "数据来源：设备观察、用户自报与专业录入分开标注；缺失显示「暂无数据」，不补零、不推断为正常。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
            // Without an approved observation window, the text states that reversal or improvement
            // is not judged.
            Text(
                text = "当前表述：" + (if (hasProtocol) "已有批准观察期" else "观察期待专业确认，暂不判定逆转或改善") + "。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
            Text(
                text = "同一份情报对主治医生可见（稳态作战室）；医生的专业判断与处方以临床记录为准，不被本简报替代。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // 底部留白
        Spacer(Modifier.height(8.dp))
    }
}

// -------- 私有小函数 --------

@Composable
private fun HeroChip(text: String) {
    // Clipping before background keeps the translucent fill inside the chip's rounded corners.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(Color.White.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(text, color = Color.White.copy(alpha = 0.82f), style = FsTheme.type.captionXs)
    }
}

@Composable
private fun BriefSection(
    title: String,
    subtitle: String? = null,
    trailing: (@Composable (() -> Unit))? = null,
    content: @Composable () -> Unit,
) {
    // An explicit trailing slot takes precedence; the subtitle is drawn only when trailing is
    // null, so passing both hides the subtitle.
    val trailingSlot: (@Composable () -> Unit)? = trailing ?: subtitle?.let { s ->
        {
            Text(
                s,
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
    FsSectionCard(
        title = title,
        trailing = trailingSlot,
    ) {
        // Section content is stacked with 8dp gaps and start-aligned regardless of what the caller
        // emits.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) { content() }
    }
}

@Composable
private fun Line(text: String) {
    // Every brief line gets the same bullet prefix and muted caption style.
    Text(
        text = "· $text",
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
    )
}

/**
 * Any red flag forces "需关注" before the steady state is consulted; a Red gate without red flags is
 * left to the state mapping.
 */
private fun verdictOf(snapshot: TheoryEngine.TheorySnapshot): String {
    if (snapshot.redFlags.isNotEmpty()) return "需关注"
    return when (snapshot.steady?.state) {
        SteadyModel.State.Stable -> "稳定"
        SteadyModel.State.Fluctuating -> "波动"
        SteadyModel.State.NeedsAttention -> "需关注"
        // Both an insufficient state and a missing steady model read as awaiting evidence.
        SteadyModel.State.Insufficient, null -> "待补证"
    }
}

/**
 * Thresholds are checked from high to low. For example, 6 data days with 4 domains fails high
 * (needs 7 days) but meets medium; 8 days with 2 domains is low. High requires at least four
 * domains with evidence.
 */
private fun confidenceOf(snapshot: TheoryEngine.TheorySnapshot): String {
    val availableDomains = snapshot.domains.count { it.availableCount > 0 }
    val days = snapshot.stability.dataDays
    return when {
        days >= 7 && availableDomains >= 4 -> "高"
        days >= 5 && availableDomains >= 3 -> "中"
        else -> "低"
    }
}

/**
 * Values within 0.05 of their truncated integer print as that integer, so 2.03 gives "2". 6.97
 * truncates to 6 and prints "7.0". Locale.US keeps the decimal point regardless of device locale.
 */
private fun fmt(v: Double): String =
    if (kotlin.math.abs(v - v.toInt()) < 0.05) v.toInt().toString() else "%.1f".format(Locale.US, v)
