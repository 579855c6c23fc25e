package com.vellenex.app.ui.review

/** 🔁 复诊调整建议结论类型（产品口径，只读） */
enum class AdjustKind {
    /** 减负/取舍：本窗口执行不足 */
    ReduceLoad,

    /** 补资料：资料不完整先补后判 */
    FillEvidence,

    /** 建议咨询：执行与资料稳定但指标无改善 */
    SeekProfessional,

    /** 维持当前：暂无需调整 */
    KeepStage,
}
