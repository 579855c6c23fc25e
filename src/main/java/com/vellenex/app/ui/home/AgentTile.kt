package com.vellenex.app.ui.home

import androidx.compose.ui.graphics.Color

/** A single AI capability card: what it does → what it delivers. */
private data class AgentTile(
    val id: String,
    val name: String,
    val responsibility: String,  // 负责
    val output: String,          // 输出
    val accent: Color,
    val route: String,
    val processing: String,      // 处理中
)
