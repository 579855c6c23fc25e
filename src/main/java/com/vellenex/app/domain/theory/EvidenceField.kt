package com.vellenex.app.domain.theory

/** 单条证据字段定义（一个可输入的小控件）。 */
data class EvidenceField(
    val key: String,
    val label: String,
    val type: EvidenceFieldType,
    /** Choice / MultiChoice 的选项 */
    val options: List<String> = emptyList(),
    /** Number 的单位 */
    val unit: String? = null,
    /** Number 的输入提示 */
    val numberHint: String? = null,
    /** 是否必填 */
    val required: Boolean = true,
)
