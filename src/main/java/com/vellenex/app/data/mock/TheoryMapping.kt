package com.vellenex.app.data.mock

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.WuMethod

/** 医学->中医映射（审计：技术路径 [pathwayRefs] + 映射规则 id [mappingRuleId]/模型版本） */
data class TheoryMapping(
    val layer: Layer?,           // 可为空
    val domain: Domain,
    val gapKind: GapKind,
    val methods: List<WuMethod>, // 可叠加
    val evidenceRefs: List<String>, // 证据 id
    val mappingRuleId: String,
    val pathwayRefs: List<String>,        // 映射到的技术路径 id
    val taskTemplateRefs: List<String> = emptyList(), // 关联的任务模板
    val modelVersion: String,
)
