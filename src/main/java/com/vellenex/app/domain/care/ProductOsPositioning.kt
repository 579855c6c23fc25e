/*
 * Holds fixed Chinese-language positioning texts for the user-facing commerce side and the
 * doctor-facing service side, plus the per-tier explanations of the rhythm/recovery foundation and
 * the core loop rules. Every member is a compile-time string constant except DISCIPLINES, a
 * read-only list built once when the object initializes. There are no methods, so callers read the
 * values directly.
 */
package com.vellenex.app.domain.care

/**
 * 产品定位文案常量：用户端、医生端、节律/恢复基础分级与核心循环纪律。
 */
object ProductOsPositioning {
    /** 用户端平台一句话 */
    const val USER_PLATFORM: String =
        "稳态健康 AI 电商平台"

    /** 用户端白话说明 */
    const val USER_PLATFORM_PLAIN: String =
        "先稳态、再选购：AI 解释依据并按适配结果供给商品与服务；药品、跨境与器械按资质和合规流程独立履约。"

    /** 用户端电商边界：非诊疗、非开方 */
    const val USER_COMMERCE_BOUNDARY: String =
        "AI 只做解释、适配与提醒，不诊断、不开方、不承诺疗效；普通食品与器械不替代药品，处方药须凭有效处方并经药师审方。"

    /** 医生端平台一句话 */
    const val DOCTOR_PLATFORM: String =
        "稳态健康服务平台"

    /**
     * Doctor-side plain explanation: doctors give only professional judgment, do no product
     * selling, and diagnosis and prescribing are not tied to sales commission.
     */
    const val DOCTOR_PLATFORM_PLAIN: String =
        "以接诊、医案、随访与协同为中心；医生只做专业判断，不承担商品导购，诊断与开方不与销售提成绑定。"

    /** 节律/恢复基础各分级的说明文案 */
    const val FOUNDATION_GREEN: String =
        "节律/恢复基础达标，可按路径讨论疾病特异加量（不等于疾病已好转）。"

    /**
     * Yellow tier: the foundation is still under observation, so disease-specific escalation waits
     * until basic tasks are done.
     */
    const val FOUNDATION_YELLOW: String =
        "节律/恢复基础仍在观察期，暂缓疾病特异加量；先完成基础任务与低负担动作。"

    /**
     * Red tier: a seek-care threshold has been hit, so escalation pauses and professional
     * assessment comes first.
     */
    const val FOUNDATION_RED: String =
        "节律/恢复基础触发就医阈值，加量暂停，优先专业评估。"

    /**
     * Unknown tier differs from red: it reflects missing data rather than a crossed threshold, and
     * still yields no escalation.
     */
    const val FOUNDATION_UNKNOWN: String =
        "节律/恢复基础资料不足，待评估；不生成疾病加量。"

    /** 失眠只是慢病目录中的一种；节律/恢复基础为多病种共用 */
    const val INSOMNIA_BOUNDARY: String =
        "失眠（cond-501）只是慢病目录中的一种；节律/恢复基础是多病种共用前置机制，不是产品主轴。"

    /** 未绑定戒指时的降级说明 */
    const val NO_RING_DEGRADE: String =
        "未绑定戒指仍可自管：可自报与补检查资料；缺体征域只降低相关依据与动作范围，不阻断整条循环。"

    /** 物理底座一句话 */
    const val ONE_LINER: String =
        "物理 AI 戒指驱动的慢病稳态管理"

    /** 标准口径：戒指是物理传感底座 */
    const val PLAIN: String =
        "戒指持续采集体征证据；神论三层解释、四位一体补资料、五法协同给出今日动作；多病种共用同一套循环，批准窗口内指标达标并维持才叫「逆转」。"

    /** 核心循环纪律 */
    val DISCIPLINES: List<String> = listOf(
        "不编造：缺数据标不足，不补 0",
        "不确诊：趋势观察不等于诊断",
        "不合成跨病总分：多病取最差路径 + 共享驱动 + 冲突检查",
        "不把相关当因果：轴神假设必须带反证与混杂",
    )
}
