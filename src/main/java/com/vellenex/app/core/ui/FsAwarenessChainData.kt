package com.vellenex.app.core.ui

/**
 * 证据链条数据：链上各环节 [steps]、固定脚注 [note]（默认说明关联不等于因果）
 * 与终端路由 [terminalRoute]。
 */
data class FsAwarenessChainData(
    val steps: List<FsAwarenessStep>,
    val note: String = "只呈现证据去向，不合成健康总分；关联不等于因果。",
    val terminalRoute: String = "",
)
