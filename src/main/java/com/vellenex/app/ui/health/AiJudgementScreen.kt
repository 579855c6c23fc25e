/*
 * Builds the AI interpretation screen for the current subject from three observed sources: journey
 * evidence, the session's subject id and live metrics from the locator's repository. Evidence is
 * first narrowed to the current subject, then JudgementEngine turns it into both the judgement run
 * and the record list. Both results are held in remember blocks keyed on their inputs, so they are
 * rebuilt only when those inputs change. A header shows counts and an evidence-state chip,
 * segmented tabs swap three sections in place without navigating, and a bottom sheet explains the
 * rules when the journey section asks for it.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.AiJudgementRun
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.theory.JudgementEngine
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/** 页签 key；页即 segmented state，不是独立路由。 */
private const val TAB_JOURNEY = "journey"
private const val TAB_HARDWARE = "hardware"
private const val TAB_RECORDS = "records"

@Composable
fun AiJudgementScreen(onBack: () -> Unit, onOpenClinical: () -> Unit, onNavigate: (String) -> Unit, initialTab: String? = null) {
    // Keyed on initialTab, so a caller passing a different initialTab resets the selection to it,
    // and null falls back to the journey tab. Any key other than journey or hardware renders the
    // records section.
    var tab by remember(initialTab) { mutableStateOf(initialTab ?: TAB_JOURNEY) }
    // Not keyed, so the sheet's open state survives tab switches.
    var showBasisSheet by remember { mutableStateOf(false) }
    val journey by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()
    val repo = LocalLocator.current
    val metrics by repo.liveMetrics.byMetric.collectAsState()
    // 当前主体的证据
    val selfOnly = remember(journey, subjectId) {
        journey.evidence.filter { it.subjectId == subjectId }
    }
    // selfOnly is already derived from journey and subjectId, so in practice this also rebuilds
    // whenever metrics emit a new map.
    val judgement: AiJudgementRun = remember(journey, metrics, subjectId, selfOnly) {
        JudgementEngine.build(subjectId, journey, metrics, selfOnly)
    }
    // Metrics are not an input here, so live metric updates leave the records list untouched.
    val records = remember(journey, subjectId, selfOnly) {
        JudgementEngine.records(subjectId, journey, selfOnly)
    }
    // 是否有本机观察：任一 live 指标有值，或有可用证据。
    val hasObservations = metrics.values.any { it.isNotEmpty() } ||
        selfOnly.any { it.status == EvidenceStatus.Available }

    val inputCount = judgement.inputs.size
    // Counts inputs the engine actually used, not raw evidence. For example, 0 gives 未建立, 1 or 2
    // give 稀疏, and 3 or more give 已建立.
    val collab = when {
        inputCount == 0 -> "未建立"
        inputCount < 3 -> "稀疏"
        else -> "已建立"
    }
    // This is a plain read on each recomposition, not remembered or collected as state. Only its
    // summary is used, in the basis sheet.
    val trustGate = SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status)

    FsScaffold(
        header = {
            FsHeroCard(true) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The modifier order matters here. The clip comes before the background so the
                    // tint follows the rounded chip shape, and before clickable so the ripple
                    // stays inside it.
                    Box(
                        Modifier
                            .size(32.dp)
                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                            .background(FsTheme.colors.onBrandText.copy(alpha = 0.12f))
                            .clickable { onBack() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", Modifier.size(16.dp), FsTheme.colors.onBrandText)
                    }
                    Spacer(Modifier.width(FsTheme.space.sm))
                    Column(Modifier.weight(1f)) {
                        Text(
                            "理解 · 解读",
                            color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                            style = FsTheme.type.captionXs,
                        )
                        Text("AI 解读", color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm, fontWeight = FontWeight.Bold)
                    }
                    // The chip is jade when any live metric has values or any current-subject
                    // evidence is Available, and gold otherwise.
                    FsChip(if (hasObservations) "本机证据链" else "尚无数据", if (hasObservations) FsTone.Jade else FsTone.Gold, onBrand = true)
                }
                // For example, with 4 items, 1 needing a professional and 2 inputs, this reads 候选
                // 4 条 · 待专业确认 1 项 · 可用证据 2 项（稀疏）.
                val counts = "候选 ${judgement.items.size} 条 · 待专业确认 ${judgement.needProfessional} 项 · 可用证据 $inputCount 项（$collab）"
                Text(
                    counts,
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
                    style = FsTheme.type.bodySm,
                )
            }
        },
    ) {
        // Selecting a tab only rewrites local state. There is no route change, so the system back
        // action does not step between tabs.
        FsSegmentedTabs(
            tabs = listOf(
                TAB_JOURNEY to "解读流程",
                TAB_HARDWARE to "硬件评估",
                TAB_RECORDS to "评估与诊断记录",
            ),
            selected = tab,
            onSelect = { tab = it },
        )
        if (tab == TAB_JOURNEY) {
            // From here the user can jump to the hardware tab or open the basis sheet.
            AiJudgementJourneySection(
                run = judgement,
                onOpenEvaluation = { tab = TAB_HARDWARE },
                onOpenClinical = onOpenClinical,
                onShowRules = { showBasisSheet = true },
            )
        } else if (tab == TAB_HARDWARE) {
            // Embedded, this receives the outer onBack, so its back action leaves the whole
            // screen. Its AI link just returns to the journey tab, and review goes out through the
            // app/review route.
            EvaluationScreen(
                onBack = onBack,
                onOpenAiJudgement = { tab = TAB_JOURNEY },
                onOpenReview = { onNavigate("app/review") },
                onNavigate = onNavigate,
                embedded = true,
            )
        } else {
            // This else branch also catches any unrecognised initialTab value.
            AiJudgementRecordsSection(records = records, onOpenEvaluation = { tab = TAB_HARDWARE })
        }

        // 基础条件与解读说明
        FsBottomSheet(
            open = showBasisSheet,
            onDismiss = { showBasisSheet = false },
            title = "基础条件与解读说明",
        ) {
            // Alpha steps from 0.8 to 0.65 to 0.45 across the sheet, so the gate summary and the
            // closing disclaimer read progressively fainter than the explanation.
            Text(
                "本页展示算法模型对本主体观察数据的运行结果（解读候选）。模型报告是待确认输出：AI 不确诊、不自行停药或改处方；需专业判断的项已标注并转专业队列。",
                style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                color = FsTheme.colors.inkA(0.8f),
            )
            Text(
                "基础前置：节律/恢复基础 · 多病种共用观察与行动前置层（不是先治失眠）。基础未稳时，AI 解读候选只作理解，不生成疾病处方加量建议；疾病层仅保留监测与低剂量/支持性条目的解释。",
                style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                color = FsTheme.colors.inkA(0.8f),
            )
            // The sheet shows the registry gate's summary text as the start condition.
            Text(
                "启动条件：${trustGate.summary}",
                style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                color = FsTheme.colors.inkA(0.65f),
            )
            Text(
                "只读本机样本 · 不替代诊断",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}
