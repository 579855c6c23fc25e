/*
 * Holds fixed in-memory task templates, task-to-template references, condition pathways and
 * mapping rules, each read through a lookup that scans by id. A task reaches its template in two
 * steps: templateIdFor turns the task id into a template id, then templateOf finds the template.
 * Either step returns null for an unknown id. Nothing here changes after initialization.
 */
package com.vellenex.app.data.mock

/** Intel 的 mock 数据，不接真实接口。 */
object MockIntel {

    /**
     * Template ids skip tt-203, so lookups must go by id and never by list position.
     */
    val taskTemplates: List<TaskTemplate> = listOf(
        TaskTemplate(
            id = "tt-201",
            name = "睡前安神节律练习",
            frequency = "每日 1 次，连续 14 天",
            linkedModelVersion = "MODEL-SHEN-3L v1.3",
        ),
        TaskTemplate(
            id = "tt-202",
            name = "晨间情志舒展记录",
            frequency = "每日 1 次，连续 21 天",
            linkedModelVersion = "MODEL-HDEB-DICT v2.0",
        ),
        TaskTemplate(
            id = "tt-204",
            name = "周末养正饮食节律打卡",
            frequency = "每周 2 次",
            linkedModelVersion = "MODEL-SHEN-3L v1.3",
        ),
    )

    /**
     * Linear scan that returns the first template whose id matches, or null when none does.
     */
    fun templateOf(id: String): TaskTemplate? = taskTemplates.find { it.id == id }

    /** 任务 id -> 模板 id 的引用映射。 */
    private val taskTemplateRefs = mapOf(
        "t-001" to "tt-201",
        "t-002" to "tt-201",
        "t-003" to "tt-201",
        "t-006" to "tt-202",
        "t-007" to "tt-204",
    )

    /**
     * Each template id in the reference map (tt-201, tt-202, tt-204) exists in taskTemplates, so
     * templateOf never returns null for a mapped task. An unmapped task such as t-004 gets null
     * here already.
     */
    fun templateIdFor(taskId: String): String? = taskTemplateRefs[taskId]

    /**
     * Ids are unique, so conditionName's find hits at most one entry.
     */
    val conditions: List<ConditionPathwayRef> = listOf(
        ConditionPathwayRef(id = "cond-501", name = "睡眠困扰路径", version = "v1.2"),
        ConditionPathwayRef(id = "cond-502", name = "糖代谢管理路径", version = "v1.0"),
        ConditionPathwayRef(id = "cond-503", name = "尿酸管理路径", version = "v1.0"),
        ConditionPathwayRef(id = "cond-504", name = "血压管理路径", version = "v1.0"),
    )

    /** 未找到对应路径时返回 id 本身。 */
    fun conditionName(id: String): String = conditions.find { it.id == id }?.name ?: id

    /**
     * Of the four rules, only map-101 and map-102 carry the status 已审核. The other two are rejected
     * or pending.
     */
    val mappingRules: List<MappingRule> = listOf(
        MappingRule(
            id = "map-101",
            ruleVersion = "r3.2",
            inputEvidence = "设备睡眠分期 + 夜间心率变异性（授权数据集 DS-SLEEP-2026Q3）",
            targetLayer = "轴神层",
            targetDomain = "睡眠域",
            outputType = "层级倾向标签（非评分）",
            supporting = "与同期自报睡眠质量的一致性检验通过（内部验证，报告 VAL-077）",
            limitation = "仅适用于戒指类设备佩戴整夜的数据；午睡数据不进入本映射。",
            statusLabel = "已审核",
        ),
        MappingRule(
            id = "map-102",
            ruleVersion = "r2.0",
            inputEvidence = "连续 7 天入睡潜伏期自报记录",
            targetLayer = "轴神层",
            targetDomain = "睡眠域",
            outputType = "层级倾向标签 + 依据低标注",
            supporting = "HDEB 词条「入睡困难」判定描述一致",
            limitation = "自报存在回忆偏倚，不作单独判定依据。",
            statusLabel = "已审核",
        ),
        MappingRule(
            id = "map-103",
            ruleVersion = "r1.5",
            inputEvidence = "单次夜间血氧最低值",
            targetLayer = "藏神层",
            targetDomain = "呼吸域",
            outputType = "趋势观察标记",
            supporting = "待补：尚缺与长期稳态的关联验证",
            limitation = "未通过专业审阅，不可用于层级判定。",
            statusLabel = "已驳回",
        ),
        MappingRule(
            id = "map-104",
            ruleVersion = "r1.0",
            inputEvidence = "情绪自评打卡（HDEB-E02 词条）",
            targetLayer = "总神层",
            targetDomain = "情绪域",
            outputType = "待定义",
            supporting = "待专业主体确认词条判定描述",
            limitation = "禁止在确认前生成三层评分；无已批准映射不生成三层评分。",
            statusLabel = "待审核",
        ),
    )

    /**
     * Returns null for an id that is not in mappingRules, for example map-105.
     */
    fun mappingRuleOf(id: String): MappingRule? = mappingRules.find { it.id == id }
}
