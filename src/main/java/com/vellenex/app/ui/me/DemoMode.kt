package com.vellenex.app.ui.me

import com.vellenex.app.core.demo.FsMockState

/** Demo 模式：FsMockState 及其展示文案 label / hint。 */
data class DemoMode(val state: FsMockState, val label: String, val hint: String)
