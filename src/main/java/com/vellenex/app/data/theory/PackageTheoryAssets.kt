package com.vellenex.app.data.theory

/**
 * 套餐理论资产，页面只读消费。
 * hypotheses 为原主张，不写成确定性结论。
 */
data class PackageTheoryAssets(
    val tierId: String,
    val pathwayRef: String,
    val pathwayVersion: String,
    val modelRefs: List<String>,
    val matrix: List<PackageTheoryRow>,
    val evidenceLevel: String = "理论映射 + 路径证据最小集",
    val reviewedBy: String = "内容负责人·张三",
    val reviewedAt: String = "2026-10-18",
    val version: String = "theory-core-v1.0-pkg-v1.0",
    /** 路径标签，可为空。 */
    val pathwayLabel: String? = null,
    /** 理论目标，可为空。 */
    val theoryGoal: String? = null,
    val burdenCap: String? = null,
    val hypotheses: List<TheoryHypothesis> = emptyList(),
    /** 阶段算法。 */
    val algorithm: List<TheoryStep> = emptyList(),
    /** 稳态阶段。 */
    val steadyStages: List<TheoryStage> = emptyList(),
    /** 产品与干预红线。 */
    val redlines: List<String> = listOf(
        "理论解释不是诊断，不承诺疗效或逆转确诊",
        "药品引用须以有效处方与药师审方为前提",
        "模型/映射/任务模板变更须走批准路径后才进入套餐",
    ),
    /** 各阶段的准入口径。 */
    val stageGates: Map<String, String> = mapOf(
        "识别" to "目标与路径确认，资料最小集可开始",
        "采集" to "设备/自报/检查来源分别标注，缺失不补造",
        "理解" to "三层解读与四域覆盖可追溯，无证据不下结论",
        "干预" to "任务/商品/服务按组件启动条件执行",
        "服务" to "交易、医疗、药事分别由对应主体服务",
        "复盘" to "按阶段回看执行、证据与调整意向",
    ),
)
