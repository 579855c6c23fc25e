/*
 * Holds a fixed list of three provider tiers, each with a code, label, role, capabilities and
 * gating condition. It offers a label lookup by code and a tier ordering that depends on whether a
 * red flag is present.
 */
package com.vellenex.app.domain.care

/**
 * Provider tiers of the care network.
 */
object MedicalNetwork {

    data class Tier(
        val code: String,
        val label: String,
        val role: String,
        val capabilities: List<String>,
        val gate: String,
    )

    val TIERS = listOf(
        Tier(
            code = "public_hospital",
            label = "公立医院",
            role = "慢病逆转的普惠与托底",
            capabilities = listOf("就医提醒处置与急诊", "必要检查与影像", "疑难与并发症", "多学科判断"),
            gate = "《医疗机构执业许可证》有效；号源与收治以医院实际安排为准",
        ),
        Tier(
            code = "own_clinic",
            label = "自营专家医养诊所",
            role = "稳态重建的专业干预主阵地",
            capabilities = listOf("连锁 · 600㎡ 诊所超市（养轨单品体验与自提，不售处方/饮片）", "专家面诊与疗程管理", "针灸与外治", "家庭课堂"),
            gate = "执业许可与医师执业范围有效；诊所超市与诊疗分账",
        ),
        Tier(
            code = "community_station",
            label = "社区青年中医服务站",
            role = "家庭日常服务",
            capabilities = listOf("100㎡ 社区站", "就近随访", "按穴与艾灸", "打卡复核", "设备协助与代煎自提"),
            gate = "在备案范围内提供服务；超出能力时转上级机构",
        ),
    )

    /**
     * Returns null when no tier has the given code.
     */
    fun tierLabelOf(code: String): String? = TIERS.find { it.code == code }?.label

    /** Red-flag bias order: 公立 first, then 自营, then 社区。 */
    fun orderFor(hasRedFlag: Boolean): List<Tier> {
        if (!hasRedFlag) return TIERS
        val rank = listOf("public_hospital", "own_clinic", "community_station")
        // Codes missing from rank get key 9 and sort last. Listed tiers get public_hospital 0,
        // own_clinic 1 and community_station 2. Because sortedBy is stable, ties keep their list
        // order.
        return TIERS.sortedBy { rank.indexOf(it.code).takeIf { i -> i >= 0 } ?: 9 }
    }
}
