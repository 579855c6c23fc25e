/*
 * Returns a DiseaseTheoryStandard for any disease id, either from a fixed map of hand-written
 * entries marked "ready" or as a generated "building" entry with generic layer text. Both paths
 * get their steps from defaultWanfang and differ there only in the observation phrase passed in.
 * Nothing changes after initialization.
 */
package com.vellenex.app.data.content

/** Rich standards for three diseases; the rest get a building default. */
object DiseaseTheoryStandards {
    /**
     * Each key matches its entry's diseaseId, so lookups by id return a standard whose diseaseId
     * agrees.
     */
    private val rich: Map<String, DiseaseTheoryStandard> = mapOf(
        "cond-501" to DiseaseTheoryStandard(
            diseaseId = "cond-501", status = "ready",
            publicLayer = "睡眠问题用神论三层说明总神、轴分神与藏神相关起居。",
            personalLayer = "个人层对齐睡眠时长、效率与日间功能目标。",
            serviceLayer = "服务层衔接睡眠稳态套餐；需尽快就医或共病时转医疗。",
            wanfang = defaultWanfang("睡眠日记与就医风险")),
        "cond-502" to DiseaseTheoryStandard(
            diseaseId = "cond-502", status = "ready",
            publicLayer = "糖代谢管理：解释失序而非单纯缺药。",
            personalLayer = "对齐空腹/餐后/HbA1c 与体重腰围观察。",
            serviceLayer = "生活支持与监测任务；降糖药调整仅经医疗分轨。",
            wanfang = defaultWanfang("血糖与代谢证据")),
        "cond-504" to DiseaseTheoryStandard(
            diseaseId = "cond-504", status = "ready",
            publicLayer = "血压高值路径整理紧张、睡眠与晨峰叙述。",
            personalLayer = "对齐家庭血压与晨峰观察，不因单次升高自行加药。",
            serviceLayer = "测量节律与生活任务；2 级及以上或需尽快就医时转医疗。",
            wanfang = defaultWanfang("家庭血压")),
    )

    /**
     * Never returns null. Unknown or empty ids get a new default object on each call, carrying the
     * caller's id. For example, of("cond-503") yields status "building", while of("cond-502")
     * returns the shared map instance.
     */
    fun of(diseaseId: String): DiseaseTheoryStandard = rich[diseaseId] ?: DiseaseTheoryStandard(
        diseaseId = diseaseId, status = "building",
        publicLayer = "用神论三层解释本病种相关变化；不合成健康总分。",
        personalLayer = "个人层对齐核心观察与目标假设，有证据再推进。",
        serviceLayer = "服务/医疗层只组织已批准模板与随访协同。",
        wanfang = defaultWanfang("最小证据集"),
    )

    /**
     * Always returns five steps in fixed order, and only the first step's text varies, with
     * observe placed inside its threshold sentence.
     */
    private fun defaultWanfang(observe: String) = listOf(
        WanfangStep("观察", "门槛：$observe；出现需尽快就医信号时先转诊。"),
        WanfangStep("神论三层", "稳态重建之识人：总神 / 轴分神 / 五脏藏神。"),
        WanfangStep("四位一体", "稳态重建之察域：H / D / E / B，择要先行。"),
        WanfangStep("五法协同", "稳态重建之行动：安、解、开、定、养。"),
        WanfangStep("长期结局", "三框架推进下的长期结局；不能替代病种控制与预后标准。"),
    )
}
