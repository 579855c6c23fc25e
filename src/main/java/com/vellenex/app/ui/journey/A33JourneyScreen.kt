/*
 * Builds a journey overview screen for the current subject from three observed state flows: the
 * journey store, the current subject id and live metrics. These are folded into one theory
 * snapshot, which is recomputed only when any of the three changes. The snapshot is then mapped
 * into stage, evidence, layer and method models for a fixed sequence of sections. The top-level
 * lists here are static copy tables read by those sections, and advanceOf maps the foundation
 * state of a layer to its progress wording and tone.
 */
package com.vellenex.app.ui.journey

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.PlanChangeStatus
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.Layer
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.TheoryRegistry
import com.vellenex.app.domain.theory.TheorySnapshotFactory

/**
 * The four loop steps, in the order the loop section shows them.
 */
internal val LOOP = listOf(
    LoopStep("观察", "硬件持续数据 + 四类资料证据", "硬件提供观察"),
    LoopStep("理解", "神论三层组织目标、假设与问题", "理论组织理解"),
    LoopStep("行动", "五法协同生成可执行任务", "五法组织行动"),
    LoopStep("反馈·调整", "复盘确认 → 进入下一阶段", "评估推动下一阶段"),
)

/**
 * These rules match the wording advanceOf gives: when the foundation is Yellow, a non-foundation
 * layer is limited to monitoring and low dose, and an unpurchased layer gets no in-service stage.
 */
internal val STAGE_LAYER_RULES = listOf(
    "疾病层阶段不得越过基础启动条件：基础未达标时，疾病层停在监测/低剂量。",
    "基础健康待稳定时，疾病层只推进监测/低剂量，不推进加量；加量须等基础复盘。",
    "未购买的管理方向不生成在服阶段，也不展示虚构的在服数据。",
)

/**
 * Each event has a title, an explanation and a flag; the sections read the flag, and nothing here
 * does.
 */
internal val STAGE_EVENTS = listOf(
    StageEvent("用户原因暂停", "用户原因暂停：阶段顺延（以批准方案为准），恢复后继续原批准方案", false),
    StageEvent("设备故障", "设备故障：不影响其余包含项，数据缺失如实标注", true),
)

/**
 * There are six rows, one for each entry in STAGE_DEFS and in the same order; each row holds the
 * stage name and then three descriptive texts.
 */
internal val STAGE_FRAMEWORK = listOf(
    StageFramework("资料准备", "神/食/境/体 四类资料按阶段最小必需资料渐进采集；未知不等于正常，资料齐全度是完整度不是健康评分", "整体状态先明确功能目标；具体指标开始列具体问题", "开窍：科普阅读 + 理解反馈，先看懂关注问题"),
    StageFramework("基线观察", "四类资料的设备观察期固定：基线记录锁定指标/记录/设备版本与用药生活背景", "具体指标列问题；关联假设保存作息等推测（待专业复核，不宣布病因）", "定志：建立执行节律，观察期任务保持低负担"),
    StageFramework("启动执行", "资料不足转为行动支持；设备与自诉并列观察，异常保留原值并标质量", "自上而下：整体状态限制负担 → 关联假设合并冲突 → 具体指标明确局部动作", "五类动作并行：批准动作库生成当前可执行项，只建立真正需要的动作，不凑数量"),
    StageFramework("调整观察", "资料补资料与更新（新增过敏/用药/诊断触发受影响对象复核）", "自下而上：局部观察变化 → 更新问题 → 层检查 → 判断是否需要复盘", "按复盘结论调整非医疗任务；医疗调整走医生或药师"),
    StageFramework("维持跟踪", "低频持续观察，方法断点不跨型号直接比较", "整体状态判断稳定性；不合成未经验证的健康总分", "养正：长期营养/环境/服务支持，触发停止条件即结束"),
    StageFramework("阶段完成", "复盘引用基线与当前窗口，列出可能影响结果的其他因素（季节/工时/方法改变）", "三层全部判断可追踪证据、动作与复盘；目标达成或结束均有结论", "下一阶段决议：维持/简化/补资料/调整/暂停/复诊·转实体/结束"),
)

/**
 * Routes are either literal paths or built by R, so the link a tile opens depends on which form
 * its entry uses.
 */
internal val CONCEPT_ENTRIES = listOf(
    ConceptEntry("神论三层", "神", "app/steady/layers"),
    ConceptEntry("计划解读", "计", R.planRoute()),
    ConceptEntry("套餐对比", "套", R.packagesRoute()),
    ConceptEntry("商城", "商", "app/mall"),
    ConceptEntry("基线建立", "基", "app/baseline"),
    ConceptEntry("科普中心", "科", "app/knowledge"),
)

/**
 * The screen header shows this list joined with " · ".
 */
private val JOURNEY_TOC = listOf("全流程定义", "四类资料", "三层理解", "五法行动", "进程阶段", "复盘")

internal val SENTENCE_ROWS = listOf(
    SentenceRow("平台", "青禾健康科技 · 中医现代化稳态健康平台", "品牌世界", R.aboutRoute("brand")),
    SentenceRow("框架", "三层解读（整体状态→关联假设→具体指标）· 四位一体（神/食/境/体 四类资料）· 五法协同（五类可执行动作）——详见下方三大框架要素", "神论三层", "app/steady/layers"),
    SentenceRow("结合", "硬件持续数据（戒指/手链）＋ 用户实际情况（自述/背景）＋ 专业服务（健康管理师/药品与用药）", "硬件数据", "app/devices"),
    SentenceRow("提供", "适配状态与目标的稳态重建套餐及全过程服务——套餐五要素见下方支持执行", "套餐", R.packagesRoute()),
    SentenceRow("循环", "观察—理解—行动—反馈—调整——详见下方四步循环与进程阶段", "趋势观察", "app/trends"),
)

/** 按基础状态、层角色与是否已购买，给出该层的推进文案与色调。 */
internal fun advanceOf(
    status: SleepFoundationRegistry.FoundationStatus,
    role: SleepFoundationRegistry.LayerRole,
    purchased: Boolean,
): LayerAdvance {
    // The purchase check comes first, so an unpurchased layer gets the neutral "no in-service
    // stage" result whatever its status or role.
    if (!purchased) return LayerAdvance("不生成在服阶段", FsTone.Neutral)
    // Only the Foundation role takes this branch; every other role, Disease included, gets the
    // stricter wording below.
    return if (role == SleepFoundationRegistry.LayerRole.Foundation) {
        when (status) {
            SleepFoundationRegistry.FoundationStatus.Green -> LayerAdvance("可维持 · 按基础节奏推进", FsTone.Jade)
            SleepFoundationRegistry.FoundationStatus.Yellow -> LayerAdvance("先稳基础 · 可推进基础任务", FsTone.Gold)
            SleepFoundationRegistry.FoundationStatus.Red -> LayerAdvance("基础优先 · 暂缓推进", FsTone.Risk)
            SleepFoundationRegistry.FoundationStatus.Unknown -> LayerAdvance("补资料后重新评估", FsTone.Neutral)
        }
    } else {
        when (status) {
            SleepFoundationRegistry.FoundationStatus.Green -> LayerAdvance("允许按管理方向推进", FsTone.Jade)
            // For a Yellow foundation, non-foundation layers stay at monitoring or low dose and do
            // not increase the dose, as the second stage-layer rule requires.
            SleepFoundationRegistry.FoundationStatus.Yellow -> LayerAdvance("仅监测/低剂量 · 不加量", FsTone.Gold)
            SleepFoundationRegistry.FoundationStatus.Red -> LayerAdvance("不推进 · 转专业评估", FsTone.Risk)
            SleepFoundationRegistry.FoundationStatus.Unknown -> LayerAdvance("只补资料/监测 · 不加量", FsTone.Neutral)
        }
    }
}

@Composable
fun A33JourneyScreen(onOpen: (String) -> Unit) {
    // A new value from any of these three flows causes recomposition; the snapshot below is
    // rebuilt only if one of its keys has changed.
    val journey by JourneyStore.state.collectAsState()
    val session by SubjectSession.currentId.collectAsState()
    val metrics by LocalLocator.current.liveMetrics.byMetric.collectAsState()
    // The snapshot receives only evidence whose subjectId equals the current session, so evidence
    // for other subjects never reaches it.
    val snapshot = remember(journey, metrics, session) {
        TheorySnapshotFactory.build(
            session,
            journey,
            metrics,
            journey.evidence.filter { it.subjectId == session },
        )
    }
    // A blank stage becomes null, which can never equal a stage name, so it falls into the
    // no-match case.
    val currentName = snapshot.steadyStage?.takeIf { it.isNotBlank() }
    // 未匹配到任何阶段时没有“当前”，进度停在第一阶段
    val matchedIdx = STAGE_DEFS.indexOfFirst { it.first == currentName }
    // For example, a steadyStage of "调整观察" gives matchedIdx 3, so stages 0–2 are marked done and
    // stage 3 is current. An unknown name gives -1: currentIdx becomes 0, but no stage is flagged
    // done or current.
    val hasCurrent = matchedIdx >= 0
    val currentIdx = if (hasCurrent) matchedIdx else 0
    val stages = STAGE_DEFS.mapIndexed { i, d ->
        Stage(d.first, d.second,
            hasCurrent && i < currentIdx,
            hasCurrent && i == currentIdx)
    }
    // STAGE_DEFS is not empty, so cur always exists. next is null when the current stage is the
    // last one, "阶段完成".
    val cur = stages[currentIdx]
    val next = stages.getOrNull(currentIdx + 1)
    // Only the first plan change for this subject that is under review is picked; further ones are
    // not shown.
    val pendingReview = journey.planChanges.firstOrNull {
        it.subjectId == session && it.status == PlanChangeStatus.UnderReview
    }
    val journeyItems = snapshot.domains.map { domain ->
        val available = domain.evidence.filter { it.status == EvidenceStatus.Available }
        // With no Available evidence, the summary names the first missing item, or the domain
        // purpose if nothing is listed as missing. Otherwise it shows up to two items joined with
        // "；". With 3 available and 2 missing, it lists two items and then adds "另有 2 项待补资料".
        val summary = if (available.isEmpty()) {
            "待补资料：${domain.missing.firstOrNull()?.label ?: domain.purpose}（未知不等于正常）"
        } else {
            available.take(2).joinToString(separator = "；") { item ->
                val value = item.value ?: item.note ?: "已记录"
                "${item.label}：$value"
            } + if (domain.missing.isNotEmpty()) "；另有 ${domain.missing.size} 项待补资料" else ""
        }
        Hdeb(domain.domain.name, domain.domain.displayName, available.isNotEmpty(), summary)
    }
    // A layer not in this map gets an empty note through orEmpty.
    val layerNotes = mapOf(
        Layer.Zongshen to "自上而下 · 目标约束",
        Layer.Zhoushen to "双向运行 · 假设检验",
        Layer.Cangshen to "自下而上 · 观察进入",
    )
    val layers = snapshot.layers.map { layer ->
        ThreeLayer(
            layer.name,
            layer.question,
            layer.items.ifEmpty { listOf("当前无可用条目：待补资料后再判断") }.joinToString("；"),
            layerNotes[layer.layer].orEmpty(),
        )
    }
    val methods = snapshot.methods.map { method ->
        FiveMethod(
            method.name,
            method.note,
            method.coverage.label,
            when (method.coverage) {
                TheoryRegistry.MethodCoverage.Established -> FsTone.Jade
                TheoryRegistry.MethodCoverage.Sparse -> FsTone.Gold
                TheoryRegistry.MethodCoverage.NotEstablished -> FsTone.Neutral
            },
        )
    }
    // find returns the first Foundation layer, or null if there is none; the foundation section
    // receives that null.
    val baseLayer = SleepFoundationRegistry.multiDiseaseLayers.find {
        it.role == SleepFoundationRegistry.LayerRole.Foundation
    }
    val diseaseLayers = SleepFoundationRegistry.multiDiseaseLayers.filter {
        it.role == SleepFoundationRegistry.LayerRole.Disease
    }

    // Sections are drawn in this order. The stale-plan section appears only when pendingReview is
    // not null.
    FsScaffold(
        header = { Text(JOURNEY_TOC.joinToString(" · ")) },
    ) {
        JourneyHeroSection(
            hasFile = hasCurrent,
            goal = snapshot.goal,
            pathwayName = snapshot.pathwayName,
            stageIndex = currentIdx,
            currentStage = cur,
        )
        JourneyAnswerSection(
            hasFile = hasCurrent,
            index = currentIdx,
            currentStage = cur,
            stage = next,
        )
        JourneyStageOverviewSection(
            stages = stages,
            currentIdx = currentIdx,
            cur = cur,
            next = next,
            hasCurrent = hasCurrent,
            onOpen = onOpen,
        )
        JourneySentenceSection(onOpen = onOpen)
        JourneyLoopSection(onOpen = onOpen)
        JourneyHdebSection(journeyItems, onOpen)
        JourneyThreeLayersSection(threeLayers = layers, onOpen = onOpen)
        JourneyFiveMethodsSection(fiveMethods = methods, onOpen = onOpen)
        JourneyPrescriptionSection()
        JourneyFoundationSection(currentStage = cur, currentLayer = baseLayer, diseaseLayers = diseaseLayers)
        JourneyReviewSection(onOpen = onOpen)
        pendingReview?.let { JourneyStaleSection(it, onOpen) }
        JourneyTheorySection()
        JourneyConceptSection(onOpen = onOpen)
    }
}

/** 资料缺口措辞与对应的支持方式 */
internal val GAP_LEGEND = listOf(
    "还需要补的数据" to "补资料",
    "待补行为记录" to "行动支持",
    "待补环境信息" to "改善执行条件",
    "待补服务" to "人工服务（如健康管理师服务）",
    "待补用品" to "确有物品需求，须带无购买替代/已有用品/专业适用性/预算",
)

/** 进程 6 阶段文案——“当前”阶段由快照的 steadyStage 决定 */
private val STAGE_DEFS = listOf(
    "资料准备" to "先补齐最小必需资料，能补多少补多少。",
    "基线观察" to "先用 7 天左右的数据看清现状，再谈方案。",
    "启动执行" to "按第一版方案开始做，每天有明确动作。",
    "调整观察" to "每周复盘，按结果小幅微调。",
    "维持跟踪" to "稳定后降低频率，保留回访节点。",
    "阶段完成" to "收尾并决定维持、简化还是结束。",
)
