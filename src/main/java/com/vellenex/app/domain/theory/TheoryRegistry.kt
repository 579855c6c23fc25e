/*
 * Holds the fixed reference tables behind the evidence model: stage questions, a glossary, three
 * layer definitions, four domain definitions, five method definitions and four built-in pathway
 * theories. Everything is built once, when the object is first touched, and after that it is only
 * read. A caller resolves a pathway id through theoryFor. That function checks the built-in list
 * first, then DiseasePathwayTheory.of, and ends at the sleep pathway, so it never returns null.
 * unknownEvidence then turns the resolved pathway's requirement list into placeholder
 * EvidenceItems for one subject, all marked Unknown and with no value.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxStage

object TheoryRegistry {
    /**
     * Both are const vals, so their values are inlined at use sites; callers in other modules see
     * a change only after they are recompiled.
     */
    const val VERSION: String = "theory-core-v1.0"
    const val DISPLAY_VERSION: String = "理论核心 v1.0"

    /**
     * Grades how far a method is built out within a pathway, and label is the display text.
     * MethodCoverageRule pairs this with a separate main flag, so coverage alone does not decide
     * whether a method is primary.
     */
    enum class MethodCoverage(val label: String) {
        Established("已建立"),
        Sparse("稀疏建立"),
        NotEstablished("未建立")
    }

    /**
     * One row per domain. missingAction states what is limited when that domain's evidence is
     * absent, instead of letting the gap be filled in.
     */
    data class DomainDefinition(
        val domain: Domain,
        val name: String,
        val purpose: String,
        val missingAction: String
    )

    /**
     * Ties a layer to the question it answers and to the domains and methods it draws on, in the
     * order written in `layers`.
     */
    data class LayerDefinition(
        val layer: Layer,
        val name: String,
        val question: String,
        val domains: List<Domain>,
        val methods: List<WuMethod>
    )

    data class MethodDefinition(
        val method: WuMethod,
        val action: String,
        val primaryDomains: List<Domain>
    )

    /**
     * The id is reused as the EvidenceItem id produced by unknownEvidence, so ids must stay unique
     * within one pathway. The shown pathways keep a prefix per pathway: ev-, htn-, glu- and ua-.
     * The required flag separates must-have items from ones that can be supplied later.
     */
    data class EvidenceRequirement(
        val id: String,
        val domain: Domain,
        val label: String,
        val required: Boolean,
        val hint: String,
        val nextAction: String
    )

    /**
     * main and coverage vary independently. In the uric acid pathway Kai is Established yet not
     * main, while every other Established rule shown is main.
     */
    data class MethodCoverageRule(
        val method: WuMethod,
        val coverage: MethodCoverage,
        val main: Boolean,
        val note: String
    )

    /**
     * Each built-in pathway gives layerFocus for the same three layers listed in `layers`, and
     * methodRules with exactly one rule for each of the five methods in `methods`.
     */
    data class PathwayTheory(
        val pathwayId: String,
        val name: String,
        val goal: String,
        val layerFocus: Map<Layer, String>,
        val requirements: List<EvidenceRequirement>,
        val methodRules: List<MethodCoverageRule>,
        val redFlags: List<String>
    )

    data class StageDefinition(
        val key: String,
        val name: String,
        val question: String
    )

    /**
     * Built by mapping every RxStage entry in declaration order, so the list follows RxStage's
     * order. The key is the enum name lowercased, so RxStage.Baseline gives "baseline"; the name
     * comes from the stage's own label.
     */
    val stages: List<StageDefinition> = RxStage.entries.map { stage ->
        StageDefinition(
            key = stage.name.lowercase(),
            name = stage.label,
            question = when (stage) {
                // The when is used as an expression with no else branch, so adding a new RxStage
                // entry stops this from compiling until a question is written for it.
                RxStage.Prep -> "本阶段最小必需资料是否齐备？缺项标未知，不编造。"
                RxStage.Baseline -> "观察窗口与基线是否合格？不把首个正常值当基线。"
                RxStage.Start -> "必要条件满足的组件是否已独立启动？不等待全部齐套。"
                RxStage.Adjust -> "执行反馈是否需要调整非医疗任务？医疗变更须重新签署。"
                RxStage.Maintain -> "达标后维持期观察是否稳定？不用打卡数替代结果。"
                RxStage.Complete -> "复盘确认：维持、简化、补资料、调整、暂停、复诊或结束？"
            }
        )
    }

    /**
     * mapOf keeps insertion order when iterated, and a repeated key keeps only its last value, so
     * adding a duplicate key silently replaces the earlier entry.
     */
    val glossary: Map<String, String> = mapOf(
        "神觉察" to "戒指等物理终端持续采集，作为三层理解与五法行动的证据入口",
        "觉察链" to "终端觉察 → 藏神事实 → 轴神假设 → 五法行动 → 阶段复盘",
        "总神" to "整体目标、方向与阶段优先级",
        "轴神" to "各域之间的相互影响与待验证假设",
        "藏神" to "某一域的具体事实、指标与执行状态",
        "H" to "人文神识：目标、困扰、压力、执行障碍与自述",
        "D" to "饮食摄入：饮食结构、摄入时间与行为",
        "E" to "环境参数：光照、作息、测量条件与场景",
        "B" to "生理生化：设备观察、自测、检查、用药与诊断资料",
        "安神" to "降低唤醒、稳定节律与睡眠环境",
        "解郁" to "识别执行障碍、情绪与压力负荷",
        "开窍" to "理解指标、测量方法与资料含义",
        "定志" to "约定目标、建立执行节律与复盘",
        "养正" to "经审核的饮食、营养与日常支持"
    )

    /**
     * Each layer names two domains and two methods. Kai appears under two layers, so a method is
     * not owned by a single layer.
     */
    val layers: List<LayerDefinition> = listOf(
        LayerDefinition(Layer.Zongshen, "总神", "目标是什么？当前阶段先做什么、后做什么？", listOf(Domain.H, Domain.E), listOf(WuMethod.Ding, WuMethod.An)),
        LayerDefinition(Layer.Zhoushen, "轴神", "哪些因素在相互影响？哪些是假设、哪些已有证据？", listOf(Domain.D, Domain.E), listOf(WuMethod.Jie, WuMethod.Kai)),
        LayerDefinition(Layer.Cangshen, "藏神", "具体事实是什么？指标、执行和自述分别是什么状态？", listOf(Domain.B, Domain.H), listOf(WuMethod.Yang, WuMethod.Kai))
    )

    /**
     * Rows are ordered H, D, E, B, one per domain value used across the pathways below.
     */
    val domains: List<DomainDefinition> = listOf(
        DomainDefinition(Domain.H, "人文神识", "目标、困扰、压力、执行障碍与自述状态", "缺少时只限制需要主观状态的判断，不推断心理或精神诊断"),
        DomainDefinition(Domain.D, "饮食摄入", "饮食结构、摄入时间、咖啡因/酒精/嘌呤/碳水等行为", "缺少时限制饮食相关任务与营养适配，不填造摄入"),
        DomainDefinition(Domain.E, "环境参数", "光照、作息、测量条件、饮水条件、应酬场景", "缺少时限制环境与行为任务，不假定生活条件"),
        DomainDefinition(Domain.B, "生理生化", "设备观察、自测记录、检查报告、用药与诊断资料", "缺少时只限制依赖该指标的判断，不替代医疗检查")
    )

    /**
     * primaryDomains lists the domains each method mainly draws on; only Jie has a single domain.
     */
    val methods: List<MethodDefinition> = listOf(
        MethodDefinition(WuMethod.An, "降低唤醒、稳定节律与睡眠环境", listOf(Domain.H, Domain.E)),
        MethodDefinition(WuMethod.Jie, "识别执行障碍、情绪与压力负荷", listOf(Domain.H)),
        MethodDefinition(WuMethod.Kai, "理解指标、测量方法与资料含义", listOf(Domain.B, Domain.H)),
        MethodDefinition(WuMethod.Ding, "约定目标、建立执行节律与复盘", listOf(Domain.H, Domain.B)),
        MethodDefinition(WuMethod.Yang, "经审核的饮食、营养与日常支持", listOf(Domain.D, Domain.B))
    )

    /**
     * This is the final fallback for theoryFor, so any id that matches nothing ends up with these
     * contents. It has 11 requirements, 9 of them required, and three main methods: An, Ding and
     * Yang.
     */
    private val SLEEP: PathwayTheory = PathwayTheory(
        pathwayId = "sleep",
        name = "睡眠路径",
        goal = "重建稳定睡眠节律，白天恢复精力",
        layerFocus = mapOf(
            Layer.Zongshen to "先把目标收敛为可观察的节律指标：上床时间、入睡时间、夜间觉醒",
            Layer.Zhoushen to "晚间咖啡因、卧室光线、作息波动是当前主要假设，需逐项验证",
            Layer.Cangshen to "入睡时间、夜间心率/HRV/血氧与白天精力自述是当前可直接引用的事实"
        ),
        requirements = listOf(
            EvidenceRequirement("ev-h1", Domain.H, "主要困扰", true, "用用户语言描述最想改善的睡眠问题", "在建档中补充主要困扰"),
            EvidenceRequirement("ev-h2", Domain.H, "白天状态", true, "白天精力、注意力、困倦程度", "在建档中补充白天状态"),
            EvidenceRequirement("ev-d1", Domain.D, "晚间摄入", true, "晚餐、夜宵、浓茶/咖啡的时间与量", "记录 3 天晚间摄入"),
            EvidenceRequirement("ev-d2", Domain.D, "咖啡因时间", true, "最后一次咖啡因摄入时间", "记录咖啡因时间"),
            EvidenceRequirement("ev-e1", Domain.E, "作息条件", true, "入睡时间、卧室光线、噪音", "补充卧室环境与作息"),
            EvidenceRequirement("ev-e2", Domain.E, "班次/作息规律", true, "工作日与周末作息差异", "补充作息规律"),
            EvidenceRequirement("ev-b1", Domain.B, "夜间心率", true, "设备夜间心率均值或趋势", "绑定设备或补录夜间心率"),
            EvidenceRequirement("ev-b2", Domain.B, "夜间血氧", true, "设备夜间血氧均值/最低值", "绑定设备或补录血氧"),
            EvidenceRequirement("ev-b3", Domain.B, "HRV（夜间）", true, "设备夜间 HRV 趋势", "绑定设备或补录 HRV"),
            EvidenceRequirement("ev-b4", Domain.B, "既往诊断", false, "是否有睡眠/呼吸相关诊断", "可稍后补传病历"),
            EvidenceRequirement("ev-b5", Domain.B, "当前用药", false, "是否长期用药及可能影响睡眠的药物", "可稍后补充用药信息")
        ),
        methodRules = listOf(
            MethodCoverageRule(WuMethod.An, MethodCoverage.Established, true, "主法：降低睡前唤醒、调整光线与节律"),
            MethodCoverageRule(WuMethod.Jie, MethodCoverage.Sparse, false, "识别压力与执行障碍，按需建立"),
            MethodCoverageRule(WuMethod.Kai, MethodCoverage.Sparse, false, "解释指标与测量方法，避免误读"),
            MethodCoverageRule(WuMethod.Ding, MethodCoverage.Established, true, "主法：目标约定、执行节律与复盘"),
            MethodCoverageRule(WuMethod.Yang, MethodCoverage.Established, true, "主法：饮食与营养支持，经安全筛查")
        ),
        redFlags = listOf(
            "持续失眠超过 2 周且白天功能明显受损 → 转专业评估",
            "疑似夜间呼吸暂停/明显低氧信号 → 提示就医，不在 App 内诊断"
        )
    )

    /**
     * Has 10 requirements, 6 of them required, and marks An as NotEstablished with no main role.
     */
    private val HYPERTENSION: PathwayTheory = PathwayTheory(
        pathwayId = "hypertension",
        name = "血压管理路径",
        goal = "建立可复核的家庭血压观察与稳态管理节律",
        layerFocus = mapOf(
            Layer.Zongshen to "把目标收敛为规范的早晚测量节律与复盘窗口",
            Layer.Zhoushen to "钠摄入、压力、测量条件与作息是血压波动的主要假设",
            Layer.Cangshen to "早晚血压、静息心率、不适记录与用药引用是可追溯事实"
        ),
        requirements = listOf(
            EvidenceRequirement("htn-h1", Domain.H, "压力与执行负担", true, "测量畏难、工作压力、执行障碍", "补充压力与执行负担"),
            EvidenceRequirement("htn-h2", Domain.H, "不适记录", false, "头晕、心悸、胸闷等", "出现不适时记录"),
            EvidenceRequirement("htn-d1", Domain.D, "盐摄入", true, "每日食盐当量、外卖/加工食品频次", "记录 3 天盐摄入"),
            EvidenceRequirement("htn-d2", Domain.D, "饮酒/夜宵", false, "饮酒频次与量", "按需记录"),
            EvidenceRequirement("htn-e1", Domain.E, "家庭测量条件", true, "静坐 5 分钟、袖带位置、测量时间", "确认测量条件"),
            EvidenceRequirement("htn-e2", Domain.E, "作息与活动", false, "睡眠、活动与压力场景", "按需补充"),
            EvidenceRequirement("htn-b1", Domain.B, "家庭血压记录", true, "早晚静息血压，连续 7 天", "开始早晚测量"),
            EvidenceRequirement("htn-b2", Domain.B, "静息心率", true, "测量时的心率", "测量时同步记录心率"),
            EvidenceRequirement("htn-b3", Domain.B, "当前用药", true, "降压药名称、剂量与执行情况", "补充用药引用或确认无用药"),
            EvidenceRequirement("htn-b4", Domain.B, "既往诊断/检查", false, "诊断、化验、心电图", "可稍后补传")
        ),
        methodRules = listOf(
            MethodCoverageRule(WuMethod.Ding, MethodCoverage.Established, true, "主法：早晚测量节律、提醒与复盘"),
            MethodCoverageRule(WuMethod.Yang, MethodCoverage.Established, true, "主法：钠摄入与营养支持"),
            MethodCoverageRule(WuMethod.Jie, MethodCoverage.Sparse, false, "识别测量畏难与执行障碍"),
            MethodCoverageRule(WuMethod.Kai, MethodCoverage.Sparse, false, "解释 PPG 趋势与规范测量"),
            MethodCoverageRule(WuMethod.An, MethodCoverage.NotEstablished, false, "未建立——按真实需求稀疏建立")
        ),
        redFlags = listOf(
            "连续异常读数或伴胸痛、明显头晕/心悸 → 转专业队列并提示就医",
            "达到危急值 → 立即就医，App 不给出自行调药建议"
        )
    )

    /**
     * Has 9 requirements, 6 of them required, and it is the only built-in pathway with a single
     * E-domain requirement.
     */
    private val GLUCOSE: PathwayTheory = PathwayTheory(
        pathwayId = "glucose",
        name = "糖代谢管理路径",
        goal = "建立可持续的饮食节律与血糖观察",
        layerFocus = mapOf(
            Layer.Zongshen to "把目标收敛为可执行的进食节律与记录窗口",
            Layer.Zhoushen to "碳水节律、餐后活动、应酬与睡眠是血糖波动的主要假设",
            Layer.Cangshen to "空腹/餐后血糖、活动、睡眠与用药引用是可追溯事实"
        ),
        requirements = listOf(
            EvidenceRequirement("glu-h1", Domain.H, "饮食执行障碍", true, "应酬、外卖、记录负担", "补充执行障碍"),
            EvidenceRequirement("glu-h2", Domain.H, "压力与睡眠", false, "压力、睡眠与白天精力", "按需补充"),
            EvidenceRequirement("glu-d1", Domain.D, "三餐碳水节律", true, "主食份量、进食时间、加餐", "记录 3 天饮食"),
            EvidenceRequirement("glu-d2", Domain.D, "含糖饮料/夜宵", false, "含糖饮料、甜点、夜宵", "按需记录"),
            EvidenceRequirement("glu-e1", Domain.E, "进食时间与活动条件", true, "三餐时间、餐后活动条件", "补充进食与活动条件"),
            EvidenceRequirement("glu-b1", Domain.B, "空腹血糖", true, "空腹血糖记录，保留原单位", "开始空腹血糖记录"),
            EvidenceRequirement("glu-b2", Domain.B, "餐后血糖", true, "餐后 2 小时血糖", "开始餐后血糖记录"),
            EvidenceRequirement("glu-b3", Domain.B, "当前用药", true, "降糖药/胰岛素及执行情况", "补充用药引用或确认无用药"),
            EvidenceRequirement("glu-b4", Domain.B, "糖化/检查报告", false, "HbA1c、OGTT 等", "可稍后补传")
        ),
        methodRules = listOf(
            MethodCoverageRule(WuMethod.Yang, MethodCoverage.Established, true, "主法：饮食节律与营养支持"),
            MethodCoverageRule(WuMethod.Ding, MethodCoverage.Established, true, "主法：记录节律、提醒与复盘"),
            MethodCoverageRule(WuMethod.Jie, MethodCoverage.Sparse, false, "识别应酬与执行障碍"),
            MethodCoverageRule(WuMethod.Kai, MethodCoverage.Sparse, false, "解释单位与血糖趋势"),
            MethodCoverageRule(WuMethod.An, MethodCoverage.NotEstablished, false, "未建立——按真实需求稀疏建立")
        ),
        redFlags = listOf(
            "低血糖信号 → 按医嘱处理并转专业入口",
            "明显乏力、恶心、呼吸异常 → 提示及时就医"
        )
    )

    /**
     * Has 8 requirements, and all are required except ua-h2. Unlike the other pathways, Kai here
     * is Established while not main.
     */
    private val URIC_ACID: PathwayTheory = PathwayTheory(
        pathwayId = "uric_acid",
        name = "尿酸·痛风管理路径",
        goal = "降低尿酸波动风险，建立饮水与饮食节律",
        layerFocus = mapOf(
            Layer.Zongshen to "把目标收敛为饮水、饮食与复查节律",
            Layer.Zhoushen to "嘌呤/饮酒、饮水条件、聚餐场景是尿酸波动的主要假设",
            Layer.Cangshen to "尿酸检查记录、关节症状、饮水执行是可追溯事实"
        ),
        requirements = listOf(
            EvidenceRequirement("ua-h1", Domain.H, "聚餐/饮酒场景", true, "聚餐频次、饮酒诱因、执行障碍", "补充场景与诱因"),
            EvidenceRequirement("ua-h2", Domain.H, "饮水习惯", false, "日常饮水量与提醒习惯", "按需补充"),
            EvidenceRequirement("ua-d1", Domain.D, "嘌呤摄入", true, "内脏、浓汤、贝类、红肉频次", "记录 3 天饮食"),
            EvidenceRequirement("ua-d2", Domain.D, "饮酒", true, "啤酒/白酒频次与量", "记录饮酒情况"),
            EvidenceRequirement("ua-e1", Domain.E, "饮水条件与作息", true, "工作环境、饮水可得性、作息", "补充饮水条件"),
            EvidenceRequirement("ua-b1", Domain.B, "最近尿酸检查", true, "最近一次血尿酸值与时间", "补传检查记录"),
            EvidenceRequirement("ua-b2", Domain.B, "关节症状", true, "红肿热痛、发作时间", "出现症状时记录"),
            EvidenceRequirement("ua-b3", Domain.B, "当前用药", true, "降尿酸/抗炎镇痛用药", "补充用药引用或确认无用药")
        ),
        methodRules = listOf(
            MethodCoverageRule(WuMethod.Yang, MethodCoverage.Established, true, "主法：低嘌呤饮食与营养支持"),
            MethodCoverageRule(WuMethod.Ding, MethodCoverage.Established, true, "主法：饮水节律、提醒与条件复盘"),
            MethodCoverageRule(WuMethod.Jie, MethodCoverage.Sparse, false, "识别聚餐/饮酒场景障碍"),
            MethodCoverageRule(WuMethod.Kai, MethodCoverage.Established, false, "解释尿酸检查记录与急性发作识别"),
            MethodCoverageRule(WuMethod.An, MethodCoverage.NotEstablished, false, "未建立——按真实需求稀疏建立")
        ),
        redFlags = listOf(
            "急性关节红肿热痛或发热 → 提示就医，不输出管理建议",
            "肾功能异常/用药调整 → 由医疗主体判断"
        )
    )

    /**
     * List order matters only for lookup: theoryFor takes the first entry whose pathwayId matches.
     * Because this list is checked before DiseasePathwayTheory.of, an id such as "glucose" always
     * resolves to GLUCOSE here. A null id matches none of these, since every built-in pathwayId is
     * a non-null string.
     */
    val pathways: List<PathwayTheory> = listOf(SLEEP, HYPERTENSION, GLUCOSE, URIC_ACID)

    // Unknown ids fall back to the disease pathway registry, then to the sleep pathway.
    fun theoryFor(pathwayId: String?): PathwayTheory =
        pathways.firstOrNull { it.pathwayId == pathwayId } ?: DiseasePathwayTheory.of(pathwayId) ?: SLEEP

    /**
     * Produces one item per requirement in the pathway's order; for example, the sleep pathway
     * gives 11 items with ids ev-h1 through ev-b5. Every item starts with a null value and Unknown
     * status, and its note is the hint, then "；", then the nextAction. Because ids come straight
     * from the requirements, items for different subjects share ids and differ only by subjectId.
     * An unknown or null pathwayId still yields the requirements of whichever pathway theoryFor
     * falls back to.
     */
    fun unknownEvidence(pathwayId: String?, subjectId: String): List<EvidenceItem> =
        theoryFor(pathwayId).requirements.map { requirement ->
            EvidenceItem(
                id = requirement.id,
                subjectId = subjectId,
                domain = requirement.domain,
                label = requirement.label,
                value = null,
                status = EvidenceStatus.Unknown,
                source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                note = requirement.hint + "；" + requirement.nextAction
            )
        }
}
