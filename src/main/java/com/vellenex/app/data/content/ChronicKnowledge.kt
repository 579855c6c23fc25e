/*
 * Builds a fixed, in-memory catalog of 24 health-education articles, six for each of four topic
 * keys (sleep, hypertension, glucose, uric_acid), and answers lookups over it. Shared citation
 * records are declared first and reused by several articles. Each article is assembled from sec()
 * section records and passed through article(), which adds the fields every article has in common.
 * The articles are then gathered into `all` in a fixed order and filtered into `published`, and
 * forPathway and byId read only from `published`. Kotlin initializes object properties top to
 * bottom, so the references must stay above the articles and the articles above `all`.
 */
package com.vellenex.app.data.content

object ChronicKnowledge {

    /**
     * A single label for the whole content set. It is separate from the per-article version that
     * article() fixes, so changing one leaves the other as it is.
     */
    val contentVersion = "theory-core-v1.0-content-v1.0"

    /**
     * Citation records shared across articles. The urlOrDoi field holds either a bare DOI, as
     * here, or a full web address (see REF_HYPERTENSION and REF_DIET), so code reading it cannot
     * assume one format. The year field need not match the year in the title: here the title names
     * an earlier year than the stored value.
     */
    private val REF_INSOMNIA = KnowledgeReference(
        title = "中国成人失眠诊断与治疗指南（2017版）",
        organization = "中华医学会神经病学分会、睡眠障碍学组",
        year = 2018,
        urlOrDoi = "10.3760/cma.j.issn.1006-7876.2018.05.002",
    )

    /**
     * Paired with REF_INSOMNIA in SLEEP_01, SLEEP_02 and SLEEP_05, so all three reference lists
     * hold this one instance.
     */
    private val REF_INSOMNIA_ANXIETY = KnowledgeReference(
        title = "中国成人失眠伴抑郁焦虑诊治专家共识",
        organization = "中华医学会神经病学分会等",
        year = 2020,
        urlOrDoi = "10.3760/cma.j.cn113694-20190701-00398",
    )

    /**
     * Cited only by the sleep articles on caffeine and alcohol, breathing pauses and device data
     * (SLEEP_03, SLEEP_04, SLEEP_06), and by no other topic.
     */
    private val REF_OSAHS = KnowledgeReference(
        title = "成人阻塞性睡眠呼吸暂停基层诊疗指南（2018年）",
        organization = "中华医学会、中华医学会杂志社、中华医学会全科医学分会等",
        year = 2019,
        urlOrDoi = "10.3760/cma.j.issn.1671-7368.2019.01.007",
    )

    /**
     * The citation for all six hypertension articles, and the only one for five of them; HTN_03
     * adds REF_DIET as a second entry. Its urlOrDoi is a web address rather than a DOI.
     */
    private val REF_HYPERTENSION = KnowledgeReference(
        title = "中国高血压防治指南（2024年修订版）",
        organization = "中国高血压防治指南修订委员会、高血压联盟（中国）等",
        year = 2024,
        urlOrDoi = "http://zhgxyzz.xml-journal.net/article/2024/7",
    )

    /**
     * Cited by every glucose article; GLU_02 is the only one that also cites REF_DIET.
     */
    private val REF_DIABETES = KnowledgeReference(
        title = "中国2型糖尿病防治指南（2020年版）",
        organization = "中华医学会糖尿病学分会",
        year = 2021,
        urlOrDoi = "10.3760/cma.j.cn115791-20210221-00095",
    )

    /**
     * Cited by every uric-acid article; UA_02 and UA_03 also cite REF_DIET.
     */
    private val REF_URIC_ACID = KnowledgeReference(
        title = "中国高尿酸血症与痛风诊疗指南（2019）",
        organization = "中华医学会内分泌学分会",
        year = 2020,
        urlOrDoi = "10.3760/cma.j.issn.1000-6699.2020.01.001",
    )

    /**
     * The one citation shared across three topics. HTN_03, GLU_02, UA_02 and UA_03 each list it
     * second, after their topic's own guideline. Like REF_HYPERTENSION, it stores a web address in
     * urlOrDoi.
     */
    private val REF_DIET = KnowledgeReference(
        title = "中国居民膳食指南（2022）",
        organization = "中国营养学会",
        year = 2022,
        urlOrDoi = "https://www.cnsoc.org/scienpopuln/642220200.html",
    )

    /**
     * Every article has one shape: seven sec() calls keyed what, risk, assess, evidence, action,
     * misconception and whenToSeeDoctor, in that order and each with two paragraphs, then
     * references, three tag lists and a nextAction line. forPathway groups by pathwayId alone, so
     * it must equal a key in `pathways` for the article to show under a labelled topic; nothing
     * here checks that. The lenses and roles values are stored unchanged as domainTags and
     * methodTags.
     */
    private val SLEEP_01 = article(
        id = "ck-sleep-01",
        pathwayId = "sleep",
        title = "睡眠稳态与节律：先理解，再谈改善",
        subtitle = "睡眠不是「睡够 8 小时」一个数字，而是节律、压力与行为的共同结果。",
        category = "基础认知",
        sections = listOf(
            sec("what", "是什么", "睡眠由昼夜节律（约 24 小时的内在校准）与睡眠稳态（清醒越久、睡眠压力越高）共同调节。", "睡眠分期通常分为浅睡、深睡、REM 与清醒；不同阶段承担不同恢复功能，单看总时长不足以判断睡眠质量。"),
            sec("risk", "谁需要关注", "长期入睡困难、夜间频繁醒来、早醒，或白天困倦、注意力下降、情绪波动明显的人。", "打鼾伴呼吸暂停、晨起头痛、白天嗜睡的人，需要优先排查睡眠呼吸问题，而不是只做「助眠」。"),
            sec("assess", "如何评估", "先记录 1–2 周的作息、上床/入睡/醒来时间、夜间觉醒与白天状态，再结合设备趋势看变化。", "设备提供的睡眠分期多为按设备推算，适合看趋势，不适合单独作为诊断依据。"),
            sec("evidence", "证据与边界", "失眠的诊断与治疗以临床评估为基础；CBT-I（失眠认知行为治疗）是成人慢性失眠的一线非药物干预之一。", "平台科普只解释原则，不替代医生的诊断与治疗方案。"),
            sec("action", "可以做什么", "固定起床时间，优先稳定节律；白天获得足够光照，睡前降低光线与刺激。", "把「今晚必须睡着」改成「按计划上床、睡不着就离床放松」，减少对睡眠的过度关注。"),
            sec("misconception", "常见误区", "「补觉能抵消熬夜」并不完全成立；频繁补觉会进一步打乱节律。", "「深睡越长越好」也不准确；睡眠结构需要结合年龄、状态与白天功能综合看。"),
            sec("whenToSeeDoctor", "何时就医", "失眠持续数周并明显影响白天功能，或伴随明显情绪问题、药物/酒精依赖时，建议专业评估。", "出现呼吸暂停、夜间憋醒、明显白天嗜睡或驾驶时打瞌睡，应尽快就医。"),
        ),
        references = listOf(REF_INSOMNIA, REF_INSOMNIA_ANXIETY),
        pathways = listOf("总神", "轴神", "藏神"),
        lenses = listOf("H", "E", "B"),
        roles = listOf("安神", "定志"),
        nextAction = "查看今日睡眠任务，并按 7 天窗口观察趋势",
    )

    /**
     * byId matches on id alone, so each id must stay unique; with a duplicate, byId would return
     * whichever comes first in `all`. The topic part of these ids is a short form (htn, glu, ua)
     * that differs from pathwayId, so grouping depends on pathwayId, never on the id. This is the
     * only article with three roles and the only one tagged 解郁.
     */
    private val SLEEP_02 = article(
        id = "ck-sleep-02",
        pathwayId = "sleep",
        title = "失眠的识别与 CBT-I 原则",
        subtitle = "失眠不是「意志力不够」，而是一种可以被评估和干预的状态。",
        category = "评估与监测",
        sections = listOf(
            sec("what", "是什么", "失眠通常指尽管有合适的睡眠机会和环境，仍持续存在入睡困难、维持睡眠困难或早醒，并造成白天功能受损。", "偶尔一两晚睡不好不等于失眠；持续时间、频率和白天影响是关键。"),
            sec("risk", "谁需要关注", "持续 3 个月以上、每周多次、并影响白天工作/学习/情绪的人，属于慢性失眠的常见范围。", "伴有焦虑、抑郁、疼痛、呼吸问题或长期用药的人，需要同时处理相关问题。"),
            sec("assess", "如何评估", "记录睡眠日记：上床时间、入睡潜伏期、夜醒次数、起床时间、白天困倦与咖啡因/酒精。", "必要时由专业人员使用量表与临床访谈评估，平台不自行给出失眠诊断。"),
            sec("evidence", "证据与边界", "CBT-I 的核心包括睡眠限制、刺激控制、认知调整与放松训练；指南将其列为成人慢性失眠的重要干预。", "镇静催眠药需由医生评估获益与风险，平台不提供用药建议。"),
            sec("action", "可以做什么", "刺激控制：困了再上床；在床上不刷手机；睡不着超过一段时间就离床做安静的事，困了再回床。", "睡眠限制：在专业指导下逐步压缩卧床时间，提高睡眠效率，再逐步延长。"),
            sec("misconception", "常见误区", "「必须睡满 8 小时」不是所有人的硬指标；个体需求存在差异。", "「喝酒助眠」会改变睡眠结构并加重夜间觉醒，不应作为长期方法。"),
            sec("whenToSeeDoctor", "何时就医", "失眠伴随明显抑郁、焦虑、躁动或自伤念头时，应尽快寻求专业帮助。", "长期依赖安眠药、出现耐受或停药反跳时，应由医生评估调整。"),
        ),
        references = listOf(REF_INSOMNIA, REF_INSOMNIA_ANXIETY),
        pathways = listOf("总神", "轴神", "藏神"),
        lenses = listOf("H", "E", "B"),
        roles = listOf("安神", "解郁", "定志"),
        nextAction = "在今日任务中完成睡眠日记，连续记录 7 天",
    )

    /**
     * Tag lists differ in length and order from article to article and are passed through
     * unsorted, so code comparing them should not rely on position. This article's lenses start
     * with D, where the two before it start with H.
     */
    private val SLEEP_03 = article(
        id = "ck-sleep-03",
        pathwayId = "sleep",
        title = "咖啡因、酒精与睡眠：常见的「隐形干扰」",
        subtitle = "很多睡眠问题不是从床上开始，而是从下午那杯饮料开始。",
        category = "生活方式",
        sections = listOf(
            sec("what", "是什么", "咖啡因是中枢兴奋物质，半衰期个体差异较大；下午摄入后，晚间仍可能有部分残留。", "酒精可能让人更快入睡，但会改变后半夜睡眠结构并加重打鼾/呼吸暂停。"),
            sec("risk", "谁需要关注", "入睡慢、夜间易醒、早醒的人，以及打鼾或疑似呼吸暂停的人。", "对咖啡因敏感、焦虑水平较高、轮班或作息不规律的人更容易受影响。"),
            sec("assess", "如何评估", "记录最后摄入咖啡因的时间、种类与量，并与当晚入睡时间、夜醒次数对照观察。", "观察性关联只能提示可能性，不能直接证明因果；需要结合个人记录判断。"),
            sec("evidence", "证据与边界", "睡眠卫生建议通常包括限制晚间咖啡因与酒精；具体耐受量因人而异。", "平台不提供「几点后绝对不能喝」的统一处方，只建议用记录找到自己的边界。"),
            sec("action", "可以做什么", "尝试把最后一杯含咖啡因饮料提前，观察 1–2 周入睡时间变化。", "用无咖啡因饮品替代晚间习惯；如果饮酒，避免临睡前大量饮酒。"),
            sec("misconception", "常见误区", "「我喝了照样睡得着」不代表睡眠结构没有受影响。", "「小酌助眠」不适合作为长期改善睡眠的手段。"),
            sec("whenToSeeDoctor", "何时就医", "饮酒后出现明显打鼾、憋醒或白天嗜睡，应排查睡眠呼吸问题。", "减少咖啡因/酒精后出现明显戒断反应（头痛、心悸、震颤等）时，建议专业评估。"),
        ),
        references = listOf(REF_INSOMNIA, REF_OSAHS),
        pathways = listOf("轴神", "藏神"),
        lenses = listOf("D", "E", "H"),
        roles = listOf("安神", "开窍"),
        nextAction = "记录今日最后一次咖啡因摄入时间，纳入晚间观察",
    )

    /**
     * References keep the order written. Here REF_OSAHS comes before REF_INSOMNIA, the reverse of
     * SLEEP_03 and SLEEP_06, so the first entry is not always the same guideline within a topic.
     */
    private val SLEEP_04 = article(
        id = "ck-sleep-04",
        pathwayId = "sleep",
        title = "睡眠呼吸暂停警示：打鼾不只是「睡得香」",
        subtitle = "响亮打鼾、夜间憋醒、白天嗜睡，是需要认真对待的信号。",
        category = "就医边界",
        sections = listOf(
            sec("what", "是什么", "阻塞性睡眠呼吸暂停（OSA）指睡眠中上气道反复塌陷，导致呼吸暂停或低通气、血氧下降与睡眠片段化。", "它常与打鼾、夜间憋醒、晨起头痛、白天嗜睡同时出现。"),
            sec("risk", "谁需要关注", "体型偏胖、颈围较大、下颌后缩、长期打鼾、高血压难控制或有心血管疾病的人。", "长期饮酒、镇静药物使用、鼻咽部结构问题也会增加风险。"),
            sec("assess", "如何评估", "初步可用 STOP-BANG 等问题筛查，但确诊需要睡眠监测与专业评估。", "设备血氧趋势可提示夜间低氧，但不能替代睡眠监测诊断。"),
            sec("evidence", "证据与边界", "指南建议对疑似 OSA 的人进行规范评估；治疗包括生活方式、口腔矫治器、正压通气等，需由专业团队决定。", "平台不提供 OSA 诊断或呼吸机参数设置。"),
            sec("action", "可以做什么", "减少晚间酒精与镇静药物（需先咨询医生）；侧卧睡眠可能对部分人有帮助。", "体重管理、鼻腔通畅处理与规律作息可作为辅助；出现警示信号时优先就医。"),
            sec("misconception", "常见误区", "「打鼾说明睡得沉」是错误的；响亮而不规律的打鼾可能是呼吸暂停信号。", "「戴呼吸机不舒服就停」应和医生讨论调整，而不是自行放弃治疗。"),
            sec("whenToSeeDoctor", "何时就医", "夜间反复憋醒、明显白天嗜睡、驾驶时打瞌睡，或血氧反复明显下降，应尽快就医。", "已确诊 OSA 并接受治疗者，出现症状加重或设备不耐受时，应复诊调整。"),
        ),
        references = listOf(REF_OSAHS, REF_INSOMNIA),
        pathways = listOf("藏神", "轴神"),
        lenses = listOf("B", "E"),
        roles = listOf("开窍", "安神"),
        nextAction = "若存在打鼾伴憋醒/白天嗜睡，优先进入专业评估",
    )

    /**
     * category is a free-form string, and only five distinct values appear across the file. A
     * misspelled value would simply form another group, since nothing validates it. This is the
     * second sleep article in the lifestyle category.
     */
    private val SLEEP_05 = article(
        id = "ck-sleep-05",
        pathwayId = "sleep",
        title = "轮班、时差与睡眠：节律被打乱时怎么办",
        subtitle = "当作息无法完全规律时，目标从「标准作息」改为「可控的稳定窗口」。",
        category = "生活方式",
        sections = listOf(
            sec("what", "是什么", "轮班与时差会改变光照、进食与活动时间，进而影响昼夜节律与睡眠稳态。", "节律调整需要时间，不能靠一次补觉完成。"),
            sec("risk", "谁需要关注", "医护人员、司机、安保、跨时区出差者，以及长期夜班后难以恢复的人。", "已有睡眠障碍、焦虑抑郁或心血管风险的人，轮班影响可能更明显。"),
            sec("assess", "如何评估", "记录工作班次、主要睡眠窗口、咖啡因使用与白天困倦程度。", "区分「节律问题」与「睡眠不足」：前者需要调整光照与作息，后者需要补足睡眠机会。"),
            sec("evidence", "证据与边界", "轮班睡眠管理通常包括计划性小睡、光照管理、限制咖啡因时机与固定睡眠窗口。", "褪黑素等干预需结合个体情况由医生评估，平台不提供剂量建议。"),
            sec("action", "可以做什么", "为每个班次设定一个相对固定的睡眠窗口，优先保证连续睡眠。", "下班路上减少强光刺激，睡前营造暗、安静、凉爽的环境；必要时安排 20–30 分钟计划性小睡。"),
            sec("misconception", "常见误区", "「白天补觉一定能补回来」不成立；碎片化补觉难以替代连续睡眠。", "「靠咖啡硬扛」会进一步推迟入睡，形成恶性循环。"),
            sec("whenToSeeDoctor", "何时就医", "轮班后长期无法入睡、白天功能明显受损或出现情绪问题时，建议专业评估。", "驾驶/操作设备时出现不可控制的困倦，应立即停止并就医评估。"),
        ),
        references = listOf(REF_INSOMNIA, REF_INSOMNIA_ANXIETY),
        pathways = listOf("总神", "轴神"),
        lenses = listOf("E", "H"),
        roles = listOf("定志", "安神"),
        nextAction = "为本班次设定固定睡眠窗口，并在今日任务中记录执行",
    )

    /**
     * The sleep articles use four of the five category values; none carries 用药与安全.
     */
    private val SLEEP_06 = article(
        id = "ck-sleep-06",
        pathwayId = "sleep",
        title = "设备睡眠数据怎么读：趋势比单晚数字更重要",
        subtitle = "睡眠分期、深睡时长与评分，多数来自厂商算法推算，适合观察变化。",
        category = "评估与监测",
        sections = listOf(
            sec("what", "是什么", "设备通常通过体动、心率等信号推算睡眠分期与总时长；不同厂商算法不同。", "同一晚的深睡分钟数会受佩戴、算法版本与个体差异影响，不适合与别人直接比较。"),
            sec("risk", "谁需要关注", "正在用设备评估睡眠改善、或根据设备分数频繁调整行为的人。", "因设备低分而焦虑、反复补觉的人，容易陷入「数据驱动失眠」。"),
            sec("assess", "如何评估", "看 7 晚趋势与自己的基线，而不是单晚分数；同时记录白天精力与主观感受。", "换设备/换算法会形成方法断点，不应把两段数据直接连成一条曲线。"),
            sec("evidence", "证据与边界", "消费级设备可用于观察趋势与行为反馈，但不能替代多导睡眠监测等临床检查。", "平台对无批准规则的指标不输出「正常/异常」判定。"),
            sec("action", "可以做什么", "固定佩戴方式与时间，减少测量条件变化；每周回看一次趋势即可。", "把设备数据与睡眠日记结合，关注「入睡时间、夜醒次数、白天精力」三个维度。"),
            sec("misconception", "常见误区", "「深睡低于某个分数就是有问题」不成立；分数阈值因设备与人群而异。", "「设备说我没睡好，所以我一定没睡好」会放大焦虑，需结合主观状态。"),
            sec("whenToSeeDoctor", "何时就医", "设备提示反复低氧、夜间心率异常，或你持续白天嗜睡，应进入专业评估。", "不要仅凭设备分数自行停药、加药或购买治疗设备。"),
        ),
        references = listOf(REF_INSOMNIA, REF_OSAHS),
        pathways = listOf("藏神", "轴神"),
        lenses = listOf("B", "H"),
        roles = listOf("开窍", "安神"),
        nextAction = "打开睡眠详情，查看近 7 晚趋势与数据来源标注",
    )

    /**
     * In every topic the -01 entry carries the 基础认知 category. Some section prose names a guideline
     * edition. That text is stored separately from the structured references list, so editing one
     * does not update the other.
     */
    private val HTN_01 = article(
        id = "ck-htn-01",
        pathwayId = "hypertension",
        title = "血压是什么：分级边界与「一次高」不等于高血压",
        subtitle = "血压是动态的；诊断需要规范测量与多次记录，不能靠一次读数。",
        category = "基础认知",
        sections = listOf(
            sec("what", "是什么", "血压是血液对血管壁的压力，通常记录为收缩压/舒张压（mmHg）。", "血压会随情绪、活动、测量姿势、时间和环境变化，单次升高不一定代表高血压。"),
            sec("risk", "谁需要关注", "有高血压家族史、超重/肥胖、高盐饮食、长期饮酒、缺乏运动或压力较大的人。", "糖尿病、慢性肾病、睡眠呼吸暂停患者也需要更关注血压。"),
            sec("assess", "如何评估", "家庭血压应规范测量并连续记录；诊室血压与家庭血压的解读说明不同。", "是否达到高血压诊断标准，需由医生结合多次测量、病史与检查综合判断。"),
            sec("evidence", "证据与边界", "高血压分级与诊断标准以《中国高血压防治指南（2024年修订版）》为准。", "平台不根据单次设备读数给出「高血压」诊断。"),
            sec("action", "可以做什么", "建立早晚固定时间测量习惯，记录测量前是否静坐、是否饮咖啡/吸烟。", "把家庭血压记录带给医生，而不是只报一个最高值。"),
            sec("misconception", "常见误区", "「没有头晕就没事」不成立；高血压常无明显症状。", "「血压正常就可以停药」必须由医生评估，不能自行停药。"),
            sec("whenToSeeDoctor", "何时就医", "血压持续明显升高，或伴胸痛、气促、剧烈头痛、视物模糊、肢体无力时，应立即就医。", "首次发现血压升高，建议尽快到医疗机构规范评估。"),
        ),
        references = listOf(REF_HYPERTENSION),
        pathways = listOf("总神", "藏神"),
        lenses = listOf("B", "H"),
        roles = listOf("定志", "开窍"),
        nextAction = "查看家庭血压记录，确认测量条件是否规范",
    )

    /**
     * Body strings are plain text. Figures such as the 7-day window or two readings per sitting
     * exist only inside the prose and are not exposed as separate data.
     */
    private val HTN_02 = article(
        id = "ck-htn-02",
        pathwayId = "hypertension",
        title = "家庭血压规范测量：姿势、时间与记录",
        subtitle = "家庭血压的价值在于「可重复」，不是「测得多」。",
        category = "评估与监测",
        sections = listOf(
            sec("what", "是什么", "家庭血压是在家中按规范条件测量的血压，可用于观察趋势与治疗随访。", "它与诊室血压、动态血压监测互为补充，不能互相替代。"),
            sec("risk", "谁需要关注", "已确诊高血压、正在调整治疗、或诊室血压与家庭血压差异较大的人。", "容易紧张、测量姿势不规范、袖带尺寸不合适的人，读数偏差可能更明显。"),
            sec("assess", "如何评估", "测量前静坐数分钟，避免咖啡因、吸烟与运动；坐位、背部有支撑、手臂与心脏同高。", "早晚各测，连续记录 7 天；取平均值观察，而不是只挑最高或最低的一次。"),
            sec("evidence", "证据与边界", "指南强调规范测量与家庭血压监测；袖带尺寸、姿势与测量时间都会影响读数。", "平台不根据家庭血压自动调整药物。"),
            sec("action", "可以做什么", "固定测量时间与手臂，使用合适尺寸的袖带；每次测 2 次取平均。", "把测量条件（静坐、咖啡因、睡眠）一起记录，便于医生判断。"),
            sec("misconception", "常见误区", "「测一次高就是高血压」不成立；需要多次、规范测量。", "「手腕式一定不如上臂式」不完全准确；关键是设备经过验证且使用方法正确。"),
            sec("whenToSeeDoctor", "何时就医", "家庭血压持续偏高或波动很大，或出现胸痛、气促、剧烈头痛等症状，应及时就医。", "不要根据单次读数自行加药或停药。"),
        ),
        references = listOf(REF_HYPERTENSION),
        pathways = listOf("藏神", "轴神"),
        lenses = listOf("E", "B"),
        roles = listOf("定志", "开窍"),
        nextAction = "按规范完成早晚测量，连续记录 7 天",
    )

    /**
     * Tags are chosen per article rather than per topic. This is the only hypertension article
     * with the D lens and the 养正 role, so articles returned by one forPathway call do not share a
     * single tag set.
     */
    private val HTN_03 = article(
        id = "ck-htn-03",
        pathwayId = "hypertension",
        title = "钠摄入与 DASH 饮食：血压管理的地基",
        subtitle = "减盐、增加蔬果与低脂乳制品，是血压生活方式管理的核心方向。",
        category = "生活方式",
        sections = listOf(
            sec("what", "是什么", "钠摄入与血压升高相关；加工食品、外卖、腌制品和调味料是常见的隐形钠来源。", "DASH 饮食强调蔬果、全谷物、低脂乳制品、适量优质蛋白，并限制饱和脂肪与添加糖。"),
            sec("risk", "谁需要关注", "口味偏咸、常吃外卖/加工食品、血压偏高或已确诊高血压的人。", "肾功能异常、正在使用利尿剂或其他影响电解质药物的人，调整饮食前应咨询医生。"),
            sec("assess", "如何评估", "记录 3 天饮食，估算盐、酱油、腌制品与加工食品的摄入频率。", "不要只看「有没有放盐」，还要看包装食品与调味料中的钠。"),
            sec("evidence", "证据与边界", "指南与膳食指南均建议控制钠摄入并提高饮食质量；具体目标需结合个体情况。", "平台不提供个体化盐摄入处方，也不以饮食替代降压药。"),
            sec("action", "可以做什么", "逐步减盐，用香辛料、醋、柠檬等替代部分咸味；优先选择新鲜食材。", "增加蔬菜、水果、全谷物与低脂乳制品；减少高盐加工食品与含糖饮料。"),
            sec("misconception", "常见误区", "「不咸就没有盐」不成立；面包、酱料、加工肉制品都可能含较多钠。", "「只靠饮食就能停药」不成立；是否调整药物由医生决定。"),
            sec("whenToSeeDoctor", "何时就医", "血压持续升高或出现水肿、乏力、心悸等异常时，应就医评估。", "肾功能不全、心衰或正在使用利尿剂的人，饮食调整前应咨询医生。"),
        ),
        references = listOf(REF_HYPERTENSION, REF_DIET),
        pathways = listOf("轴神", "藏神"),
        lenses = listOf("D", "B"),
        roles = listOf("养正", "定志"),
        nextAction = "记录 3 天饮食，标出高钠来源",
    )

    /**
     * nextAction is stored as display text only, with no route or target id, so nothing in this
     * object links it to a screen or task.
     */
    private val HTN_04 = article(
        id = "ck-htn-04",
        pathwayId = "hypertension",
        title = "降压药完成情况与常见误区：不自行停药、不自行加量",
        subtitle = "降压治疗的目标是长期稳定，而不是「今天读数正常就停」。",
        category = "用药与安全",
        sections = listOf(
            sec("what", "是什么", "降压药通过不同机制降低血压；是否需要用药、用哪种、用多少，由医生根据风险评估决定。", "血压正常可能是药物在起作用，不代表可以停药。"),
            sec("risk", "谁需要关注", "正在服用降压药、经常漏服、或因为副作用自行停药的人。", "同时使用多种药物、肾功能异常或老年人，更需要关注相互作用与低血压风险。"),
            sec("assess", "如何评估", "记录服药时间、漏服情况、家庭血压与不适症状，复诊时带给医生。", "不要根据一次血压读数自行调整剂量。"),
            sec("evidence", "证据与边界", "指南强调长期随访与个体化治疗；药物选择需综合合并症、年龄与耐受性。", "平台不提供降压药名称、剂量或替代方案。"),
            sec("action", "可以做什么", "用提醒工具减少漏服；出现副作用时联系医生，而不是直接停药。", "复诊时带上家庭血压记录与用药清单，便于医生评估。"),
            sec("misconception", "常见误区", "「降压药伤肾，所以能不吃就不吃」不准确；未控制的高血压本身会损害器官。", "「别人吃这个药有效，我也吃」不可取；降压药需要个体化。"),
            sec("whenToSeeDoctor", "何时就医", "出现明显头晕、乏力、晕厥、心悸或血压过低时，应及时就医。", "计划怀孕、已怀孕或哺乳期，需提前与医生讨论用药。"),
        ),
        references = listOf(REF_HYPERTENSION),
        pathways = listOf("总神", "藏神"),
        lenses = listOf("B", "H"),
        roles = listOf("定志", "开窍"),
        nextAction = "在用药记录中补充服药时间与漏服情况",
    )

    /**
     * The whenToSeeDoctor section repeats the warning-symptom list from assess in slightly
     * different order. Each string is independent, so changing that list means editing every copy.
     */
    private val HTN_05 = article(
        id = "ck-htn-05",
        pathwayId = "hypertension",
        title = "血压就医提醒与就医边界",
        subtitle = "哪些情况可以观察，哪些情况必须马上就医。",
        category = "就医边界",
        sections = listOf(
            sec("what", "是什么", "血压明显升高并伴随器官受损症状时，属于需要紧急评估的情况。", "大多数高血压没有明显症状，因此不能靠「感觉」判断。"),
            sec("risk", "谁需要关注", "血压长期控制不佳、合并糖尿病/肾病/心脑血管疾病的人。", "老年人、孕妇、以及自行停药或频繁换药的人。"),
            sec("assess", "如何评估", "出现胸痛、气促、剧烈头痛、视物模糊、言语不清、肢体无力、意识改变时，应立即就医。", "不要在家反复测量等待「降下来」，也不要用未经医生指导的降压药。"),
            sec("evidence", "证据与边界", "指南对高血压急症/亚急症有明确评估与处理路径；平台不提供急救处置方案。", "紧急情况请拨打 120 或前往急诊。"),
            sec("action", "可以做什么", "平时记录基线血压与用药；出现警示症状时，携带记录尽快就医。", "不要自行加服多种降压药或重复用药。"),
            sec("misconception", "常见误区", "「血压高一点没关系，降下来就好」可能延误急症识别。", "「吃了药就万事大吉」不成立；仍需监测与随访。"),
            sec("whenToSeeDoctor", "何时就医", "胸痛、气促、剧烈头痛、视物模糊、肢体无力、言语不清、意识改变：立即就医。", "血压持续明显升高但无症状：尽快联系医生评估，不自行调药。"),
        ),
        references = listOf(REF_HYPERTENSION),
        pathways = listOf("总神", "藏神"),
        lenses = listOf("B", "H"),
        roles = listOf("开窍", "定志"),
        nextAction = "与家人确认紧急联系人，并把就医边界加入家庭授权页",
    )

    /**
     * Every -06 article, this one included, is in the 评估与监测 category and carries the pathway tags
     * 藏神 and 轴神 in that order.
     */
    private val HTN_06 = article(
        id = "ck-htn-06",
        pathwayId = "hypertension",
        title = "设备血压趋势怎么读：看平均与条件，不看单点",
        subtitle = "设备血压多为示波法推算，适合观察趋势，不用于自行诊断。",
        category = "评估与监测",
        sections = listOf(
            sec("what", "是什么", "可穿戴设备通过 PPG 等信号推算血压趋势，与袖带式血压计的原理不同。", "设备读数会受佩戴、姿势、运动与算法版本影响。"),
            sec("risk", "谁需要关注", "用设备血压趋势做日常观察、或根据单次读数自行调药的人。", "已确诊高血压、合并肾病/糖尿病的人，更应以规范血压计与医生随访为准。"),
            sec("assess", "如何评估", "看同一设备、同一佩戴条件下的 7 天趋势；与规范袖带血压对照时，注意时间与姿势一致。", "换设备/换算法会形成方法断点，不直接比较。"),
            sec("evidence", "证据与边界", "消费级设备血压趋势不能替代诊室血压或动态血压监测。", "平台不根据设备趋势输出诊断或药物调整建议。"),
            sec("action", "可以做什么", "固定测量时间与姿势；把设备趋势作为提醒，而不是诊断结论。", "若设备趋势持续偏高，用规范血压计复测并记录，带给医生。"),
            sec("misconception", "常见误区", "「设备血压正常就说明没问题」不成立；设备未经验证或使用方法不当会偏差。", "「设备血压高就必须马上吃药」不可取；需规范复测与医生评估。"),
            sec("whenToSeeDoctor", "何时就医", "设备趋势持续偏高并伴不适，或规范血压计也持续偏高，应就医。", "出现急症警示症状时立即就医，不要等待设备复测。"),
        ),
        references = listOf(REF_HYPERTENSION),
        pathways = listOf("藏神", "轴神"),
        lenses = listOf("B", "E"),
        roles = listOf("开窍", "定志"),
        nextAction = "查看血压趋势，并与规范袖带测量对照",
    )

    /**
     * forPathway("glucose") returns GLU_01 through GLU_06 in this order, because `all` lists them
     * that way.
     */
    private val GLU_01 = article(
        id = "ck-glu-01",
        pathwayId = "glucose",
        title = "血糖稳态与糖尿病前期：先理解「调节」",
        subtitle = "血糖不是一条直线，而是进食、激素与活动共同调节的动态平衡。",
        category = "基础认知",
        sections = listOf(
            sec("what", "是什么", "血糖来自食物中的碳水化合物，也来自肝脏输出；胰岛素等激素负责把血糖送入细胞或储存。", "糖尿病前期指血糖已高于正常但尚未达到糖尿病诊断标准的状态，需要规范评估与随访。"),
            sec("risk", "谁需要关注", "超重/肥胖、家族史、久坐、妊娠糖尿病史、高血压或血脂异常的人。", "长期熬夜、压力大、饮食不规律的人也可能出现血糖波动。"),
            sec("assess", "如何评估", "空腹血糖、餐后血糖、HbA1c 与口服葡萄糖耐量试验（OGTT）各有用途，需由医生综合解读。", "单次指尖血糖不能替代诊断；设备无创血糖趋势也不能用于确诊。"),
            sec("evidence", "证据与边界", "糖尿病与前期的诊断标准以《中国2型糖尿病防治指南（2020年版）》为准。", "平台不根据设备数据给出糖尿病诊断。"),
            sec("action", "可以做什么", "建立规律进食与活动节律；记录空腹/餐后血糖与饮食内容，观察个体反应。", "有风险因素的人应按医生建议进行筛查。"),
            sec("misconception", "常见误区", "「不吃主食就能控糖」不成立；长期极低碳水需要专业评估，且可能影响营养与用药安全。", "「血糖正常就可以停药」必须由医生决定。"),
            sec("whenToSeeDoctor", "何时就医", "出现明显口渴、多尿、体重下降、反复感染或伤口难愈，应尽快就医。", "出现低血糖症状（出汗、心慌、手抖、意识模糊）或高血糖急症信号时，及时就医。"),
        ),
        references = listOf(REF_DIABETES),
        pathways = listOf("总神", "藏神"),
        lenses = listOf("D", "B"),
        roles = listOf("养正", "开窍"),
        nextAction = "查看糖代谢路径，确认自己的评估资料是否齐全",
    )

    private val GLU_02 = article(
        id = "ck-glu-02",
        pathwayId = "glucose",
        title = "碳水结构与餐后血糖：不是「越少越好」",
        subtitle = "总量、种类、进食顺序与餐后活动，都会影响餐后血糖。",
        category = "生活方式",
        sections = listOf(
            sec("what", "是什么", "碳水化合物包括淀粉、糖与膳食纤维；不同来源对餐后血糖的影响不同。", "全谷物、豆类、蔬菜与水果的纤维有助于减缓吸收；精制糖与含糖饮料升糖更快。"),
            sec("risk", "谁需要关注", "餐后血糖偏高、糖尿病前期、2 型糖尿病或需要体重管理的人。", "使用降糖药或胰岛素的人，调整碳水摄入时需要防止低血糖。"),
            sec("assess", "如何评估", "记录餐前/餐后血糖、进食时间、主食种类与份量，观察个体差异。", "不要只看「一碗饭」；烹饪方式、搭配的蛋白质/脂肪与进食速度也会影响。"),
            sec("evidence", "证据与边界", "指南与膳食指南建议提高膳食纤维、减少添加糖与精制碳水，具体方案需个体化。", "平台不提供个体化碳水计数处方。"),
            sec("action", "可以做什么", "用全谷物/杂豆替代部分精制主食；先吃蔬菜与蛋白质，再吃主食。", "餐后 10–20 分钟轻量活动，有助于餐后血糖管理（需结合个人情况）。"),
            sec("misconception", "常见误区", "「无糖食品可以随便吃」不成立；无糖不等于无碳水、无热量。", "「水果含糖所以不能吃」不准确；量和种类更重要，需结合血糖反应。"),
            sec("whenToSeeDoctor", "何时就医", "餐后血糖持续明显偏高，或出现低血糖症状时，应就医评估。", "使用胰岛素或促泌剂的人，调整饮食前应咨询医生。"),
        ),
        references = listOf(REF_DIABETES, REF_DIET),
        pathways = listOf("轴神", "藏神"),
        lenses = listOf("D", "B"),
        roles = listOf("养正", "定志"),
        nextAction = "记录 3 天餐后血糖与主食结构",
    )

    /**
     * lenses has three entries here. Three-entry lenses also occur in SLEEP_01, SLEEP_02, SLEEP_03
     * and UA_03; every other article has two.
     */
    private val GLU_03 = article(
        id = "ck-glu-03",
        pathwayId = "glucose",
        title = "运动、体重与胰岛素敏感性",
        subtitle = "肌肉是重要的葡萄糖「消耗池」，规律活动有助于改善胰岛素敏感性。",
        category = "生活方式",
        sections = listOf(
            sec("what", "是什么", "运动可增加肌肉对葡萄糖的摄取，改善胰岛素敏感性；力量训练与有氧运动各有价值。", "体重管理对糖尿病前期与 2 型糖尿病风险有重要影响。"),
            sec("risk", "谁需要关注", "久坐、超重/肥胖、糖尿病前期或 2 型糖尿病患者。", "使用胰岛素或促泌剂、合并心血管疾病或糖尿病并发症的人，运动前需评估风险。"),
            sec("assess", "如何评估", "记录运动类型、时长、强度与运动前后血糖，观察个体反应。", "不要只看体重；腰围、体脂与运动能力也是重要指标。"),
            sec("evidence", "证据与边界", "指南建议规律有氧与抗阻运动，并强调个体化与安全评估。", "平台不提供运动处方或药物调整建议。"),
            sec("action", "可以做什么", "从可坚持的低强度活动开始，逐步增加；每周安排有氧与力量训练。", "减少久坐，每 30–60 分钟起身活动；运动前后注意低血糖风险。"),
            sec("misconception", "常见误区", "「运动一次就能降糖很久」不成立；需要长期规律。", "「血糖高就不能运动」不准确；需评估风险并避免在明显高血糖/酮症时运动。"),
            sec("whenToSeeDoctor", "何时就医", "运动中出现胸痛、气促、头晕或意识异常，应立即停止并就医。", "糖尿病并发症、足部问题或心血管疾病患者，运动前应咨询医生。"),
        ),
        references = listOf(REF_DIABETES),
        pathways = listOf("总神", "轴神"),
        lenses = listOf("D", "E", "B"),
        roles = listOf("养正", "定志"),
        nextAction = "在今日任务中加入 10 分钟餐后活动",
    )

    /**
     * References and tags are written out by hand rather than derived from pathwayId. Moving an
     * article to another topic therefore means updating its references and tags as well as
     * pathwayId.
     */
    private val GLU_04 = article(
        id = "ck-glu-04",
        pathwayId = "glucose",
        title = "降糖药与低血糖安全：识别、预防、处理边界",
        subtitle = "低血糖是降糖治疗中需要认真防范的风险，尤其是使用胰岛素或促泌剂的人。",
        category = "用药与安全",
        sections = listOf(
            sec("what", "是什么", "低血糖通常表现为出汗、心慌、手抖、饥饿、头晕，严重时可出现意识模糊、抽搐或昏迷。", "不同药物的低血糖风险不同；胰岛素与促泌剂风险相对更高。"),
            sec("risk", "谁需要关注", "使用胰岛素或促泌剂、进食不规律、运动量突然增加、饮酒或肾功能异常的人。", "老年人、独居者与认知功能下降者，低血糖识别与处理更困难。"),
            sec("assess", "如何评估", "记录低血糖发生时间、血糖值、当时用药/饮食/运动情况，复诊时带给医生。", "出现疑似低血糖时，按医生事先给出的方案处理；平台不提供个体化急救剂量。"),
            sec("evidence", "证据与边界", "指南强调低血糖的预防、识别与个体化治疗目标；用药调整需医生评估。", "平台不提供降糖药名称、剂量或替代方案。"),
            sec("action", "可以做什么", "规律进食，避免空腹运动；随身携带医生建议的低血糖应急食品。", "让家人了解低血糖信号与求助方式；夜间低血糖风险高的人应与医生讨论监测方案。"),
            sec("misconception", "常见误区", "「血糖越低越好」错误；过低血糖有严重风险。", "「感觉好了就不用复测」不可取；低血糖后需按医生建议复测与进食。"),
            sec("whenToSeeDoctor", "何时就医", "反复低血糖、夜间低血糖、或出现意识改变/抽搐时，应及时就医。", "计划调整饮食、运动或用药时，提前与医生沟通。"),
        ),
        references = listOf(REF_DIABETES),
        pathways = listOf("藏神", "总神"),
        lenses = listOf("B", "H"),
        roles = listOf("开窍", "定志"),
        nextAction = "在用药记录中标注低血糖风险与应急联系人",
    )

    private val GLU_05 = article(
        id = "ck-glu-05",
        pathwayId = "glucose",
        title = "HbA1c 与 OGTT 怎么理解：三个数字的分工",
        subtitle = "空腹血糖、餐后血糖、HbA1c 与 OGTT 各有用途，不能互相替代。",
        category = "评估与监测",
        sections = listOf(
            sec("what", "是什么", "HbA1c 反映近 2–3 个月的平均血糖水平；OGTT 观察空腹与服糖后 2 小时的血糖反应。", "空腹血糖与餐后血糖反映不同时间点的状态。"),
            sec("risk", "谁需要关注", "糖尿病前期、已确诊糖尿病、或需要评估血糖控制情况的人。", "贫血、血红蛋白异常、妊娠等情况下，HbA1c 的解读需要医生考虑影响因素。"),
            sec("assess", "如何评估", "把化验单交给医生综合解读；不要只盯一个箭头或一个数字。", "结合家庭血糖记录、症状与用药情况，才能判断控制是否合适。"),
            sec("evidence", "证据与边界", "诊断与随访标准以《中国2型糖尿病防治指南（2020年版）》为准。", "平台不根据化验单自动给出诊断或用药建议。"),
            sec("action", "可以做什么", "按医生建议定期复查；把化验结果与日常记录放在一起看趋势。", "如果对结果有疑问，记录问题清单，复诊时逐项询问。"),
            sec("misconception", "常见误区", "「HbA1c 正常就说明血糖没问题」不成立；它不能反映血糖波动与低血糖。", "「OGTT 麻烦，不如只测空腹」不准确；两者用途不同。"),
            sec("whenToSeeDoctor", "何时就医", "化验结果明显异常、或出现明显高血糖/低血糖症状时，应及时就医。", "妊娠期或准备怀孕的糖代谢异常者，应尽早进行专业评估。"),
        ),
        references = listOf(REF_DIABETES),
        pathways = listOf("藏神", "总神"),
        lenses = listOf("B", "H"),
        roles = listOf("开窍", "定志"),
        nextAction = "在资料档案中补传最近一次化验单（脱敏）",
    )

    private val GLU_06 = article(
        id = "ck-glu-06",
        pathwayId = "glucose",
        title = "无创血糖设备的边界：趋势不是诊断",
        subtitle = "无创血糖监测多依赖算法推算，适合观察趋势，不能替代采血或 CGM。",
        category = "评估与监测",
        sections = listOf(
            sec("what", "是什么", "无创血糖设备通常通过光学等信号估算血糖，与静脉血/指尖血/组织液 CGM 的原理不同。", "不同设备的校准方式、适用人群与精度差异较大。"),
            sec("risk", "谁需要关注", "用无创设备做日常血糖观察、或根据设备读数自行调整胰岛素/降糖药的人。", "1 型糖尿病、妊娠糖尿病、血糖波动大或低血糖风险高的人，更需谨慎。"),
            sec("assess", "如何评估", "看趋势与自身基线，必要时用规范血糖仪复测对照；注意测量条件一致。", "换设备/换算法会形成方法断点，不直接比较。"),
            sec("evidence", "证据与边界", "无创血糖设备不能替代诊断性血糖检测；治疗决策应以医生认可的检测为准。", "平台不根据无创趋势输出诊断或药物调整建议。"),
            sec("action", "可以做什么", "把设备趋势作为行为反馈，而不是治疗依据；出现异常读数时用规范方法复测。", "记录设备型号、算法版本与佩戴条件，便于判断数据可比性。"),
            sec("misconception", "常见误区", "「无创设备读数正常就可以停药」错误；停药必须由医生评估。", "「设备越贵越准」不成立；精度需要临床验证与个体校准。"),
            sec("whenToSeeDoctor", "何时就医", "设备趋势与症状不一致、或出现明显高/低血糖症状时，应及时就医。", "需要调整降糖方案时，必须由医生根据规范检测决定。"),
        ),
        references = listOf(REF_DIABETES),
        pathways = listOf("藏神", "轴神"),
        lenses = listOf("B", "E"),
        roles = listOf("开窍", "定志"),
        nextAction = "查看血糖趋势，并标注设备型号与算法版本",
    )

    /**
     * The uric_acid key contains an underscore. forPathway compares it exactly, so a caller
     * passing any other spelling gets an empty list.
     */
    private val UA_01 = article(
        id = "ck-ua-01",
        pathwayId = "uric_acid",
        title = "尿酸与痛风基础：高尿酸不等于一定痛风",
        subtitle = "尿酸是嘌呤代谢的终产物；高尿酸血症与痛风发作是两个不同层面的问题。",
        category = "基础认知",
        sections = listOf(
            sec("what", "是什么", "尿酸由嘌呤代谢产生，主要经肾脏排出；当生成过多或排出减少时，血尿酸升高。", "痛风是尿酸盐结晶沉积引起的炎症性关节病；高尿酸血症是痛风的重要危险因素，但不是所有高尿酸都会发作。"),
            sec("risk", "谁需要关注", "有痛风家族史、超重/肥胖、长期饮酒、高嘌呤饮食、肾功能异常或使用某些药物的人。", "高血压、糖尿病、血脂异常与代谢综合征人群也常合并高尿酸。"),
            sec("assess", "如何评估", "血尿酸需在规范条件下检测；急性发作期尿酸可能不高，不能凭一次结果排除痛风。", "关节症状、发作特点与影像/关节液检查需由医生综合判断。"),
            sec("evidence", "证据与边界", "高尿酸血症与痛风的诊断、治疗目标以《中国高尿酸血症与痛风诊疗指南（2019）》为准。", "平台不根据单次尿酸值诊断痛风或决定用药。"),
            sec("action", "可以做什么", "记录发作部位、时间、诱因（饮酒、聚餐、脱水等）与用药情况。", "把尿酸化验、肾功能与发作记录整理好，复诊时带给医生。"),
            sec("misconception", "常见误区", "「尿酸高但没痛就不用管」不准确；是否需要治疗取决于整体风险。", "「痛风只是吃出来的」不全面；遗传、肾脏排泄与药物也参与。"),
            sec("whenToSeeDoctor", "何时就医", "关节突然红肿热痛、活动受限，或伴发热时，应及时就医。", "尿酸持续明显升高、肾功能异常或反复发作，应进入专业评估。"),
        ),
        references = listOf(REF_URIC_ACID),
        pathways = listOf("总神", "藏神"),
        lenses = listOf("B", "D"),
        roles = listOf("开窍", "养正"),
        nextAction = "在资料档案中补传最近一次尿酸与肾功能化验",
    )

    private val UA_02 = article(
        id = "ck-ua-02",
        pathwayId = "uric_acid",
        title = "嘌呤、酒精与果糖：尿酸波动的常见推手",
        subtitle = "不是所有「高嘌呤」都一样，酒精与含糖饮料同样值得注意。",
        category = "生活方式",
        sections = listOf(
            sec("what", "是什么", "动物内脏、部分海鲜、浓肉汤等嘌呤较高；酒精（尤其啤酒）与果糖可影响尿酸生成与排泄。", "个体对食物的尿酸反应存在差异，不能简单用一张「禁食清单」处理。"),
            sec("risk", "谁需要关注", "反复痛风发作、尿酸偏高、经常饮酒或大量饮用含糖饮料的人。", "合并肾功能异常、肥胖或代谢综合征的人，更需要综合管理。"),
            sec("assess", "如何评估", "记录 3 天饮食与饮酒情况，结合尿酸与发作记录观察关联。", "不要因为「一次吃了海鲜没发作」就认为可以放开。"),
            sec("evidence", "证据与边界", "指南与膳食指南建议限制酒精、含糖饮料与过量高嘌呤食物，具体需个体化。", "平台不提供个体化嘌呤克数或「绝对禁食」清单。"),
            sec("action", "可以做什么", "减少啤酒与含糖饮料；用白水、淡茶替代；聚餐时控制总量与频率。", "保持蔬菜、低脂乳制品与适量蛋白的均衡饮食，避免极端节食。"),
            sec("misconception", "常见误区", "「只要不吃海鲜就不会痛风」不成立；酒精、果糖与遗传同样重要。", "「痛风发作时严格忌口就能好」不准确；急性期处理需医生评估。"),
            sec("whenToSeeDoctor", "何时就医", "痛风急性发作、关节红肿热痛明显或伴发热时，应及时就医。", "反复发作或尿酸持续偏高，应评估是否需要长期治疗。"),
        ),
        references = listOf(REF_URIC_ACID, REF_DIET),
        pathways = listOf("轴神", "藏神"),
        lenses = listOf("D", "B"),
        roles = listOf("养正", "开窍"),
        nextAction = "记录 3 天饮食与饮酒，标出高风险来源",
    )

    private val UA_03 = article(
        id = "ck-ua-03",
        pathwayId = "uric_acid",
        title = "饮水、体重与代谢：尿酸管理的长期变量",
        subtitle = "充足饮水与体重管理有助于降低尿酸波动风险，但不能替代药物。",
        category = "生活方式",
        sections = listOf(
            sec("what", "是什么", "尿酸主要通过肾脏排出；饮水不足、脱水可能增加结晶风险。", "体重下降与代谢改善有助于尿酸管理，但快速减重/极端节食可能诱发发作。"),
            sec("risk", "谁需要关注", "饮水少、出汗多、超重/肥胖、经常高蛋白节食或痛风反复发作的人。", "肾功能不全、心衰或需要限制饮水的人，饮水量应遵医嘱。"),
            sec("assess", "如何评估", "记录每日饮水、尿色、体重变化与发作情况；不要只看体重秤。", "合并肾病者需结合肾功能与医生建议评估。"),
            sec("evidence", "证据与边界", "指南建议痛风/高尿酸人群保持充足饮水并管理体重；具体目标个体化。", "平台不提供「每天必须喝多少毫升」的统一处方。"),
            sec("action", "可以做什么", "分次饮水，避免一次性大量；运动/出汗后及时补充。", "以温和、可持续的方式减重，避免极端节食与快速减重。"),
            sec("misconception", "常见误区", "「喝水越多越好」不成立；心肾功能异常者需遵医嘱。", "「减重越快尿酸降得越好」错误；快速减重可能诱发发作。"),
            sec("whenToSeeDoctor", "何时就医", "尿量明显减少、水肿、腰痛或血尿时，应及时就医。", "痛风反复发作或尿酸持续偏高，应评估长期治疗方案。"),
        ),
        references = listOf(REF_URIC_ACID, REF_DIET),
        pathways = listOf("轴神", "藏神"),
        lenses = listOf("D", "E", "B"),
        roles = listOf("养正", "定志"),
        nextAction = "记录今日分次饮水与体重变化",
    )

    private val UA_04 = article(
        id = "ck-ua-04",
        pathwayId = "uric_acid",
        title = "急性痛风发作的处理边界：先就医，不自行加药",
        subtitle = "急性发作的处理需要医生评估，平台不提供止痛药或降尿酸药的用法。",
        category = "就医边界",
        sections = listOf(
            sec("what", "是什么", "急性痛风常表现为关节突然红肿热痛，最常累及第一跖趾关节，也可累及踝、膝等。", "发作时血尿酸可能正常，不能凭一次尿酸值排除痛风。"),
            sec("risk", "谁需要关注", "既往痛风发作、尿酸偏高、饮酒/高嘌呤饮食后发作的人。", "合并发热、肾功能异常、免疫抑制或关节假体的人，需要更谨慎。"),
            sec("assess", "如何评估", "记录发作时间、部位、诱因、体温与用药情况；尽快就医明确诊断。", "关节红肿热痛也可能来自感染、假性痛风等，不能自行认定。"),
            sec("evidence", "证据与边界", "指南对急性发作的抗炎治疗与降尿酸治疗启动时机有明确建议，需医生个体化决定。", "平台不提供药物名称、剂量或「发作时加药」方案。"),
            sec("action", "可以做什么", "减少受累关节负重，避免饮酒与脱水；尽快就医。", "把正在使用的药物（包括保健品）清单带给医生，避免相互作用。"),
            sec("misconception", "常见误区", "「发作时不能吃降尿酸药」不准确；是否调整需医生根据具体情况决定。", "「忍一忍就过去」可能延误感染等严重问题的识别。"),
            sec("whenToSeeDoctor", "何时就医", "首次发作、疼痛剧烈、伴发热/寒战、关节无法活动或多个关节同时受累，应尽快就医。", "正在使用降尿酸药者发作时，不要自行停药或加量，先联系医生。"),
        ),
        references = listOf(REF_URIC_ACID),
        pathways = listOf("总神", "藏神"),
        lenses = listOf("B", "H"),
        roles = listOf("开窍", "定志"),
        nextAction = "在发作记录中填写部位、时间与正在使用的药物",
    )

    private val UA_05 = article(
        id = "ck-ua-05",
        pathwayId = "uric_acid",
        title = "降尿酸治疗与监测：目标、复查与误区",
        subtitle = "是否需要长期降尿酸治疗，取决于尿酸水平、发作频率与合并风险。",
        category = "用药与安全",
        sections = listOf(
            sec("what", "是什么", "降尿酸治疗通过减少生成或促进排泄来降低血尿酸；是否需要、用哪种、目标多少，由医生决定。", "治疗期间需要定期复查尿酸、肾功能与发作情况。"),
            sec("risk", "谁需要关注", "反复痛风发作、尿酸明显升高、痛风石、尿酸性肾结石或合并代谢疾病的人。", "肾功能异常、正在使用多种药物的人，需要关注相互作用与剂量调整。"),
            sec("assess", "如何评估", "记录发作频率、尿酸化验、肾功能与用药完成情况；复诊时带给医生。", "不要只看一次尿酸；达标与稳定需要时间。"),
            sec("evidence", "证据与边界", "指南对降尿酸治疗的适应证、目标与监测有明确建议，需个体化。", "平台不提供降尿酸药名称、剂量或停药方案。"),
            sec("action", "可以做什么", "按医生计划复查；不要因为「不痛了」自行停药。", "发作时不要自行调整降尿酸药，先联系医生。"),
            sec("misconception", "常见误区", "「尿酸正常就可以停药」不准确；达标后仍需医生评估维持方案。", "「降尿酸药伤肾」不全面；未控制的高尿酸与痛风同样可能损害肾脏。"),
            sec("whenToSeeDoctor", "何时就医", "出现皮疹、发热、明显乏力、尿量减少或关节症状加重时，应及时就医。", "计划调整药物或出现新发疾病时，提前与医生沟通。"),
        ),
        references = listOf(REF_URIC_ACID),
        pathways = listOf("总神", "藏神"),
        lenses = listOf("B", "H"),
        roles = listOf("定志", "开窍"),
        nextAction = "在用药记录中补充降尿酸药与复查时间",
    )

    /**
     * Last article in the file. Each article declared here must also appear in `all` below; one
     * left out of that list is unreachable through every public lookup.
     */
    private val UA_06 = article(
        id = "ck-ua-06",
        pathwayId = "uric_acid",
        title = "化验与设备数据怎么读：尿酸、肾功能与关节症状",
        subtitle = "尿酸只是其中一个数字，肾功能、影像与症状共同决定判断。",
        category = "评估与监测",
        sections = listOf(
            sec("what", "是什么", "血尿酸反映当前水平；肾功能（如 eGFR、肌酐）影响尿酸排泄与用药安全。", "关节超声、双能 CT 或关节液检查可帮助识别尿酸盐结晶，需专业机构完成。"),
            sec("risk", "谁需要关注", "尿酸偏高、痛风反复发作、肾功能异常或正在使用降尿酸药的人。", "有肾结石病史的人，需要同时评估结石风险。"),
            sec("assess", "如何评估", "把尿酸、肾功能、尿常规与发作记录放在一起看；不要只盯一个箭头。", "设备不能直接测尿酸；可穿戴数据更多用于观察活动、饮水与睡眠等行为。"),
            sec("evidence", "证据与边界", "指南建议在治疗前后监测尿酸与肾功能，并根据风险调整随访。", "平台不根据化验单自动诊断或调整药物。"),
            sec("action", "可以做什么", "整理化验单与用药清单，复诊时逐项询问；记录关节发作与诱因。", "把设备数据作为行为反馈（饮水、活动、体重），不作为尿酸诊断。"),
            sec("misconception", "常见误区", "「尿酸正常就不会痛风」不准确；发作期尿酸可能正常。", "「设备能测尿酸」目前不成立；不要用非医疗设备替代化验。"),
            sec("whenToSeeDoctor", "何时就医", "肾功能异常、尿酸持续明显升高、反复发作或出现结石症状时，应及时就医。", "出现发热伴关节红肿热痛时，先排除感染等急症。"),
        ),
        references = listOf(REF_URIC_ACID),
        pathways = listOf("藏神", "轴神"),
        lenses = listOf("B", "E"),
        roles = listOf("开窍", "定志"),
        nextAction = "在资料档案中补传尿酸、肾功能与尿常规（脱敏）",
    )

    /**
     * Sets the order of every list this object returns. published, forPathway and byId all scan in
     * this sequence: grouped by topic, numbered within each topic, 24 entries with six per topic.
     */
    val all: List<ChronicKnowledgeArticle> = listOf(
        SLEEP_01, SLEEP_02, SLEEP_03, SLEEP_04, SLEEP_05, SLEEP_06,
        HTN_01, HTN_02, HTN_03, HTN_04, HTN_05, HTN_06,
        GLU_01, GLU_02, GLU_03, GLU_04, GLU_05, GLU_06,
        UA_01, UA_02, UA_03, UA_04, UA_05, UA_06,
    )

    /**
     * Because article() stamps every entry as published, this holds the same 24 articles in the
     * same order as `all`. An entry with any other status would remain in `all` but be hidden from
     * forPathway and byId.
     */
    val published: List<ChronicKnowledgeArticle> =
        all.filter { it.status == "published" }

    /**
     * Maps each pathwayId key to its display label, in display order. It is not linked to the
     * articles. A key listed here with no matching article gives an empty forPathway result. An
     * article whose pathwayId is absent here is still returned by forPathway and byId but has no
     * label in this list.
     */
    val pathways: List<Pair<String, String>> = listOf(
        "sleep" to "睡眠",
        "hypertension" to "血压",
        "glucose" to "糖代谢",
        "uric_acid" to "尿酸·痛风",
    )

    /**
     * Packs one section. key is the identifier (e.g. "what"), title is the heading, and the vararg
     * paragraphs become a list in call order. A call with no paragraphs yields an empty body list
     * rather than failing.
     */
    private fun sec(key: String, title: String, vararg body: String): KnowledgeSection =
        KnowledgeSection(key, title, body.toList())

    /**
     * Every article is built through here. The source label, content owner, review stamp, theory
     * version and status are fixed in this body rather than passed in. Changing any of them
     * changes all 24 articles at once, and an article cannot differ on these fields without
     * another builder. Inside this function, `pathways` refers to the parameter, which shadows the
     * object-level pathway list. The parameter values go to layerTags, while the pathwayId
     * argument goes to pathwayId.
     */
    private fun article(
        id: String,
        pathwayId: String,
        title: String,
        subtitle: String,
        category: String,
        sections: List<KnowledgeSection>,
        references: List<KnowledgeReference>,
        pathways: List<String>,
        lenses: List<String>,
        roles: List<String>,
        nextAction: String,
    ): ChronicKnowledgeArticle = ChronicKnowledgeArticle(
        id = id,
        pathwayId = pathwayId,
        title = title,
        subtitle = subtitle,
        category = category,
        sections = sections,
        evidenceLevel = "指南/共识",
        references = references,
        reviewer = "内容负责人·林晓",
        reviewedAt = "2026-10-18",
        version = "1.0",
        status = "published",
        layerTags = pathways,
        domainTags = lenses,
        methodTags = roles,
        nextAction = nextAction,
    )

    /**
     * Scans `published` on every call and returns a new filtered list each time. Matching is exact
     * and case-sensitive. For example, forPathway("sleep") returns SLEEP_01 to SLEEP_06 in `all`
     * order, while an unknown or empty key returns an empty list, never null.
     */
    fun forPathway(pathwayId: String): List<ChronicKnowledgeArticle> =
        published.filter { it.pathwayId == pathwayId }

    /**
     * Returns the first published article whose id equals the argument, or null if none does,
     * including when the article exists in `all` but is not published. For example,
     * byId("ck-ua-04") gives UA_04, while byId("CK-UA-04") gives null.
     */
    fun byId(id: String): ChronicKnowledgeArticle? = published.firstOrNull { it.id == id }
}
