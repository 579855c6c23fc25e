package com.vellenex.app.ui

/**
 * 路径卡片的呈现数据。
 *
 * @property evidence 证据项：文本与布尔标记成对。
 * @property missingBranches 未覆盖的子支。
 */
internal data class PathwayCardData(
    val id: String,
    val pathwayKey: String,
    val name: String,
    val level: String,
    val version: String,
    val statusLabel: String,
    val evidence: List<Pair<String, Boolean>>,
    val missingBranches: List<String>,
    val modelRef: String,
    val supportCount: Int,
    val activeInstances: Int,
)
