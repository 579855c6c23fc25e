/*
 * Lists the eight demo data states, each with a short display label.
 */
package com.vellenex.app.core.demo

// 全局 mock 状态：正常/加载/空/部分/离线/错误/拒访/旧版本。

enum class FsMockState(val label: String) {
    Ok("正常"), Loading("加载"), Empty("空"), Partial("部分"),
    Offline("离线"), Error("错误"), PermissionDenied("拒访"), Stale("旧版本"),
}
