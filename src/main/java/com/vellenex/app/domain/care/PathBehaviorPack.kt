package com.vellenex.app.domain.care

/** 路径化 Behavior Pack */
data class PathBehaviorPack(
    val pathId: String,
    val pathLabel: String,
    val daily: List<BehaviorItem>,
    val labHints: List<String>,
)
