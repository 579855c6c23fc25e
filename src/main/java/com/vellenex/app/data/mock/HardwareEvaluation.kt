package com.vellenex.app.data.mock

/** 硬件测评 */
data class HardwareEvaluation(val caseId: String, val subject: String, val window: String, val dimensions: List<EvalDimension>)
