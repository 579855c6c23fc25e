package com.vellenex.app.ui.health

/**
 * 测量阶段。
 */
enum class MeasurePhase { Idle, Measuring, Done, Failed }
